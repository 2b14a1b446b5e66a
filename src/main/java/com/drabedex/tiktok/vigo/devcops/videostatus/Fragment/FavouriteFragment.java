/*
 * Shows the user's saved favourite videos as a vertical list, read from PrefManager under the key
 * FAVList and handed to a VideoCategoryAdapter. onCreateView retitles the host MainActivity's app
 * bar, finds the views and then calls setData. The retry button calls setData again. setData
 * switches between the list and an error panel depending on whether any favourites were found.
 */
package com.drabedex.tiktok.vigo.devcops.videostatus.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.drabedex.tiktok.vigo.devcops.videostatus.Adapter.VideoCategoryAdapter;
import com.drabedex.tiktok.vigo.devcops.videostatus.MainActivity;
import com.drabedex.tiktok.vigo.devcops.videostatus.Model.Item;
import com.drabedex.tiktok.vigo.devcops.videostatus.R;
import com.drabedex.tiktok.vigo.devcops.videostatus.Utils.PrefManager;

import java.util.ArrayList;

public class FavouriteFragment extends Fragment{
    public RecyclerView mRecyclerView;
    private Context mContext;
    private MainActivity activity;
    private VideoCategoryAdapter mAdapter;
    private Button retryBtn;
    private PrefManager manager;
    private ArrayList<Item> favList;
    private LinearLayout pageErrorLL;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_downloads, container, false);

        mContext = getContext();

        // The cast needs the host to be MainActivity; any other host throws ClassCastException
        // here.
        activity = (MainActivity) getActivity();

        activity.appbar_nameTv.setText(getResources().getString(R.string.my_favourite));
        activity.actionButton.setImageDrawable(mContext.getResources().getDrawable(R.drawable.home));
        // The shared action button's tag is set to this page's title string, the same text shown
        // in the app bar.
        activity.actionButton.setTag(mContext.getResources().getString(R.string.my_favourite));

        mRecyclerView = view.findViewById(R.id.downloads_rv);
        pageErrorLL = view.findViewById(R.id.page_error);
        retryBtn = view.findViewById(R.id.button_try_again);

        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);

        setData();

        retryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setData();
            }
        });

        return view;
    }

    /**
     * Builds a fresh PrefManager and a fresh adapter on every call, so each retry re-reads the
     * stored list instead of reusing the earlier one.
     */
    private void setData() {
        manager = new PrefManager(mContext);
        favList = (ArrayList<Item>) manager.getList("FAVList");
        // A null result and an empty list are handled alike: both hide the list and show the error
        // panel with its retry button.
        if (favList!=null && favList.size()>0) {
            pageErrorLL.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
            mAdapter = new VideoCategoryAdapter(mContext, favList, "Favourite");
            mRecyclerView.setAdapter(mAdapter);
        }else {
            pageErrorLL.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        }
    }
}
