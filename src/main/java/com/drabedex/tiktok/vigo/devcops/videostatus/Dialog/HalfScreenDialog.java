/*
 * Shows a cancelable notification dialog with a heading, subtext, OK and Cancel buttons and at
 * most one banner ad. Unlike the other dialogs, it makes no ad-list request for the banner.
 * requestForBannerAd parses a CustomAds JSON string already saved in shared preferences, picks one
 * ad at random and adds an ImageView for it to the banner layout. A tap on that ad registers the
 * click through the Retrofit interface before the store page opens. OK also writes the value 4
 * under "isFirstRun" in the PREFERENCE file before dismissing.
 */
package com.drabedex.tiktok.vigo.devcops.videostatus.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.drabedex.tiktok.vigo.devcops.videostatus.Interface.ApiInterface;
import com.drabedex.tiktok.vigo.devcops.videostatus.Model.CustomAds;
import com.drabedex.tiktok.vigo.devcops.videostatus.Model.CustomAdsClickModel;
import com.drabedex.tiktok.vigo.devcops.videostatus.Model.CustomAdsModel;
import com.drabedex.tiktok.vigo.devcops.videostatus.R;
import com.drabedex.tiktok.vigo.devcops.videostatus.Utils.RetrofitClient;

import java.util.List;
import java.util.Random;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class HalfScreenDialog extends Dialog {

    public TextView headText;
    public TextView subText;
    public LinearLayout adsLayout;
    public Button ok;
    public Button cancel;
    public Context mContext;
    public SharedPreferences sharedPreferences;
    public ApiInterface mInterface;

    public HalfScreenDialog(@NonNull final Context context) {
        super(context, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        mContext = context;
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.halfscreen_dialog_layout);
        setCancelable(true);

        adsLayout = findViewById(R.id.banner_ads_layout);
        headText = findViewById(R.id.head_text);
        subText = findViewById(R.id.sub_text);
        ok = findViewById(R.id.ok);
        cancel = findViewById(R.id.cancel);

        // The preference file name comes from a string resource, and requestForBannerAd reads the
        // stored ad JSON from this file.
        sharedPreferences = context.getSharedPreferences(context.getResources().getString(R.string.Custom_AD_SHPF), Context.MODE_PRIVATE);

        Retrofit mRetrofit = new RetrofitClient().getRetrofitClient("https://adserver.example/AdApi/");
        mInterface = mRetrofit.create(ApiInterface.class);

        // The heading is fixed here, while the subtext stays as the layout defines it unless a
        // caller uses setSubText.
        setHeadText("Notification!!");
        // Must run after sharedPreferences and mInterface are assigned, because the banner reads
        // the first and its click handler uses the second.
        requestForBannerAd();

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // commit writes synchronously, so the flag is stored before the dialog closes.
                mContext.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).edit().putInt("isFirstRun", 4).commit();
                HalfScreenDialog.this.dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HalfScreenDialog.this.dismiss();
            }
        });

    }


    /**
     * The null check lets callers use this even if the layout lacks the view; the text is then
     * silently dropped.
     */
    public void setHeadText(String text) {
        if (headText != null) {
            headText.setText(text);
        }
    }

    public void setSubText(String text) {
        if (subText != null) {
            subText.setText(text);
        }
    }

    public LinearLayout getAdsLayout() {
        return adsLayout;
    }

    public TextView getHeadText() {
        return headText;
    }

    public TextView getSubText() {
        return subText;
    }

    /**
     * Builds the banner from cached data only. If nothing was stored, or the stored list is empty,
     * no view is added and the banner layout stays empty.
     */
    private void requestForBannerAd() {
        //GET ADS RESPONSE FROM SHAREDREFERENCE
        String jsonStr = sharedPreferences.getString(mContext.getResources().getString(R.string.Custom_AD), null);
        Gson gson = new Gson();
        // A null string gives a null result from Gson, which the next check treats as no cached
        // ads.
        final CustomAds customAds = gson.fromJson(jsonStr, CustomAds.class);

        //DISPLAY BANNERAD
        if (customAds != null) {
            ImageView imageView = new ImageView(mContext);
            final List<CustomAdsModel> list = customAds.getAds();

            if (list != null && !list.isEmpty()) {
                // nextInt returns 0 to size minus 1, so with 5 cached ads pos is one of 0 to 4 and
                // always a valid index.
                final int pos = new Random().nextInt(list.size());
                final CustomAdsModel adsModel = list.get(pos);
                String imgPath = adsModel.getPath();

                Glide.with(mContext).load("https://adserver.example/AdApi/" + imgPath).
                                into(imageView);

                // The view is added right away while Glide fills in the image asynchronously.
                getAdsLayout().addView(imageView);

                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The store page opens only after the server answers, so a failed request
                        // just logs.
                        mInterface.registerAds(adsModel.getAdId(), "1").enqueue(new Callback<CustomAdsClickModel>() {
                            @Override
                            public void onResponse(Call<CustomAdsClickModel> call, Response<CustomAdsClickModel> response) {
                                String packageName = adsModel.getPackage();
                                Intent new_intent = Intent.createChooser
                                        (new Intent(Intent.ACTION_VIEW,
                                                Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)), "Complete Action Using");
                                new_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                mContext.startActivity(new_intent);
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

}
