/*
 * Shows one channel's videos from the YouTube Data API as a paged list, sorted by date or by view
 * count according to the category string in the launching intent. onCreate binds the views, picks
 * the order and calls loadFirstPage. loadFirstPage builds a fresh list and adapter, fetches the
 * first ten items and, on success, attaches a PaginationScrollListener. That listener and the
 * adapter's retry callback both call loadNextVideoPage with the shared nextPageToken, and each
 * call appends one more page. CURRENT_PAGE, isLoading, isLastPage and the static TOTAL_PAGES
 * decide when the footer shows and what the listener's overrides report.
 */
package com.drabedex.tiktok.vigo.devcops.videostatus;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drabedex.tiktok.vigo.devcops.videostatus.Adapter.PaginationScrollListener;
import com.drabedex.tiktok.vigo.devcops.videostatus.Adapter.VideoCategoryAdapter;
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

public class AllVideoActivity extends AppCompatActivity {
    /**
     * Public and static, so it outlives any one instance and CategoryActivity reads and writes it
     * too. Each successful first-page response here overwrites it with totalResults / 10, so 21
     * holds only until then.
     */
    public static int TOTAL_PAGES = 21;
    private static final int PAGE_START = 0;
    private Context mContext;
    private ImageView backIv, searchIv;
    private TextView appBarName;
    private RecyclerView mRecyclerView;
    private VideoCategoryAdapter adapter;
    private ArrayList<Item> videoList;
    /**
     * Counts the pages requested after the first. A successful first response resets it to
     * PAGE_START, and each scroll-triggered fetch raises it by one before the request goes out. It
     * is compared with TOTAL_PAGES to decide whether the loading footer returns.
     */
    private int CURRENT_PAGE = PAGE_START;
    /**
     * Raised when scrolling triggers a fetch and lowered only by a successful next-page response,
     * so the listener's isLoading() override reports busy for the whole request.
     */
    private boolean isLoading = false;
    /**
     * Set once the page count reaches TOTAL_PAGES; nothing in this class clears it again.
     */
    private boolean isLastPage = false;
    /**
     * The token of the page after the last one loaded.
     */
    private String nextPageToken;
    private ApiInterface mInterface;
    private ProgressBar mProgressBar;
    private LinearLayout pageErrorLL;
    private Button retryBtn;
    public FloatingActionButton upFab;
    /**
     * Sent with the first request and with every continuation request, so all pages share one sort
     * order.
     */
    private String order;
    String categoryType;
    LinearLayoutManager layoutManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_category);
        mContext = this;

        mRecyclerView = findViewById(R.id.main_recycler);
        mProgressBar = findViewById(R.id.progressBar);
        pageErrorLL = findViewById(R.id.page_error);
        retryBtn = findViewById(R.id.button_try_again);
        upFab = findViewById(R.id.up_fab);
        appBarName = findViewById(R.id.appBar_name);
        backIv = findViewById(R.id.back_iv);
        searchIv = findViewById(R.id.search_iv);
        searchIv.setVisibility(View.GONE);

        // categoryType is null when the extra is missing; the check below sends null to
        // view-count ordering.
        categoryType = getIntent().getStringExtra(MainActivity.CATEGORY_TYPE);

        // Only an exact match with the cat1 string selects date order and the cat1 title; any
        // other value selects view-count order with the cat2 title.
        if (categoryType != null && categoryType.equals(getResources().getString(R.string.cat1))) {
            order = Constants.orderDate;
            appBarName.setText(getResources().getString(R.string.cat1));
        } else {
            order = Constants.orderViewCount;
            appBarName.setText(getResources().getString(R.string.cat2));
        }
        // Retrofit resolves the paths declared in ApiInterface against this YouTube Data API v3
        // base URL.
        mInterface = new RetrofitClient().getRetrofitClient("https://www.googleapis.com/youtube/v3/").create(ApiInterface.class);
        // The request is enqueued asynchronously, so the listeners below are attached before any
        // result arrives on the main thread.
        loadFirstPage();

        upFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The smooth scroll starts an animation toward the top, and
                // scrollToPositionWithOffset(0, 0) then places item 0 flush with the top edge.
                LinearLayoutManager manager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
                mRecyclerView.smoothScrollToPosition(0);
                manager.scrollToPositionWithOffset(0, 0);
            }
        });
        retryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry runs the whole first load again: it rebuilds the list and the adapter, not
                // just the failed request.
                loadFirstPage();
            }
        });
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Recreates the layout manager, list and adapter on every call, so a retry discards earlier
     * items. It then requests the first ten results; the callback fills the list, stores
     * nextPageToken and TOTAL_PAGES, and attaches pagination.
     */
    private void loadFirstPage() {

        layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        videoList = new ArrayList<>();
        adapter = new VideoCategoryAdapter(mContext, videoList, categoryType);
        // Reads the nextPageToken field when the retry is clicked. A failed fetch never advances
        // that field, so the retry asks for the same page again.
        adapter.setRetryCallback(new Runnable() {
            @Override
            public void run() {
                loadNextVideoPage(nextPageToken);
            }
        });
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAdapter(adapter);

        // The 10 sets the page size, and the same number is the divisor that turns totalResults
        // into TOTAL_PAGES below.
        mInterface.getPopularVideo(Constants.APIKEY, Constants.CHANNELID, Constants.PART, order, 10).enqueue(new Callback<VideoModel>() {
            @Override
            public void onResponse(Call<VideoModel> call, Response<VideoModel> response) {
                if (response.isSuccessful()) {
                    CURRENT_PAGE = PAGE_START;
                    mProgressBar.setVisibility(View.GONE);
                    mRecyclerView.setVisibility(View.VISIBLE);
                    pageErrorLL.setVisibility(View.GONE);
                    if (response.body() != null) {
                        videoList.clear();
                        final VideoModel model = response.body();
                        nextPageToken = model.getNextPageToken();
                        // Integer division: 205 total results give 20 pages, and 9 results give 0.
                        TOTAL_PAGES = (model.getPageInfo().getTotalResults() / 10);
                        List<Item> items = model.getItems();
                        for (int i = 0; i < items.size(); i++) {
                            // Items whose title equals this fixed string, ignoring case, are
                            // dropped. Only the first page is filtered; continuation pages are
                            // appended as they come.
                            if (!items.get(i).getSnippet().getTitle().equalsIgnoreCase("Alex Sample")) {
                                videoList.add(items.get(i));
                            }
                        }

                        adapter.notifyDataSetChanged();
                        // With TOTAL_PAGES at 20, 0 < 20 adds the footer. With under ten results
                        // TOTAL_PAGES is 0, so no footer is added and the list is marked final.
                        if (CURRENT_PAGE < TOTAL_PAGES) adapter.addLoadingFooter();
                        else isLastPage = true;

                        // The listener is attached only after a first page has stored a token, so
                        // scrolling cannot ask for a continuation without one.
                        mRecyclerView.addOnScrollListener(new PaginationScrollListener(layoutManager) {
                            @Override
                            protected void loadMoreItems() {
                                Log.d("LatestVideo", "Page : " + CURRENT_PAGE);
                                // isLoading is raised before the 2000 ms delay, so the override
                                // already reports busy while the wait runs.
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
                    // Wrapping the unsuccessful response in HttpException lets the single failure
                    // handler log its status as well.
                    onFailure(call, new HttpException(response));
                }
            }

            @Override
            public void onFailure(Call<VideoModel> call, Throwable t) {
                // A transport failure or an error status, such as an exceeded quota, shows the
                // error panel.
                Log.e("Error Loading", "Error Loading Page:" + CURRENT_PAGE + " " + t);
                mProgressBar.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.GONE);
                pageErrorLL.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Appends the ten items that follow the given token. The parameter shadows the field, so the
     * success path must write the new token through AllVideoActivity.this.
     */
    private void loadNextVideoPage(final String nextPageToken) {
        mInterface.getNextPopularVideo(Constants.APIKEY, Constants.CHANNELID, Constants.PART, order, 10, nextPageToken).enqueue(new Callback<VideoModel>() {
            @Override
            public void onResponse(Call<VideoModel> call, Response<VideoModel> response) {
                if (response.isSuccessful()) {
                    // The footer comes off before the new items are added, and goes back on after
                    // them unless this was the last page.
                    adapter.removeLoadingFooter();
                    isLoading = false;
                    final VideoModel model = response.body();
                    AllVideoActivity.this.nextPageToken = model.getNextPageToken();

                    ArrayList<Item> videoList = (ArrayList) model.getItems();

                    adapter.addAllVideos(videoList);
                    // For example, with TOTAL_PAGES at 20, the twentieth scroll-triggered fetch
                    // sets isLastPage; any other count restores the footer.
                    if (CURRENT_PAGE != TOTAL_PAGES) adapter.addLoadingFooter();
                    else isLastPage = true;
                } else {
                    onFailure(call, new HttpException(response));
                }
            }

            @Override
            public void onFailure(Call<VideoModel> call, Throwable t) {
                // isLoading stays true, so scrolling asks for no further page; the footer offers
                // a retry of this one.
                Log.e("Error Loading", "Error Loading Page:" + nextPageToken + " " + t);
                adapter.showRetry(true, null);
            }
        });
    }
}
