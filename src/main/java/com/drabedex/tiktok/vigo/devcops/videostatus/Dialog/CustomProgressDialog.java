/*
 * A full-screen dialog with a transparent background that shows a tinted progress bar, a progress
 * label and a message, with a horizontal strip of ads beneath them. The constructor inflates the
 * layout, sets up a Retrofit interface and the inner AdsAdapter, then starts fetching ads, so
 * loading begins when the dialog is created, not when it is shown. loadAds appends each fetched
 * page to adsModelsList, which the adapter reads directly. Tapping an ad first reports the click
 * to the ad server and, once that call answers, opens a chooser for the ad's Play Store page.
 */
package com.drabedex.tiktok.vigo.devcops.videostatus.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.drabedex.tiktok.vigo.devcops.videostatus.Interface.ApiInterface;
import com.drabedex.tiktok.vigo.devcops.videostatus.Model.CustomAds;
import com.drabedex.tiktok.vigo.devcops.videostatus.Model.CustomAdsClickModel;
import com.drabedex.tiktok.vigo.devcops.videostatus.Model.CustomAdsModel;
import com.drabedex.tiktok.vigo.devcops.videostatus.R;
import com.drabedex.tiktok.vigo.devcops.videostatus.Utils.RetrofitClient;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CustomProgressDialog extends Dialog {
    Context mContext;
    TextView messageText;
    TextView progressText;
    ProgressBar progressBar;

    ApiInterface mInterface;

    RecyclerView adsRv;

    ArrayList<CustomAdsModel> adsModelsList;

    /**
     * TYPE is sent with each ad request; PAGE is the next page to ask for, and TOTAL_PAGE is
     * replaced by each response's page count.
     */
    private int TYPE = 2;
    private int TOTAL_PAGE = 1;
    private int PAGE = 1;

    public CustomProgressDialog(@NonNull Context context) {
        super(context, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        mContext = context;
        // The window background is cleared so only the layout's own views draw over the screen.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.custom_progress_layout);
        setCancelable(true);

        adsRv = findViewById(R.id.ads_rv);

        messageText = findViewById(R.id.sub_text);
        progressText = findViewById(R.id.progress_text);
        progressBar = findViewById(R.id.progress_bar);


        // SRC_IN recolors the bar's progress drawable with the primary color while keeping its
        // shape.
        progressBar.getProgressDrawable().setColorFilter(mContext.getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN);





        adsModelsList = new ArrayList<>();

        mInterface = new RetrofitClient().getRetrofitClient("https://adserver.example/AdApi/").create(ApiInterface.class);

        adsRv.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        // The adapter is set before loadAds runs, since each response notifies it.
        adsAdapter = new AdsAdapter();
        adsRv.setAdapter(adsAdapter);

        loadAds();
    }

    public void setMessageText(String text)
    {
        if(messageText != null)
            messageText.setText(text);
    }

    public void setProgress(int per)
    {
        // Unlike the two text setters, this has no null check; the constructor already
        // dereferences progressBar.
        progressBar.setProgress(per);
    }

    public void setProgressText(String text)
    {
        if(progressText != null)
            progressText.setText(text);
    }

    // Loads one page of ads and keeps requesting until all pages are fetched
    public void loadAds()
    {
        // Both values go to the API as strings.
        mInterface.getCustomAds(""+TYPE,""+PAGE).enqueue(new Callback<CustomAds>() {
            @Override
            public void onResponse(Call<CustomAds> call, Response<CustomAds> response) {
                // A null body, which Retrofit gives for a non-success response, ends the chain
                // without a retry.
                CustomAds customAds = response.body();
                if(customAds != null)
                {
                    TOTAL_PAGE = customAds.getPages();
                    // Each success advances PAGE and asks again while PAGE does not exceed the
                    // reported count. With pages = 3, requests go out for pages 1, 2 and 3, and
                    // PAGE ends at 4. A count of 0 or 1 stops after the first page.
                    PAGE++;
                    adsModelsList.addAll(customAds.getAds());
                    adsAdapter.notifyDataSetChanged();

                    if(PAGE<=TOTAL_PAGE)
                        loadAds();
                }
            }

            @Override
            public void onFailure(Call<CustomAds> call, Throwable t) {
                // A failed request ends the chain; pages already loaded stay in the list.
                t.printStackTrace();
            }
        });
    }


    AdsAdapter adsAdapter;

    public class AdsAdapter extends RecyclerView.Adapter<AdsAdapter.ViewHolder> {

        public class ViewHolder extends RecyclerView.ViewHolder {

            ImageView adsIv;

            public ViewHolder(View itemView) {
                super(itemView);
                adsIv = itemView.findViewById(R.id.ads_iv);
            }
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.ads_item_layout, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            final CustomAdsModel model = adsModelsList.get(position);

            // Ad images are loaded from the ad server's base address joined with the path from the
            // model.
            Glide.with(mContext).load("https://adserver.example/AdApi/" + model.getPath()).into(holder.adsIv);

            holder.adsIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The store chooser opens only once this report gets a response, whatever its
                    // body; on failure nothing opens.
                    mInterface.registerAds(model.getAdId(), "1").enqueue(new Callback<CustomAdsClickModel>() {

                        @Override
                        public void onResponse(Call<CustomAdsClickModel> call, Response<CustomAdsClickModel> response) {
                            String packageName = model.getPackage();
                            Intent new_intent = Intent.createChooser(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)), "Complete Action Using");
                            // NEW_TASK lets startActivity work even when mContext is not an
                            // Activity.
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

        @Override
        public int getItemCount() {
            // The count grows as pages arrive, each followed by a full notify.
            return adsModelsList.size();
        }
    }
}
