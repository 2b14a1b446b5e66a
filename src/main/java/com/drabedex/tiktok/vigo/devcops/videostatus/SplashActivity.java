/*
 * Fills two preference stores while the splash delay runs. The ad-unit request is made only while
 * adPreferences holds no banner unit, and ADS_TYPE is set from that same response. The custom-ads
 * request and loadNextPage share the fields ads, page and Total_Page. The first response becomes
 * ads and sets Total_Page, and each later page is appended to that same object before the whole
 * object is serialised again to JSON under one key. The navigation timer runs apart from both
 * request chains, and onDestroy clears it.
 */
package com.drabedex.tiktok.vigo.devcops.videostatus;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.drabedex.tiktok.vigo.devcops.videostatus.Interface.ApiInterface;
import com.drabedex.tiktok.vigo.devcops.videostatus.Model.AdsModel;
import com.drabedex.tiktok.vigo.devcops.videostatus.Model.CustomAds;
import com.drabedex.tiktok.vigo.devcops.videostatus.Utils.RetrofitClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Splash screen. On first launch it fetches the ad configuration and caches it in preferences. On
 * every launch it fetches the custom ads list. MainActivity replaces it after a fixed delay,
 * whether or not these requests have finished.
 */
public class SplashActivity extends AppCompatActivity {
    /**
     * Delay in milliseconds before MainActivity starts; the network requests do not shorten or
     * extend it.
     */
    private int handlerTimeOut = 2600;
    ProgressBar progressBar;
    /**
     * Holds 0 until a successful ad response is parsed, and is not set at all on launches where
     * the banner unit was already cached.
     */
    public static int ADS_TYPE = 0;
    private Resources res;
    private SharedPreferences adPreferences,customAdPreferences;
    private ApiInterface apiInterface;

    private CustomAds ads;
    /**
     * type and page are sent to the API as strings. page is the next page to fetch, and Total_Page
     * is replaced by the page count from the first response.
     */
    private int type = 1;
    private int page = 1;
    private int Total_Page = 1;
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        progressBar = findViewById(R.id.progressBar);

        res = getResources();

        adPreferences = getSharedPreferences(res.getString(R.string.AD_SH_PF), MODE_PRIVATE);
        apiInterface = new RetrofitClient().getRetrofitClient("https://ads-backend.example/AdApi/").create(ApiInterface.class);

        // A stored banner unit marks the ad config as cached; only a null value triggers the
        // request below.
        String bannerUnit = adPreferences.getString(res.getString(R.string.ban), null);

        if (bannerUnit == null) {
            //        Api Code
            apiInterface.getAds(getPackageName()).enqueue(new Callback<AdsModel>() {
                @Override
                public void onResponse(Call<AdsModel> call, Response<AdsModel> response) {

                    AdsModel model = response.body();

                    if (model != null) {

                        // Only a status equal to the success string is stored; any other status
                        // leaves both the preferences and ADS_TYPE unchanged.
                        if (model.getStatus().getStatus().equals(res.getString(R.string.success))) {
                            // A non-numeric ad type makes parseInt throw NumberFormatException,
                            // which ends the callback before anything is written.
                            ADS_TYPE = Integer.parseInt(model.getStatus().getAdType());

                            // Type 1 stores the banner, app id, interstitial and rewarded units.
                            // Every other type stores the banner, app id and interstitial units
                            // plus the native banner, native and medium units instead.
                            if (ADS_TYPE == 1) {

                                SharedPreferences.Editor editor = adPreferences.edit();
                                editor.putString(res.getString(R.string.ban), model.getData().getBannerAdUnit());
                                editor.putString(res.getString(R.string.appId), model.getData().getApplicationId());
                                editor.putString(res.getString(R.string.inter), model.getData().getInterstitialAdUnit());
                                editor.putString(res.getString(R.string.reward), model.getData().getRewardedVideoAdUnit());
                                // commit writes synchronously, so the values are on disk before
                                // the callback returns.
                                editor.commit();

                            } else {

                                SharedPreferences.Editor editor = adPreferences.edit();
                                editor.putString(res.getString(R.string.ban), model.getData().getBannerAdUnit());
                                editor.putString(res.getString(R.string.appId), model.getData().getApplicationId());
                                editor.putString(res.getString(R.string.inter), model.getData().getInterstitialAdUnit());
                                editor.putString(res.getString(R.string.nativeBan), model.getData().getNativeBannerAdUnit());
                                editor.putString(res.getString(R.string.nativeAd), model.getData().getNativeAdUnit());
                                editor.putString(res.getString(R.string.mediumAd), model.getData().getMediumAdUnit());
                                editor.commit();

                            }
                        }
                    }

                }

                @Override
                public void onFailure(Call<AdsModel> call, Throwable t) {
                    Log.e("ERROR", t.toString());
                    t.printStackTrace();
                }
            });
        }

        customAdPreferences = getSharedPreferences(res.getString(R.string.Custom_AD_SHPF), MODE_PRIVATE);

        // Page 1 is requested here, and its page count decides how many more pages loadNextPage
        // fetches.
        apiInterface.getCustomAds("" + type, "" + page).enqueue(new Callback<CustomAds>() {
            @Override
            public void onResponse(Call<CustomAds> call, Response<CustomAds> response) {
                ads = response.body();
                if (ads == null) {
                    return;
                }
                Total_Page = ads.getPages();

                // Example: if getPages() returns 3, page becomes 2 and loadNextPage fetches pages
                // 2 and 3, stopping once page reaches 4. With a single page, page becomes 2 and no
                // further request is made.
                page++;
                if (page <= Total_Page) {
                    loadNextPage();
                }

                if (ads != null) {

                    // The first page is written at once, so the stored JSON holds only page 1
                    // until later responses append to it and rewrite it.
                    SharedPreferences.Editor editor = customAdPreferences.edit();
                    editor.putString(res.getString(R.string.Custom_AD), new Gson().toJson(ads, CustomAds.class));
                    editor.commit();
                }
            }

            @Override
            public void onFailure(Call<CustomAds> call, Throwable t) {
                Log.e("ERROR", t.toString());
                t.printStackTrace();
            }
        });

        // Fires after handlerTimeOut whether or not the requests above have answered. finish()
        // then removes the splash from the back stack, so Back does not return to it.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                Intent i = new Intent(SplashActivity.this, MainActivity.class);
                startActivity(i);
                finish();
            }
        }, handlerTimeOut);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A splash left before the delay opens no MainActivity.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Fetches the current page, appends its items to the list in ads and stores that list again.
     * It then recurses until page passes Total_Page. A null body or a failed call ends the chain,
     * so the remaining pages are never fetched.
     */
    private void loadNextPage() {

        apiInterface.getCustomAds(""+type,""+page).enqueue(new Callback<CustomAds>() {
            @Override
            public void onResponse(Call<CustomAds> call, Response<CustomAds> response) {

                CustomAds nextAds = response.body();

                if (nextAds != null){
                    // Appends to the list inside the first page's object, so ads must already hold
                    // the first response. Each page therefore grows the same stored JSON instead
                    // of replacing it.
                    ads.getAds().addAll(nextAds.getAds());
                    customAdPreferences.edit().putString(res.getString(R.string.Custom_AD), new Gson().toJson(ads, CustomAds.class)).commit();

                    page++;
                    if(page<=Total_Page){
                        loadNextPage();
                    }
                }
            }

            @Override
            public void onFailure(Call<CustomAds> call, Throwable t) {
                Log.e("ERROR", t.toString());
                t.printStackTrace();
            }
        });
    }
}
