/*
 * Shows a full-screen, cancelable exit prompt with a horizontal strip of ads from the ad server.
 * The constructor inflates the layout, builds the Retrofit interface and the adapter, then calls
 * loadAds. loadAds requests ad type 2 one page at a time and appends each page to adsModelsList,
 * the same list AdsAdapter reads, so the strip grows as pages arrive. Cancel closes the task's
 * activities and OK opens a chooser for this app's own store page. Tapping an ad registers the
 * click on the server first and opens the advertised package's store page only from that call's
 * response callback.
 */
package com.drabedex.tiktok.vigo.devcops.videostatus.Dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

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
import retrofit2.Retrofit;

public class ExitDialog extends Dialog {

    RecyclerView adsRv;
    ApiInterface mInterface;
    ArrayList<CustomAdsModel> adsModelsList;
    AdsAdapter adsAdapter;
    Context mContext;
    Button ok, cancel;
    /**
     * Ad type sent to getCustomAds, turned into a decimal string by concatenation.
     */
    private int TYPE = 2;
    /**
     * Overwritten by each response's page count; loadAds keeps requesting only while PAGE is at
     * most this value.
     */
    private int TOTAL_PAGE = 1;
    /**
     * Next page to request, starting at 1 and incremented after every non-null response body.
     */
    private int PAGE = 1;

    public ExitDialog(@NonNull Context context) {
        super(context, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.exit_dialog_layout);
        setCancelable(true);

        mContext = context;

        cancel = findViewById(R.id.cancel);
        ok = findViewById(R.id.ok);
        adsRv = findViewById(R.id.ads_rv);
        // Horizontal, non-reversed layout, so ads scroll sideways in the order they were loaded.
        adsRv.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));

        // Image paths in onBindViewHolder are appended to this same base URL, so both must point
        // at the same server.
        Retrofit mRetrofit = new RetrofitClient().getRetrofitClient("https://adserver.example/AdApi/");
        mInterface = mRetrofit.create(ApiInterface.class);
        adsModelsList = new ArrayList<>();

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) mContext).finishAffinity();
                dismiss();
            }
        });

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String appPackageName = context.getPackageName(); // getPackageName() from Context or Activity object
                Intent new_intent = Intent.createChooser
                        (new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)), "Complete Action Using..");
                // NEW_TASK lets startActivity work from a Context that is not an Activity.
                new_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(new_intent);
                dismiss();
            }
        });

        // The adapter has no list of its own and reads adsModelsList directly, so
        // notifyDataSetChanged after addAll is all it needs to show new pages.
        adsAdapter = new AdsAdapter();
        adsRv.setAdapter(adsAdapter);

        loadAds();

    }

    public void loadAds() {
        // Example with a server reporting 3 pages: the first response sets TOTAL_PAGE to 3 and
        // PAGE to 2 and requests page 2. The third response raises PAGE to 4, which exceeds 3, so
        // loading stops. A null body stops paging with whatever is already loaded.
        mInterface.getCustomAds("" + TYPE, "" + PAGE).enqueue(new Callback<CustomAds>() {
            @Override
            public void onResponse(Call<CustomAds> call, Response<CustomAds> response) {
                CustomAds customAds = response.body();
                if (customAds != null) {
                    TOTAL_PAGE = customAds.getPages();
                    PAGE++;
                    adsModelsList.addAll(customAds.getAds());
                    adsAdapter.notifyDataSetChanged();

                    if (PAGE <= TOTAL_PAGE) {
                        loadAds();
                    }
                }

            }

            @Override
            public void onFailure(Call<CustomAds> call, Throwable t) {
                // No retry on failure, so the strip keeps only the pages loaded before the error.
                t.printStackTrace();
            }
        });

    }


    public class AdsAdapter extends RecyclerView.Adapter<AdsAdapter.ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.ads_item_layout, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

            // Declared final so the click callback below can capture this row's ad.
            final CustomAdsModel model = adsModelsList.get(position);

            String url = "https://adserver.example/AdApi/" + model.getPath();

            Glide.with(mContext).load(url).
                    into(holder.adsIv);

            holder.adsIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Navigation waits for onResponse, so a network failure only logs and the user
                    // stays in the dialog.
                    mInterface.registerAds(model.getAdId(), "1").enqueue(new Callback<CustomAdsClickModel>() {
                        @Override
                        public void onResponse(Call<CustomAdsClickModel> call, Response<CustomAdsClickModel> response) {
                            String packageName = model.getPackage();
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

        @Override
        public int getItemCount() {
            // Grows as loadAds appends pages and is 0 until the first response arrives.
            return adsModelsList.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            ImageView adsIv;

            public ViewHolder(View itemView) {
                super(itemView);
                adsIv = itemView.findViewById(R.id.ads_iv);
            }
        }

    }


}
