/*
 * Shows a full-screen interstitial with one randomly chosen ad of type 3. setCancelable(false)
 * stops back presses from closing it, so the close icon is what dismisses it. The constructor
 * wires that icon and calls loadAds, which fetches every page into adsModelsList before calling
 * display. display picks one ad, loads its image behind a loading placeholder and, on tap,
 * registers the click before opening the ad's store page.
 */
package com.drabedex.tiktok.vigo.devcops.videostatus.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.drabedex.tiktok.vigo.devcops.videostatus.Interface.ApiInterface;
import com.drabedex.tiktok.vigo.devcops.videostatus.Model.CustomAds;
import com.drabedex.tiktok.vigo.devcops.videostatus.Model.CustomAdsClickModel;
import com.drabedex.tiktok.vigo.devcops.videostatus.Model.CustomAdsModel;
import com.drabedex.tiktok.vigo.devcops.videostatus.R;
import com.drabedex.tiktok.vigo.devcops.videostatus.Utils.RetrofitClient;

import java.util.ArrayList;
import java.util.Random;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class InterestitialDialog extends Dialog {

    ImageView adsIv, closeIv;
    ApiInterface mInterface;
    Context mContext;
    /**
     * Ad type sent to the server as a decimal string.
     */
    public int TYPE = 3;
    /**
     * Next page to request, 1-based and incremented after each non-null response body.
     */
    public int PAGE = 1;
    /**
     * Replaced by each response's page count and compared with PAGE to decide whether to keep
     * fetching.
     */
    public int TOTAL_PAGE = 1;
    private ArrayList<CustomAdsModel> adsModelsList;

    public InterestitialDialog(@NonNull Context context) {
        super(context, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        mContext = context;
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.interestitial_dialog_layout);
        setCancelable(false);

        Retrofit mRetrofit = new RetrofitClient().getRetrofitClient("https://adserver.example/AdApi/");
        mInterface = mRetrofit.create(ApiInterface.class);

        adsIv = findViewById(R.id.ads_iv);
        closeIv = findViewById(R.id.close_iv);

        closeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        adsModelsList = new ArrayList<>();

        loadAds();
    }

    public void loadAds() {
        // Nothing is shown until the last page arrives. A null body or a failure ends the chain
        // without calling display, leaving the image view empty.
        mInterface.getCustomAds("" + TYPE, "" + PAGE).enqueue(new Callback<CustomAds>() {
            @Override
            public void onResponse(Call<CustomAds> call, Response<CustomAds> response) {
                CustomAds customAds = response.body();
                if (customAds != null) {
                    TOTAL_PAGE = customAds.getPages();
                    PAGE++;
                    adsModelsList.addAll(customAds.getAds());

                    if (PAGE <= TOTAL_PAGE) {
                        loadAds();
                    } else {
                        // Called only after the final page, so the random pick covers ads from
                        // every page.
                        display();
                    }
                }
            }

            @Override
            public void onFailure(Call<CustomAds> call, Throwable t) {
                t.printStackTrace();
            }
        });

    }


    private void display() {
        if (adsModelsList != null && !adsModelsList.isEmpty()) {
            // Example: with 7 collected ads, nextInt(7) picks an index from 0 to 6, and the same
            // ad stays bound for this dialog's lifetime.
            final CustomAdsModel adsModel = adsModelsList.get((new Random()).nextInt(adsModelsList.size()));
            String url = "https://adserver.example/AdApi/" + adsModel.getPath();

            Glide.with(mContext).load(url)
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.loading))
                    .into(adsIv);

            adsIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mInterface.registerAds(adsModel.getAdId(), "1").enqueue(new Callback<CustomAdsClickModel>() {
                        @Override
                        public void onResponse(Call<CustomAdsClickModel> call, Response<CustomAdsClickModel> response) {
                            if (response != null) {
                                Intent new_intent = Intent.createChooser
                                        (new Intent(Intent.ACTION_VIEW,
                                                Uri.parse("https://play.google.com/store/apps/details?id=" + adsModel.getPackage())), "Complete Action Using");
                                // NEW_TASK lets the chooser start from a Context that may not be
                                // an Activity.
                                new_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                mContext.startActivity(new_intent);
                            }
                        }

                        @Override
                        public void onFailure(Call<CustomAdsClickModel> call, Throwable t) {
                            t.printStackTrace();
                        }
                    });
                }
            });
        }

    }


}
