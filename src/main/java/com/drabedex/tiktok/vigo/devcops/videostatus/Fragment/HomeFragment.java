/*
 * Builds the home screen from two horizontal rows of videos, one sorted by date and one by view
 * count. Each row is filled from its own search request to the YouTube Data API for one channel,
 * with ten results per request. setRv creates the clients, adapters and empty backing lists, then
 * starts both requests at once; their callbacks fill the lists in place and notify the adapters.
 * The two rows share one progress bar and one error panel, so whichever callback arrives last
 * decides what those show. Tapping either row's load label opens AllVideoActivity for that
 * category.
 */
package com.drabedex.tiktok.vigo.devcops.videostatus.Fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabedex.tiktok.vigo.devcops.videostatus.Adapter.CategoryAdapter;
import com.drabedex.tiktok.vigo.devcops.videostatus.AllVideoActivity;
import com.drabedex.tiktok.vigo.devcops.videostatus.Interface.ApiInterface;
import com.drabedex.tiktok.vigo.devcops.videostatus.MainActivity;
import com.drabedex.tiktok.vigo.devcops.videostatus.Model.Item;
import com.drabedex.tiktok.vigo.devcops.videostatus.Model.VideoModel;
import com.drabedex.tiktok.vigo.devcops.videostatus.R;
import com.drabedex.tiktok.vigo.devcops.videostatus.Utils.Constants;
import com.drabedex.tiktok.vigo.devcops.videostatus.Utils.RetrofitClient;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class HomeFragment extends Fragment {

    private Context mContext;
    private TextView loadLatest, loadPopular;
    private RecyclerView latestRv, popularRv;
    private CategoryAdapter latestAdapter, popularAdapter;
    private ProgressBar mProgressBar;
    private ApiInterface latestInterface, popularInterface;
    private ArrayList<Item> latestList, popularList;
    private RelativeLayout errorLL, latestRl, popularRl;

    /**
     * The framework re-creates fragments through a public no-argument constructor, so this must
     * stay even though it is empty.
     */
    public HomeFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        mContext = getContext();

        // The cast throws ClassCastException unless the host is MainActivity.
        MainActivity mainActivity = (MainActivity) getActivity();

        mainActivity.appbar_nameTv.setText(getResources().getString(R.string.home));
        mainActivity.actionButton.setImageDrawable(mContext.getResources().getDrawable(R.drawable.compass));
        mainActivity.actionButton.setTag(mContext.getResources().getString(R.string.home));


        loadLatest = view.findViewById(R.id.load1_tv);
        loadPopular = view.findViewById(R.id.load2_tv);
        latestRl = view.findViewById(R.id.latest_rl);
        popularRl = view.findViewById(R.id.popular_rl);

        errorLL = view.findViewById(R.id.error_ll);

        latestRv = view.findViewById(R.id.cat1_rv);
        popularRv = view.findViewById(R.id.cat2_rv);

        mProgressBar = view.findViewById(R.id.progressBar);

        // setRv must run after the views are found, because it sets layout managers and adapters
        // on both RecyclerViews and its callbacks change the row and error layouts.
        setRv();

        loadLatest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadMoreData(getResources().getString(R.string.cat1));
            }
        });

        loadPopular.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadMoreData(getResources().getString(R.string.cat2));
            }
        });

        return view;
    }

    /**
     * Passes the category name, the cat1 or cat2 string, to AllVideoActivity under the
     * MainActivity.CATEGORY_TYPE key.
     */
    private void loadMoreData(String name) {
        Intent intent = new Intent(mContext, AllVideoActivity.class);
        intent.putExtra(MainActivity.CATEGORY_TYPE, name);
        startActivity(intent);
    }

    private void setRv() {
        // Builds two separate clients with the same base URL, one per row. The relative search
        // path in ApiInterface resolves against that base URL.
        latestInterface = new RetrofitClient().getRetrofitClient("https://www.googleapis.com/youtube/v3/").create(ApiInterface.class);
        popularInterface = new RetrofitClient().getRetrofitClient("https://www.googleapis.com/youtube/v3/").create(ApiInterface.class);

        latestRv.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false));
        popularRv.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false));

        // The lists start empty and are only changed in place by the callbacks below, with
        // notifyDataSetChanged after the change.
        latestList = new ArrayList<>();
        latestAdapter = new CategoryAdapter(mContext, latestList);
        latestRv.setAdapter(latestAdapter);

        popularList = new ArrayList<>();
        popularAdapter = new CategoryAdapter(mContext, popularList);
        popularRv.setAdapter(popularAdapter);

        // The latest row also calls getPopularVideo, but with the date order constant, so it is a
        // channel search sorted by date rather than a playlist request.
        latestInterface.getPopularVideo(Constants.APIKEY, Constants.CHANNELID, Constants.PART, Constants.orderDate, 10).enqueue(new Callback<VideoModel>() {
            @Override
            public void onResponse(Call<VideoModel> call, Response<VideoModel> response) {

                // Retrofit gives a null body for an unsuccessful response, so in that case this
                // logs the text null.
                Log.e("LATEST", String.valueOf(response.body()));

                if (response.isSuccessful()) {
                    errorLL.setVisibility(View.GONE);
                    latestRl.setVisibility(View.VISIBLE);
                    latestList.clear();
                    VideoModel apiResponse = response.body();
                    mProgressBar.setVisibility(View.GONE);

                    // The list is cleared first, so a response with no items leaves the row empty.
                    // The adapter is notified only when items were added.
                    if (apiResponse != null && apiResponse.getItems().size() != 0) {
                        latestList.addAll(apiResponse.getItems());
                        latestAdapter.notifyDataSetChanged();
                    }
                } else {
                    // An error status, such as an exceeded quota, fails the row as a lost
                    // connection does.
                    onFailure(call, new HttpException(response));
                }
            }

            @Override
            public void onFailure(Call<VideoModel> call, Throwable t) {
                // Hides only the latest row; the popular row keeps whatever state its own callback
                // set.
                mProgressBar.setVisibility(View.GONE);
                latestRl.setVisibility(View.GONE);
                errorLL.setVisibility(View.VISIBLE);
                t.printStackTrace();
            }
        });

        popularInterface.getPopularVideo(Constants.APIKEY, Constants.CHANNELID, Constants.PART, Constants.orderViewCount, 10).enqueue(new Callback<VideoModel>() {
            @Override
            public void onResponse(Call<VideoModel> call, Response<VideoModel> response) {

                Log.e("POPULAR", String.valueOf(response.body()));

                if (response.isSuccessful()) {
                    errorLL.setVisibility(View.GONE);
                    popularRl.setVisibility(View.VISIBLE);
                    popularList.clear();
                    mProgressBar.setVisibility(View.GONE);
                    VideoModel apiResponse = response.body();

                    if (apiResponse != null) {
                        List<Item> itemModels = apiResponse.getItems();

                        // leave out items with this exact title
                        for (int i = 0; i < itemModels.size(); i++) {
                            // The match ignores case. For example, ten results of which two carry
                            // that title leave eight rows.
                            if (!itemModels.get(i).getSnippet().getTitle().equalsIgnoreCase("Ravi Sharma")) {
                                popularList.add(apiResponse.getItems().get(i));
                            }
                        }
                    }
                    // The adapter is notified after filtering whatever the outcome, so a cleared
                    // list is also redrawn.
                    popularAdapter.notifyDataSetChanged();
                } else {
                    // The HttpException wraps this response, so the printed stack trace carries
                    // its status code and message.
                    onFailure(call, new HttpException(response));
                }
            }

            @Override
            public void onFailure(Call<VideoModel> call, Throwable t) {
                mProgressBar.setVisibility(View.GONE);
                errorLL.setVisibility(View.VISIBLE);
                popularRl.setVisibility(View.GONE);
                t.printStackTrace();
            }
        });
    }

}
