/*
 * Shows a paged list of video Items in three row kinds: EMPTY rows for items whose itemType is 0,
 * a LOADING footer, and ITEM rows. An ITEM row has a thumbnail, a trimmed title, random like and
 * share counts, a favourite toggle, a share button and a card that opens VideoActivity. Paging
 * runs on shared state: addLoadingFooter appends a placeholder Item and sets isLoadingAdded so the
 * last position renders as the footer, and removeLoadingFooter takes it off again. showRetry and
 * setRetryCallback switch that footer between progress and an error with retry. Favourites persist
 * through PrefManager under "FAVList", and sharing either shares a downloaded file, starts a
 * download, or shows a notice.
 */
package com.drabedex.tiktok.vigo.devcops.videostatus.Adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.drabedex.tiktok.vigo.devcops.videostatus.AllVideoActivity;
import com.drabedex.tiktok.vigo.devcops.videostatus.Downloader.ProgressDownloader;
import com.drabedex.tiktok.vigo.devcops.videostatus.Model.Item;
import com.drabedex.tiktok.vigo.devcops.videostatus.R;
import com.drabedex.tiktok.vigo.devcops.videostatus.Utils.Constants;
import com.drabedex.tiktok.vigo.devcops.videostatus.Utils.PrefManager;
import com.drabedex.tiktok.vigo.devcops.videostatus.VideoActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class VideoCategoryAdapter extends RecyclerView.Adapter <RecyclerView.ViewHolder> {
    /**
     * getItemViewType returns these values, and onCreateViewHolder and onBindViewHolder switch on
     * them, so the three must stay distinct.
     */
    private static final int LOADING = 1;
    private static final int ITEM = 2;
    private static final int EMPTY = 0;

    /**
     * Stored by reference and changed in place by add and remove, so the caller's list grows and
     * shrinks along with the adapter; it must not be null.
     */
    ArrayList<Item> videoList;
    Context mContext;
    /**
     * Compared with the cat2 string resource to choose the ranges for the random like and share
     * counts.
     */
    String category;

    private PrefManager manager;

    public VideoCategoryAdapter(Context context, ArrayList<Item> videos, String cat) {
        this.mContext = context;
        this.videoList = videos;
        this.category = cat;
        manager = new PrefManager(mContext);
    }



    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // getItemViewType only returns the three handled types, so one of the cases always
        // replaces this null.
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case EMPTY:
                viewHolder = new EmptyViewHolder(inflater.inflate(R.layout.item_empty, parent, false));

                break;
            case LOADING:
                View viewLoading =null;
                if (viewType == AllVideoActivity.TOTAL_PAGES) {
                    viewLoading = inflater.inflate(R.layout.item_progress_none, parent, false);
                } else {
                    viewLoading = inflater.inflate(R.layout.item_progress, parent, false);
                }
                viewHolder = new LoadingVH(viewLoading);

                break;
            case ITEM:
                View view = inflater.inflate(R.layout.video_item_layout, parent, false);
                viewHolder = new VideoViewHolder(view);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Uses the same type lookup as creation, so each cast below matches the holder that was
        // built; EMPTY rows have nothing to bind.
        switch (getItemViewType(position)) {
            case LOADING:
                LoadingVH loadingVH = (LoadingVH) holder;
                // retryPageLoad is set by showRetry; when it is true the footer shows the error
                // layout with the last message, or "Unable to Load" if none was ever given.
                if (retryPageLoad) {
                    loadingVH.mErrorLayout.setVisibility(View.VISIBLE);
                    loadingVH.mProgressBar.setVisibility(View.GONE);

                    loadingVH.mErrorTxt.setText(
                            errorMsg != null ?
                                    errorMsg :
                                    "Unable to Load");

                } else {
                    loadingVH.mErrorLayout.setVisibility(View.GONE);
                    loadingVH.mProgressBar.setVisibility(View.VISIBLE);
                }
                break;
            case ITEM:
                final VideoViewHolder videoHolder = (VideoViewHolder) holder;
                final Item model = videoList.get(position);

                Glide.with(mContext).load(model.getSnippet().getThumbnails().getMedium().getUrl())
                        .apply(new RequestOptions().placeholder(R.drawable.loading))
                        .into(videoHolder.getVideoImage());

                String videoTitle = model.getSnippet().getTitle();
                // Titles are cut at the first "|", so "Song Name | Channel" shows as "Song Name".
                if (videoTitle.contains("|"))
                    videoTitle =  videoTitle.substring(0,videoTitle.indexOf("|")).trim();

                videoHolder.getVideoName().setText(videoTitle);

                // nextInt(n) returns 0 to n-1, so cat2 rows show likes from 500 to 1000 and shares
                // from 300 to 600, while other rows show likes from 0 to 599 and shares from 0 to
                // 299. New numbers are drawn on every bind, so a row scrolled back into view shows
                // different counts.
                if (category.equals(mContext.getResources().getString(R.string.cat2))) {
                    videoHolder.getVideoLike().setText(""+(new Random().nextInt(501)+500));
                    videoHolder.getVideoShare().setText(""+(new Random().nextInt(301)+300));
                }else {
                    videoHolder.getVideoLike().setText(""+(new Random().nextInt(600)));
                    videoHolder.getVideoShare().setText(""+(new Random().nextInt(300)));
                }

                if (model.getFavourite()) {
                    videoHolder.getLikeImage().setImageResource(R.drawable.like_red);
                } else {
                    videoHolder.getLikeImage().setImageResource(R.drawable.like_border);
                }

                // Listeners are set again on every bind, so a recycled holder always acts on the
                // item now bound to it.
                videoHolder.getLikeImage().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        handleFavourite(model,videoHolder);
                    }
                });

                videoHolder.getShareImage().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // shareItem and videoFile are adapter fields, so each share tap overwrites
                        // what the previous tap stored.
                        shareItem = model;
                        String videoTitle = shareItem.getSnippet().getTitle();
                        if (videoTitle.contains("|"))
                            videoTitle =  videoTitle.substring(0,videoTitle.indexOf("|")).trim();

                        // The file name follows the title rule with "#" and "/" removed. For
                        // example, "My #Status | X" becomes Ext_dir/My Status.mp4. Finding a
                        // downloaded video depends on this exact rule.
                        if(videoTitle.contains("#"))
                            videoTitle = videoTitle.replace("#", "");
                        videoTitle = videoTitle.replace("/", "");

                        videoFile = new File( Constants.Ext_dir + "/" + videoTitle + ".mp4");

                        // Three outcomes: a file that exists and is in
                        // ProgressDownloader.downloadedList is shared; a missing file starts a new
                        // ProgressDownloader for the item; a file that exists but is not in the
                        // list only shows the notify1 toast.
                        if(videoFile.exists() && ProgressDownloader.downloadedList.contains(videoFile)) {

                            Intent shareIntent = new Intent();
                            shareIntent.setAction(Intent.ACTION_SEND);
                            shareIntent.setType("video/*");
                            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(videoFile));
                            shareIntent.putExtra(Intent.EXTRA_SUBJECT, mContext.getResources().getString(R.string.app_name));

                            // The text sent with the video carries a store-listing link built from
                            // this app's package name.
                            String shareMessage= "\nLet me recommend you this application\n";
                            shareMessage = shareMessage + "https://play.google.com/store/apps/details?id=" + mContext.getPackageName() + "\n";
                            shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                            mContext.startActivity(Intent.createChooser(shareIntent, mContext.getResources().getString(R.string.share)));
                        }
                        else if (!videoFile.exists()) {
                            ProgressDownloader downloader = new ProgressDownloader(mContext);
                            downloader.setItem(shareItem);
                        }
                        else {
                            Toast.makeText(mContext, mContext.getResources().getString(R.string.notify1), Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                videoHolder.getVideoCard().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Same hand-off as the category list: the item goes as JSON under
                        // "VIDEO_MODEL" for VideoActivity to parse.
                        String data = (new Gson()).toJson(model);

                        Intent i = new Intent(mContext, VideoActivity.class);
                        i.putExtra("VIDEO_MODEL",data);
                        mContext.startActivity(i);
                    }
                });
        }

    }

    /**
     * videoFile and shareItem hold the target of the most recent share tap.
     */
    File file, videoFile;
    Item shareItem;

    /**
     * Toggles the item's favourite flag and rewrites the whole stored "FAVList". Adding starts
     * from an empty list if nothing is stored and appends the item only if no entry has the same
     * videoId. The flag is set to true before the append, so the stored item carries favourite
     * true. Removing deletes the entries whose videoId matches. Both branches save the list and
     * then swap the heart icon to match.
     */
    public void handleFavourite(Item model, VideoViewHolder videoHolder) {

        if(!model.getFavourite()) {
            Boolean isExist = false;
            List<Item> favouriteUserList = manager.getList("FAVList");
            model.setFavourite(true);
            if (favouriteUserList==null) {
                favouriteUserList = new ArrayList<>();
            }
            for (int i = 0; i < favouriteUserList.size(); i++) {
                Item item = favouriteUserList.get(i);
                if (item.getId().getVideoId().equals(model.getId().getVideoId())) {
                    isExist = true;
                }
            }

            if (!isExist)
                favouriteUserList.add(model);

            manager.setList("FAVList", favouriteUserList);
            videoHolder.getLikeImage().setImageResource(R.drawable.like_red);
        } else {
            List<Item> favouriteUserList = manager.getList("FAVList");
            model.setFavourite(false);
            for (int i = 0; i < favouriteUserList.size(); i++) {
                Item item = favouriteUserList.get(i);
                if (item.getId().getVideoId().equals(model.getId().getVideoId())) {
                    favouriteUserList.remove(i);
                }
            }

            manager.setList("FAVList", favouriteUserList);
            videoHolder.getLikeImage().setImageResource(R.drawable.like_border);
        }
    }

    @Override
    public int getItemCount() {
        // Counts every entry, including EMPTY items and the footer placeholder while it is
        // present.
        return videoList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The itemType check comes first, so the footer only renders as LOADING when the last
        // item's itemType is not 0.
        if (videoList.get(position).getItemType() == 0) {
            return EMPTY;
        } else {
            // Only the last position can be the footer, and only while isLoadingAdded is true.
            return (position == videoList.size() - 1 && isLoadingAdded) ? LOADING : ITEM;
        }
    }

    /*
    Helpers
    _________________________________________________________________________________________________
     */

    public boolean isEmpty() {
        return  getItemCount() == 0;
    }

    private boolean isLoadingAdded = false;

    /**
     * The flag is set before the insert, so the bind that notifyItemInserted triggers already sees
     * the new last position as LOADING.
     */
    public void addLoadingFooter() {
        isLoadingAdded = true;
        add(new Item());
    }

    /**
     * Clears the flag and removes the last entry. It must only be called on a non-empty list,
     * because getItem(-1) on an empty ArrayList throws IndexOutOfBoundsException.
     */
    public void removeLoadingFooter() {
        isLoadingAdded = false;

        int position = videoList.size() - 1;
        Item model = getItem(position);

        if (model != null) {
            videoList.remove(position);
            notifyItemRemoved(position);
        }
    }

    private Item getItem(int position) {
        return videoList.get(position);
    }

    /**
     * Each video is appended with its own insert notification, so adding n videos sends n
     * notifications.
     */
    public void addAllVideos(ArrayList<Item> videos) {
        for (Item model : videos) {
            add(model);
        }
    }

    private void add(Item model) {
        videoList.add(model);
        notifyItemInserted(videoList.size() - 1);
    }

    /**
     * Resets the footer flag and then removes entries from the front one at a time, each with its
     * own removal notification.
     */
    private void clear() {
        isLoadingAdded = false;
        while (getItemCount() > 0) {
            remove(getItem(0));
        }
    }

    private void remove(Item item) {
        // indexOf matches with equals and returns the first match; an item not in the list gives
        // -1, and remove(-1) throws.
        int itemPosition = videoList.indexOf(item);
        videoList.remove(itemPosition);
        notifyItemRemoved(itemPosition);
    }

    private boolean retryPageLoad = false;
    private String errorMsg;
    private Runnable retryCallback;

    /**
     * Sets what the footer's retry runs: a new request for the page that failed to load.
     */
    public void setRetryCallback(Runnable retryCallback) {
        this.retryCallback = retryCallback;
    }

    /**
     * Refreshes the last position, which is the footer while one is added. A null message keeps
     * the previous errorMsg.
     */
    public void showRetry(boolean show, @Nullable String errorMsg) {
        retryPageLoad = show;
        notifyItemChanged(videoList.size() - 1);

        if (errorMsg != null) this.errorMsg = errorMsg;
    }

    /**
     * EMPTY rows only show their inflated layout and need no fields.
     */
    private class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(View view) {
            super(view);
        }
    }
    /*
   View Holders
   _________________________________________________________________________________________________
    */

    /**
     * Main list's content ViewHolder
     */
    public class VideoViewHolder extends RecyclerView.ViewHolder {

        ImageView videoImage;
        ImageView likeImage;
        ImageView shareImage;
        TextView videoName;
        TextView videoShare;
        TextView videoLike;
        CardView videoCard;
        ProgressBar mProgressBar;


        /**
         * Finds the row's views once; onBindViewHolder reaches them through the getters below.
         */
        public VideoViewHolder(View itemView) {
            super(itemView);
            videoImage = itemView.findViewById(R.id.video_image);
            likeImage = itemView.findViewById(R.id.like_iv);
            shareImage = itemView.findViewById(R.id.share_iv);
            videoName = itemView.findViewById(R.id.video_name);
            videoShare = itemView.findViewById(R.id.share_tv);
            videoLike = itemView.findViewById(R.id.like_tv);
            videoCard = itemView.findViewById(R.id.video_card);
        }

        public CardView getVideoCard() {
            return videoCard;
        }

        public TextView getVideoLike() {
            return videoLike;
        }

        public ImageView getVideoImage() {
            return videoImage;
        }

        public ImageView getLikeImage() {
            return likeImage;
        }

        public ImageView getShareImage() {
            return shareImage;
        }

        public TextView getVideoName() {
            return videoName;
        }

        public TextView getVideoShare() {
            return videoShare;
        }
    }

    /**
     * ViewHolder for Progress bar
     */
    protected class LoadingVH extends RecyclerView.ViewHolder implements View.OnClickListener{
        private ProgressBar mProgressBar;
        private ImageButton mRetryBtn;
        private TextView mErrorTxt;
        private LinearLayout mErrorLayout;

        /**
         * The retry button and the whole error layout share one click handler, so a tap on either
         * retries.
         */
        public LoadingVH(View itemView) {
            super(itemView);

            mProgressBar = itemView.findViewById(R.id.loadmore_progress);
            mRetryBtn = itemView.findViewById(R.id.loadmore_retry);
            mErrorTxt = itemView.findViewById(R.id.loadmore_errortxt);
            mErrorLayout = itemView.findViewById(R.id.loadmore_errorlayout);



            mRetryBtn.setOnClickListener(this);
            mErrorLayout.setOnClickListener(this);
        }


        @Override
        public void onClick(View v) {
            // Both ids fall through to the same branch. setRetryCallback must have been called
            // before the error can be tapped, otherwise the run call meets a null callback.
            switch (v.getId()){
                case R.id.loadmore_retry:
                case R.id.loadmore_errorlayout:

                    // Returns the footer to its progress state and asks for the page again.
                    showRetry(false,null);
                    retryCallback.run();

                    break;
            }
        }
    }

}
