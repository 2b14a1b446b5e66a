/*
 * Shows a channel's videos in a paged list, with the channel, sort order and title chosen by the
 * integer CATEGORYID extra, and a banner ad alongside. onCreate loads the ad, picks channelId and
 * order, and calls setData. setData builds a new adapter and sends the first request, using a
 * date-bounded query for category 8; setResponse then fills the list and attaches pagination.
 * Scrolling and retry both go through loadNextVideoPage, which repeats that query with
 * nextPageToken and passes the result to setNextResponse. The page total lives in
 * AllVideoActivity.TOTAL_PAGES, and CURRENT_PAGE here is static, so every instance shares one
 * counter.
 */
package com.drabedex.tiktok.vigo.devcops.videostatus;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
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
import retrofit2.Response;

public class CategoryActivity extends AppCompatActivity {
    /**
     * Static, so every CategoryActivity instance shares one counter. setResponse resets
     * CURRENT_PAGE to PAGE_START after each successful first load.
     */
    private static Integer PAGE_START = 0, CURRENT_PAGE = 0;
    private RecyclerView mRecyclerView;
    private VideoCategoryAdapter adapter;
    private ArrayList<Item> videoList;
    /**
     * The "date" default still applies to categories 6 and 8, whose switch cases leave order
     * unchanged.
     */
    private String order = "date";
    private boolean isLastPage = false;
    /**
     * The token of the page after the last one loaded.
     */
    private String nextPageToken;
    private boolean isLoading = false;
    private ApiInterface mInterface;
    private ProgressBar mProgressBar;
    private LinearLayout error_ll;
    private LinearLayoutManager layoutManager;
    private String channelId;
    private Button retry_btn;
    private FloatingActionButton fab;
    private ImageView backIv;
    private RelativeLayout category_rl;
    private TextView appBarName;
    /**
     * Besides choosing the title, channel and order, the value 8 alone switches both the first and
     * the continuation requests to the devotional query.
     */
    private int catId;
    private ImageView searchIv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        requestForBannerAd();

        mRecyclerView = findViewById(R.id.main_recycler);
        mProgressBar = findViewById(R.id.progressBar);
        appBarName = findViewById(R.id.appBar_name);
        backIv = findViewById(R.id.back_iv);
        searchIv = findViewById(R.id.search_iv);
        searchIv.setVisibility(View.GONE);
        error_ll = findViewById(R.id.page_error);
        retry_btn = findViewById(R.id.button_try_again);
        category_rl = findViewById(R.id.category_rl);
        fab = findViewById(R.id.up_fab);

        // A missing extra gives 1. Any value without a case, such as 7, falls to default, which
        // sets the same title, channel and order as case 1.
        catId = getIntent().getIntExtra("CATEGORYID", 1);

        mInterface = new RetrofitClient().getRetrofitClient("https://www.googleapis.com/youtube/v3/").create(ApiInterface.class);
        setTitleColor(Color.WHITE);
        switch (catId) {
            case 1:
                appBarName.setText(getResources().getString(R.string.category1));
                channelId = Constants.CHANNELID;
                order = Constants.orderDate;
                break;
            case 2:
                appBarName.setText(getResources().getString(R.string.category2));
                channelId = Constants.CHANNELID;
                order = Constants.orderRating;
                break;
            case 3:
                appBarName.setText(getResources().getString(R.string.category3));
                channelId = Constants.CHANNELID;
                order = Constants.orderVideoCount;
                break;
            case 4:
                appBarName.setText(getResources().getString(R.string.category4));
                channelId = Constants.CHANNELID;
                order = Constants.orderViewCount;
                break;
            case 5:
                appBarName.setText(getResources().getString(R.string.category5));
                channelId = Constants.CHANNELID;
                order = Constants.orderTitle;
                break;
            // Category 6 uses the ATTITUDEID channel constant and keeps the default order.
            case 6:
                appBarName.setText(getResources().getString(R.string.category6));
                channelId = Constants.ATTITUDEID;
                break;
            case 8:
                appBarName.setText(getResources().getString(R.string.category8));
                channelId = Constants.CHANNELID;
                break;
            default:
                appBarName.setText(getResources().getString(R.string.category1));
                channelId = Constants.CHANNELID;
                order = Constants.orderDate;
                break;
        }

