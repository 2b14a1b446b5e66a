/*
 * Supplies the pages of a ViewPager hint screen, inflating the same layout for every position so
 * the position never changes a page's content. Each page tints its right arrow with the primary
 * colour, and a click on the arrow card calls HomeActivity.next(). Pages are added to the
 * container when created and removed when destroyed. The page View itself is the key object, which
 * is why the identity check works. The page count is read from the static
 * HomeActivity.indicatorItemNum on every getCount call.
 */
package com.drabedex.tiktok.vigo.devcops.videostatus.Adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.drabedex.tiktok.vigo.devcops.videostatus.HomeActivity;
import com.drabedex.tiktok.vigo.devcops.videostatus.R;

import java.util.ArrayList;

public class HintPagerAdapter extends PagerAdapter {

    private ArrayList<View> views = new ArrayList<>();
    private Context mContext;

    public HintPagerAdapter(Context context) {
        mContext = context;
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {

        View layout = LayoutInflater.from(mContext).inflate(R.layout.hint_pager_layout_item,collection, false);
        ImageView view = layout.findViewById(R.id.image_view);
        CardView rightcv = layout.findViewById(R.id.right_cv);
        ImageView rightIv = layout.findViewById(R.id.right_iv);
        // MULTIPLY blends the primary colour with the icon's pixels, so its transparent areas stay
        // transparent.
        rightIv.setColorFilter(ContextCompat.getColor(mContext, R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);

        // The click casts the stored context to HomeActivity, so this adapter must be built with
        // that activity or the tap throws ClassCastException.
        rightcv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((HomeActivity)mContext).next();
            }
        });

        // instantiateItem must add the page to the container itself; the returned layout is the
        // key that destroyItem and isViewFromObject receive later.
        collection.addView(layout);
        return layout;
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        collection.removeView((View) view);
    }

    @Override
    public int getCount() {
        // The count is read live from a static field, and a pager only sees a changed value after
        // notifyDataSetChanged.
        return HomeActivity.indicatorItemNum;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison holds because instantiateItem returns the inflated layout itself as
        // the key.
        return view == object;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // No page has a title, so a title strip would show nothing.
        return null;
    }
}
