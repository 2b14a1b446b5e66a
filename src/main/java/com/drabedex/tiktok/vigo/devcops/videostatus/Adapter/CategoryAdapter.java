/*
 * Binds a list of Item records to rows, each showing a thumbnail, a title and a reformatted
 * publish date. Tapping the thumbnail opens VideoActivity with the item serialized to JSON.
 * onCreateViewHolder inflates the row and ViewHolder caches its three views, then onBindViewHolder
 * fills them for each position. The adapter keeps the list it is given by reference, and both the
 * count and the bind step treat a null list as having no rows.
 */
package com.drabedex.tiktok.vigo.devcops.videostatus.Adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.drabedex.tiktok.vigo.devcops.videostatus.Model.Item;
import com.drabedex.tiktok.vigo.devcops.videostatus.R;
import com.drabedex.tiktok.vigo.devcops.videostatus.VideoActivity;

import java.util.ArrayList;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ViewHolder> {
    /**
     * Kept as the caller's own list, so later changes to it show up after a notify call; null
     * yields zero rows.
     */
    private ArrayList<Item> videoList;
    private Context mContext;

    public CategoryAdapter(Context context, ArrayList<Item> videos) {
        this.videoList = videos;
        this.mContext = context;
    }

    @NonNull
    @Override
    public CategoryAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The parent supplies layout params, but attachToRoot is false because RecyclerView
        // attaches the returned view itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.category_item_layout,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final CategoryAdapter.ViewHolder holder, int position) {
        if (videoList != null) {

            final Item mModel = videoList.get(position);

            // Loads the default-size thumbnail URL into the image, showing the loading drawable
            // until it arrives and scaling it with fitCenter.
            Glide.with(mContext).load(mModel.getSnippet().getThumbnails().getDefault().getUrl())
                    .apply(new RequestOptions().placeholder(R.drawable.loading).fitCenter())
                    .into(holder.videoImage);
            holder.videoName.setText(mModel.getSnippet().getTitle());

            String date = mModel.getSnippet().getPublishedAt();

            // Only ISO-like strings are rewritten: "2019-05-04T10:20:30.000Z" becomes
            // "2019-05-04:10:20:30.000Z" after the T swap, then "2019-05-04:10:20:30" after
            // cutting at the dot, while "2019-05-04T10:20:30Z" keeps its trailing Z because it has
            // no dot.
            if (date.contains("T") || date.contains("Z")) {
                date = date.replace("T", ":");
                // strip fractional seconds and zone suffix when present
                if (date.indexOf(".") >= 0) {
                    date = date.substring(0, date.indexOf("."));
                }
            }
            holder.videoUser.setText(date);

            holder.videoImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The whole item goes across as JSON under the "VIDEO_MODEL" extra, so
                    // VideoActivity must read that same key and parse it back into an Item.
                    String data = (new Gson()).toJson(mModel);

                    Intent i = new Intent(mContext, VideoActivity.class);
                    i.putExtra("VIDEO_MODEL",data);
                    mContext.startActivity(i);
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, as the bind method expects.
        return videoList != null ? videoList.size() : 0;
    }

    /**
     * Looks up the row's views once per created holder, so each bind only sets their contents.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView videoImage;
        TextView videoName;
        TextView videoUser;

        public ViewHolder(View itemView) {
            super(itemView);
            videoImage = itemView.findViewById(R.id.video_iv);
            videoName = itemView.findViewById(R.id.video_name_tv);
            videoUser = itemView.findViewById(R.id.video_user_tv);
        }
    }
}