        // The first request is asynchronous, so the listeners below are attached before its result
        // arrives.
        setData(channelId);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRecyclerView.smoothScrollToPosition(0);
            }
        });
        retry_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry rebuilds the adapter and sends the first request again for the same
                // channelId.
                setData(channelId);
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
     * Picks the ad SDK by SplashActivity.ADS_TYPE: 1 uses Google Mobile Ads, and any other value
     * uses com.facebook.ads. Ad ids come from the ad SharedPreferences file and fall back to
     * string resources when no key is stored. Either banner goes into the adView container and
     * becomes visible once it has loaded.
     */
    private void requestForBannerAd() {
        final SharedPreferences adSharedPreferences = getSharedPreferences(getResources().getString(R.string.AD_SH_PF), MODE_PRIVATE);
        if (SplashActivity.ADS_TYPE == 1) {
            MobileAds.initialize(this, adSharedPreferences.getString(getResources().getString(R.string.appId), getResources().getString(R.string.APP_AD_ID)));

            final AdView mAdView = new AdView(this);
            mAdView.setAdSize(AdSize.SMART_BANNER);
            mAdView.setAdUnitId(adSharedPreferences.getString(getResources().getString(R.string.ban), getResources().getString(R.string.BANNER_ID)));
            AdRequest adRequest = new AdRequest.Builder().build();
            // loadAd runs only when both the size and the unit id are set on the view.
            if (mAdView.getAdSize() != null && mAdView.getAdUnitId() != null) {
                mAdView.loadAd(adRequest);
            }
            LinearLayout ll = findViewById(R.id.adView);
            ll.addView(mAdView);
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    mAdView.setVisibility(View.VISIBLE);
                }
            });

        } else {
            final String ad_id = adSharedPreferences.getString(getResources().getString(R.string.ban), getResources().getString(R.string.PLACEMENT_ID));
            final com.facebook.ads.AdView adView = new com.facebook.ads.AdView(this, ad_id, com.facebook.ads.AdSize.BANNER_HEIGHT_50);
            LinearLayout ll = findViewById(R.id.adView);
            ll.addView(adView);
            adView.loadAd();
            // Errors, clicks and impressions are ignored; only a loaded banner changes anything,
            // by making itself visible.
            adView.setAdListener(new com.facebook.ads.AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {

                }

                @Override
                public void onAdLoaded(Ad ad) {
                    adView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            });
        }
    }


    /**
     * Starts a fresh list and adapter on every call, so a retry drops earlier items. It then sends
     * the first request for channel id: category 8 adds Constants.d_date to the query, and every
     * other category uses the plain popular query. Both routes end in setResponse or setError.
     */
    private void setData(String id) {
        videoList = new ArrayList<>();
        // The adapter gets the fixed label "Category", whereas AllVideoActivity passes the
        // category string from its intent.
        adapter = new VideoCategoryAdapter(this, videoList, "Category");
        // Reads the nextPageToken field at click time, and only setNextResponse advances that
        // field, so a retry asks for the page that failed.
        adapter.setRetryCallback(new Runnable() {
            @Override
            public void run() {
                loadNextVideoPage(nextPageToken);
            }
        });
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAdapter(adapter);

        if (catId == 8) {
            mInterface.getDevotionalVideo(Constants.APIKEY, id, Constants.PART, order, 10, Constants.d_date).enqueue(new Callback<VideoModel>() {
                @Override
                public void onResponse(Call<VideoModel> call, Response<VideoModel> response) {
                    setResponse(response);
                }

                @Override
                public void onFailure(Call<VideoModel> call, Throwable t) {
                    setError(t);
                }
            });
        } else {
            mInterface.getPopularVideo(Constants.APIKEY, id, Constants.PART, order, 10).enqueue(new Callback<VideoModel>() {
                @Override
                public void onResponse(Call<VideoModel> call, Response<VideoModel> response) {
                    setResponse(response);
                }

                @Override
                public void onFailure(Call<VideoModel> call, Throwable t) {
                    setError(t);
                }
            });
        }
    }

    /**
     * Hides the spinner and the category layout and shows the error panel with its retry button.
     * The log line carries the shared CURRENT_PAGE.
     */
    private void setError(Throwable t) {
        Log.e("Error Loading", "Error Loading Page:" + CURRENT_PAGE + " " + t);
        mProgressBar.setVisibility(View.GONE);
        error_ll.setVisibility(View.VISIBLE);
        category_rl.setVisibility(View.GONE);
    }

    /**
     * A successful response sets the page total from totalResults / 10; for example, 57 results
     * give 5. An empty items list leaves the list empty, adds no footer and sets no isLastPage,
     * but the scroll listener is still attached. A non-2xx status shows the same error panel as
     * setError, without logging.
     */
    private void setResponse(Response<VideoModel> response) {
        if (response.isSuccessful()) {
            CURRENT_PAGE = PAGE_START;
            mProgressBar.setVisibility(View.GONE);
            category_rl.setVisibility(View.VISIBLE);
            error_ll.setVisibility(View.GONE);
            final VideoModel videoModel = response.body();
            // Writes AllVideoActivity's static field, so opening this screen changes the total
            // that screen compares against until its own next first load.
            if (videoModel != null)
                AllVideoActivity.TOTAL_PAGES = (videoModel.getPageInfo().getTotalResults() / 10);

            if (videoModel != null && videoModel.getItems().size() != 0) {
                videoList.clear();
                nextPageToken = videoModel.getNextPageToken();
                List<Item> items = videoModel.getItems();
                for (int i = 0; i < items.size(); i++) {
                    // The same fixed-title filter as AllVideoActivity, and again it applies only
                    // to the first page.
                    if (!items.get(i).getSnippet().getTitle().equalsIgnoreCase("Alex Sample")) {
                        videoList.add(items.get(i));
                    }
                }
                adapter.notifyDataSetChanged();
                // CURRENT_PAGE is 0 here, so any total of 1 or more adds the footer. Fewer than
                // ten results give 0, which marks the last page at once.
                if (CURRENT_PAGE < AllVideoActivity.TOTAL_PAGES) adapter.addLoadingFooter();
                else isLastPage = true;
            }

            // Attached on every successful first response, including one whose items list was
            // empty.
            mRecyclerView.addOnScrollListener(new PaginationScrollListener(layoutManager) {
                @Override
                protected void loadMoreItems() {
                    isLoading = true;
                    // The increment happens before the 2000 ms delay, so the count already
                    // includes the page being requested.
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
                    return AllVideoActivity.TOTAL_PAGES;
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
        } else {
            mProgressBar.setVisibility(View.GONE);
            error_ll.setVisibility(View.VISIBLE);
            category_rl.setVisibility(View.GONE);
        }
    }


    /**
     * The parameter shadows the field, so the failure logs name the token that failed.
     */
    private void loadNextVideoPage(final String nextPageToken) {
        // Continuation requests must repeat the first request's channelId, order and, for
        // category 8, d_date, with the page token added.
        if (catId == 8) {
            mInterface.getNextDevotionalVideo(Constants.APIKEY, channelId, Constants.PART, order, 10, Constants.d_date, nextPageToken).enqueue(new Callback<VideoModel>() {
                @Override
                public void onResponse(Call<VideoModel> call, Response<VideoModel> response) {
                    setNextResponse(response);
                }

                @Override
                public void onFailure(Call<VideoModel> call, Throwable t) {
                    Log.e("Error Loading", "Error Loading Page:" + nextPageToken + " " + t);
                    adapter.showRetry(true, null);
                }
            });
        } else {
            mInterface.getNextPopularVideo(Constants.APIKEY, channelId, Constants.PART, order, 10, nextPageToken).enqueue(new Callback<VideoModel>() {
                @Override
                public void onResponse(Call<VideoModel> call, Response<VideoModel> response) {
                    setNextResponse(response);
                }

                @Override
                public void onFailure(Call<VideoModel> call, Throwable t) {
                    Log.e("Error Loading", "Error Loading Page:" + nextPageToken + " " + t);
                    adapter.showRetry(true, null);
                }
            });
        }
    }

    /**
     * Appends one continuation page: it removes the footer, clears isLoading, stores the next
     * token and adds the items without the title filter.
     */
    private void setNextResponse(Response<VideoModel> response) {
        if (response.isSuccessful()) {
            adapter.removeLoadingFooter();
            isLoading = false;

            final VideoModel videoModel = response.body();
            nextPageToken = videoModel.getNextPageToken();

            ArrayList<Item> videoList = (ArrayList) videoModel.getItems();

            adapter.addAllVideos(videoList);
            // The test is != rather than <, so the footer returns after each page until
            // CURRENT_PAGE equals TOTAL_PAGES exactly.
            if (CURRENT_PAGE != AllVideoActivity.TOTAL_PAGES) adapter.addLoadingFooter();
            else isLastPage = true;
        } else {
            // isLoading stays true, so scrolling asks for no further page; the footer offers a
            // retry of this one, as after a failed request.
            adapter.showRetry(true, null);
        }
    }


    /**
     * Any menu item, the toolbar home button included, goes back, and the superclass result is
     * then returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    /**
     * An exception from unregistering the ProgressDownloader's onComplete receiver is caught and
     * printed, so destruction still completes.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            unregisterReceiver(new ProgressDownloader(this).onComplete);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
