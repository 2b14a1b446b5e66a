// Stand-in for Audience Network (an ad service, its dependencies not served): an empty banner
// view; loadAd shows no ad and reports no event.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View implements Ad {

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    /**
     * Takes no room, since no ad is ever shown.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), 0);
    }

    public void setAdListener(AdListener adListener) {
    }

    public void loadAd() {
    }
}
