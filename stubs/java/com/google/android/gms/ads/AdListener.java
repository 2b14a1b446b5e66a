// Stand-in for Google Mobile Ads (an ad service, not served): ad events.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }
}
