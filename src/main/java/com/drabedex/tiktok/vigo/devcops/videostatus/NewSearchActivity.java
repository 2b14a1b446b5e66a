/*
 * Shows YouTube search results for the query passed in the QUERY extra, ten per page, with endless
 * scrolling. onCreate reads the query, builds a Retrofit client for the YouTube Data API v3 and
 * calls loadVideo, which resets the list and adapter and fetches the first page. On success it
 * stores the next-page token and page count and registers a scroll listener. When that listener
 * asks for more, loadNextVideoPage fetches the page for the stored token and appends it. The
 * callbacks share CURRENT_PAGE, TOTAL_PAGES, isLoading, isLastPage and nextPageToken.
 */
package com.drabedex.tiktok.vigo.devcops.videostatus;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drabedex.tiktok.vigo.devcops.videostatus.Adapter.PaginationScrollListener;
import com.drabedex.tiktok.vigo.devcops.videostatus.Adapter.VideoCategoryAdapter;
import com.drabedex.tiktok.vigo.devcops.videostatus.Downloader.ProgressDownloader;
import com.drabedex.tiktok.vigo.devcops.videostatus.Interface.ApiInterface;
import com.drabedex.tiktok.vigo.devcops.videostatus.Model.Item;
import com.drabedex.tiktok.vigo.devcops.videostatus.Model.VideoModel;
import com.drabedex.tiktok.vigo.devcops.videostatus.Utils.Constants;
import com.drabedex.tiktok.vigo.devcops.videostatus.Utils.RetrofitClient;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class NewSearchActivity extends AppCompatActivity {
    VideoCategoryAdapter adapter;
    ApiInterface mInterface;
    TextView errorTv;
    ProgressBar mProgressBar;
    public RecyclerView mRecyclerView;
    private TextView appBarName;
    private ImageView backIv;
    LinearLayout pageErrorLL;
    Button retryBtn;
    private String searchStr;
    private LinearLayoutManager layoutManager;
    /**
     * Sent as the order parameter of both requests, which asks the API for results by date, newest
     * first.
     */
    private final String order = "date";
    private ArrayList<Item> videoList;
    Context mContext;
    private ImageView searchIv;

    /**
     * Replaced after the first successful response by totalResults / 10. CURRENT_PAGE counts pages
     * loaded after the first.
     */
    private int TOTAL_PAGES = 21;
    private int CURRENT_PAGE = 0;
    private static final int PAGE_START = 0;
    private boolean isLoading = false;
    private boolean isLastPage = false;
    /**
     * The token of the page after the last one loaded.
     */
    private String nextPageToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_search);

        mContext = this;
        mRecyclerView = findViewById(R.id.image_search_rv);
        pageErrorLL = findViewById(R.id.linear_layout_page_error);
        retryBtn = findViewById(R.id.button_try_again);
        errorTv = findViewById(R.id.error_tv);
        mProgressBar = findViewById(R.id.progressBar);

        appBarName = findViewById(R.id.appBar_name);
        appBarName.setText("Search");
        backIv = findViewById(R.id.back_iv);
        searchIv = findViewById(R.id.search_iv);
        searchIv.setVisibility(View.GONE);

        // Null when the activity starts without the extra; the retry button then does nothing.
        searchStr = getIntent().getStringExtra("QUERY");
        mInterface = new RetrofitClient().getRetrofitClient("https://www.googleapis.com/youtube/v3/").create(ApiInterface.class);
        loadVideo();

        retryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (searchStr != null) {
                    loadVideo();
                }
            }
        });

        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Rebuilds the layout manager, list and adapter on each call, so a retry starts from an empty
     * list instead of appending. The adapter's retry callback requests the page again for whatever
     * nextPageToken holds at that moment.
     */
    private void loadVideo() {
        layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        videoList = new ArrayList<>();
        adapter = new VideoCategoryAdapter(mContext, videoList, "Search");
        adapter.setRetryCallback(new Runnable() {
            @Override
            public void run() {
                loadNextVideoPage(nextPageToken);
            }
        });
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAdapter(adapter);

        // First page: 10 results for searchStr within Constants.CHANNELID, with no page token.
        mInterface.searchVideo(Constants.APIKEY, Constants.CHANNELID, searchStr, Constants.PART, order, 10).enqueue(new Callback<VideoModel>() {
            @Override
            public void onResponse(Call<VideoModel> call, Response<VideoModel> response) {
                if (response.isSuccessful()) {
                    // Resets the counter so a repeated first load counts from 0 again.
                    CURRENT_PAGE = PAGE_START;
                    mProgressBar.setVisibility(View.GONE);
                    mRecyclerView.setVisibility(View.VISIBLE);
                    pageErrorLL.setVisibility(View.GONE);

                    if (response.body() != null) {
                        videoList.clear();
                        VideoModel model = response.body();
                        nextPageToken = model.getNextPageToken();
                        // Integer division: 95 total results give 9, so up to nine more pages can
                        // follow the first. Fewer than 10 results give 0, and the first page is
                        // also the last.
                        TOTAL_PAGES = model.getPageInfo().getTotalResults() / 10;
                        List<Item> list = model.getItems();
                        // An empty result shows the not-found text with retry hidden; the empty
                        // list still goes to the adapter below.
                        if (list.size() == 0) {
                            pageErrorLL.setVisibility(View.VISIBLE);
                            errorTv.setText(getResources().getString(R.string.search_notfound));
                            retryBtn.setVisibility(View.GONE);
                        }
                        for (int i = 0; i < list.size(); i++) {
                            videoList.add(list.get(i));
                        }
                        adapter.notifyDataSetChanged();
                        // Example: TOTAL_PAGES 9 with CURRENT_PAGE 0 adds a footer row;
                        // TOTAL_PAGES 0 marks the last page at once.
                        if (CURRENT_PAGE < TOTAL_PAGES)
                            adapter.addLoadingFooter();
                        else
                            isLastPage = true;

                        // A new listener is added on each successful first load.
                        mRecyclerView.addOnScrollListener(new PaginationScrollListener(layoutManager) {
                            @Override
                            protected void loadMoreItems() {
                                Log.d("LatestVideo", "Page : " + CURRENT_PAGE);
                                // isLoading is raised before the two-second wait, so isLoading()
                                // reports true for the whole wait and during the request.
                                isLoading = true;
                                CURRENT_PAGE += 1;
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadNextVideoPage(nextPageToken);
                                    }
                                }, 2000);
                            }

                            @Override
                            public int getTotalPageCount() {
                                return TOTAL_PAGES;
                            }

                            @Override
                            public boolean isLastPage() {
                                return isLastPage;
                            }

                            @Override
                            public boolean isLoading() {
                                return isLoading;
                            }
                        });
                    }
                } else {
                    onFailure(call, new HttpException(response));
                }
            }

            @Override
            public void onFailure(Call<VideoModel> call, Throwable t) {
                // Any failure of the first page, an error status included, shows the error layout
                // with retry.
                Log.e("Error Loading", "Error Loading Page:" + CURRENT_PAGE + " " + t);
                mProgressBar.setVisibility(View.GONE);
                pageErrorLL.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.GONE);
                retryBtn.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * Fetches the page named by next_page with the same query, channel, part, order and page size
     * as the first request, and appends its items to the adapter.
     */
    private void loadNextVideoPage(String next_page) {
        mInterface.searchNextVideo(Constants.APIKEY, Constants.CHANNELID, searchStr, Constants.PART, order, 10, next_page).enqueue(new Callback<VideoModel>() {
            @Override
            public void onResponse(Call<VideoModel> call, Response<VideoModel> response) {
                if (response.isSuccessful()) {
                    // The footer is removed before the items are appended so it does not stay in
                    // the middle of the list; it is added again at the end when more pages remain.
                    adapter.removeLoadingFooter();
                    isLoading = false;
                    VideoModel model = response.body();
                    nextPageToken = model.getNextPageToken();
                    ArrayList<Item> videoList = (ArrayList<Item>) model.getItems();
                    adapter.addAllVideos(videoList);
                    // CURRENT_PAGE rises by one per extra load from 0, so with TOTAL_PAGES 9 the
                    // ninth extra page sets isLastPage and no footer follows.
                    if (CURRENT_PAGE != TOTAL_PAGES)
                        adapter.addLoadingFooter();
                    else
                        isLastPage = true;
                } else {
                    onFailure(call, new HttpException(response));
                }
            }

            @Override
            public void onFailure(Call<VideoModel> call, Throwable t) {
                // isLoading stays true, so scrolling asks for no further page; the footer offers
                // a retry of this one.
                Log.e("Error Loading", "Error Loading Page:" + next_page + " " + t);
                adapter.showRetry(true, null);
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item is handled as a back press.
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException for a receiver not registered with
        // this context; the catch logs any exception so destruction completes.
        try {
            unregisterReceiver(new ProgressDownloader(NewSearchActivity.this).onComplete);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
