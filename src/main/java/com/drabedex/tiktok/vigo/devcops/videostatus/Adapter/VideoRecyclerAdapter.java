/*
 * Binds a list of saved videos to rows. Each row shows a Glide thumbnail loaded from the file, the
 * file name and a checkbox, and selection is tracked through the checked flag of each FileModel in
 * that list. One shared field, checkBoxVisibility, puts every row in or out of selection mode at
 * once. A long press turns selection mode on and checks that row; after that, taps toggle
 * checkboxes instead of opening FullScreenActivity. Most selection methods replace list entries
 * with fresh FileModel objects that carry the path, name and flag, then rebind every row with
 * notifyDataSetChanged. deleteFiles reads the same flags and, after a confirmation dialog, removes
 * the checked files from disk and from the list.
 */
package com.drabedex.tiktok.vigo.devcops.videostatus.Adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.drabedex.tiktok.vigo.devcops.videostatus.FullScreenActivity;
import com.drabedex.tiktok.vigo.devcops.videostatus.Model.FileModel;
import com.drabedex.tiktok.vigo.devcops.videostatus.R;
import com.drabedex.tiktok.vigo.devcops.videostatus.Utils.Constants;

import java.io.File;
import java.util.ArrayList;

public class VideoRecyclerAdapter extends RecyclerView.Adapter<VideoRecyclerAdapter.VideosViewHolder> {

    /**
     * Static, so every adapter instance shares it; a tap outside selection mode sets it to the
     * opened row's path just before FullScreenActivity starts.
     */
    public static String videoUri;
    public interface onItemLongClickListener {
        /**
         * Receives the position of a long-pressed row, called after that row has already been
         * checked and selection mode turned on.
         */
        void onItemLongClick(int position);
    }

    public void setOnItemLongClickListener(onItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    /**
     * Applied to every row's checkbox on each bind; VISIBLE means selection mode, which also
     * decides whether the checked-change listener is attached and what a tap does.
     */
    int checkBoxVisibility = View.GONE;
    boolean isAllSelected;
    int selectedImageCount;

    ArrayList<FileModel> fileModelArrayList;
    onItemLongClickListener onItemLongClickListener;
    private Context context;
    int activity_type;

    private ClickListener clickListener;

    /**
     * Leaves the list null, so getItemCount reports zero rows until a list is supplied.
     */
    public VideoRecyclerAdapter(Context context) {
        this.context = context;
    }

    public VideoRecyclerAdapter(Context context, ArrayList<FileModel> fileModelArrayList, int TYPE) {
        this.context = context;
        this.activity_type = TYPE;
        this.fileModelArrayList = fileModelArrayList;
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public VideosViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.saved_video_item, parent, false);
        return new VideosViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final VideosViewHolder holder, final int position) {
        // The context is cast to Activity to read the display size, so this adapter must be built
        // with an Activity context or binding throws ClassCastException.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        final int heightPixels = displaymetrics.heightPixels;
        final int widthPixels = displaymetrics.widthPixels;

        FileModel fileModel = fileModelArrayList.get(position);

        String imageFilePath = fileModel.getVideoFilePath();
        Boolean isImageFileChecked = fileModel.getVideoChecked();

        // A null path skips all of the binding below, thumbnail, checkbox, name and listeners
        // alike.
        if (imageFilePath != null) {
            Glide
                    .with(context)
                    .load(new File(imageFilePath)).into(holder.img);

            //-----------Checkbox code block
            holder.checkBox.setVisibility(checkBoxVisibility);
            // The checked flag is a Boolean, so a null value throws here when it is unboxed. The
            // listener of the row this holder showed before is dropped and the new one is attached
            // below, so this bind fires neither.
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setChecked(isImageFileChecked);
            holder.checkBox.setTag(imageFilePath);
            holder.nameView.setText(fileModel.getVideoFileName());

            // setVisible runs before the callback, so selection mode and this row's check are
            // applied even when no long-click listener was set; in that case the call on the null
            // field throws, and the exception is caught and logged with an empty message.
            holder.img.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    try {
                                    setVisible(position, View.VISIBLE);
                                    onItemLongClickListener.onItemLongClick(position);
                    } catch (Exception e) {
                        Log.e("Exception", "");
                    }
                    // Returning true consumes the long press, so the click listener below does not
                    // also fire for it.
                    return true;
                }
            });

            // Outside selection mode no listener is attached, so checkbox changes there are not
            // written back to the list; the box is hidden then anyway.
            if (checkBoxVisibility == View.VISIBLE) {

                holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // This replaces the row's model with a new one that holds the path, the
                        // file name and the checked flag.
                        FileModel fileModel = new FileModel();
                        fileModel.setVideoFilePath(fileModelArrayList.get(position).getVideoFilePath());
                        fileModel.setVideoFileName(fileModelArrayList.get(position).getVideoFileName());
                        // Both branches store isChecked; the list is updated without a notify
                        // because the checkbox on screen already shows the new state.
                        if (isChecked) {
                            fileModel.setVideoChecked(true);
                            fileModelArrayList.set(position, fileModel);

                        } else {
                            fileModel.setVideoChecked(false);
                            fileModelArrayList.set(position, fileModel);
                        }
                    }
                });
            }
            // In selection mode a tap flips the checkbox, which runs the listener above and so
            // records the change in the list; otherwise it opens the video full screen.
            holder.img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (checkBoxVisibility == View.VISIBLE) {
                        if (holder.checkBox.isChecked()) {
                            holder.checkBox.setChecked(false);
                        } else {
                            holder.checkBox.setChecked(true);
                        }
                    } else {
                        //open full screen view
                        Intent i = new Intent(context, FullScreenActivity.class);
                        // The extras carry the file path under VIDEO_URL and the fixed string
                        // Downloads under TYPE.
                        i.putExtra("VIDEO_URL", fileModelArrayList.get(position).getVideoFilePath());
                        i.putExtra("TYPE", "Downloads");
                        videoUri = fileModelArrayList.get(position).getVideoFilePath();
                        context.startActivity(i);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list, as after the one-argument constructor, counts as empty.
        return fileModelArrayList != null ? fileModelArrayList.size() : 0;
    }

    /**
     * Rebinds every row, for callers that changed the list or its flags from outside.
     */
    public void refreshadapter() {
        notifyDataSetChanged();
    }

    /**
     * Holds the thumbnail, name and checkbox views of one saved_video_item row, looked up once
     * when the row is created.
     */
    public class VideosViewHolder extends RecyclerView.ViewHolder {

        ImageView img;
        TextView nameView;

        // ------------------Checkbox block
        CheckBox checkBox;

        public VideosViewHolder(View itemView) {
            super(itemView);

            img = itemView.findViewById(R.id.video_image);

            //-----------------Checkbox
            checkBox = itemView.findViewById(R.id.checkbox);
            nameView = itemView.findViewById(R.id.video_name);

        }

    }

    public interface ClickListener {
        void itemClicked(View view, int position);
    }


    /**
     * Unlike the other selection methods, this clears the flag on the existing FileModel objects
     * in place rather than replacing them, then leaves selection mode and zeroes the counters.
     */
    public void resetAdapter() {
        for (FileModel fileModel : fileModelArrayList) {
            fileModel.isVideoChecked = false;
        }
        isAllSelected = false;
        checkBoxVisibility = View.GONE;
        selectedImageCount = 0;
        notifyDataSetChanged();
    }

    /**
     * Checks every row without touching checkBoxVisibility, so the boxes only show if selection
     * mode is already on.
     */
    public void setAsAllSelected() {
        for (int j = 0; j < fileModelArrayList.size(); j++) {
            FileModel fileModel = new FileModel();
            fileModel.setVideoFilePath(fileModelArrayList.get(j).getVideoFilePath());
            fileModel.setVideoFileName(fileModelArrayList.get(j).getVideoFileName());
            fileModel.setVideoChecked(true);
            fileModelArrayList.set(j, fileModel);
        }
        notifyDataSetChanged();
    }

    /**
     * The position must be within the list. Whatever visibility is passed becomes the shared mode,
     * and the row at that position is checked even when the value passed is GONE.
     */
    public void setVisible(int position, int visible) {
        checkBoxVisibility = visible;
        FileModel fileModel = new FileModel();
        fileModel.setVideoFilePath(fileModelArrayList.get(position).getVideoFilePath());
        fileModel.setVideoFileName(fileModelArrayList.get(position).getVideoFileName());
        fileModel.setVideoChecked(true);
        fileModelArrayList.set(position, fileModel);
        notifyDataSetChanged();
    }

    /**
     * Acts as a toggle: if every row is checked, all are unchecked; otherwise all are checked.
     * With 3 of 5 checked, all 5 become checked; with 5 of 5, all become unchecked. An empty list
     * gives a count of 0 equal to its size of 0, so the uncheck loop runs zero times.
     */
    public void selectAllImages() {
        //count for selected images
        int checkBoxStatuscount = 0;
        for (int i = 0; i < fileModelArrayList.size(); i++) {
            Boolean checkBoxStatus = fileModelArrayList.get(i).getVideoChecked();
            if (checkBoxStatus) {
                checkBoxStatuscount++;
            }
        }

        if (checkBoxStatuscount == fileModelArrayList.size()) {
            for (int i = 0; i < fileModelArrayList.size(); i++) {
                FileModel fileModel = new FileModel();
                fileModel.setVideoFilePath(fileModelArrayList.get(i).getVideoFilePath());
                fileModel.setVideoFileName(fileModelArrayList.get(i).getVideoFileName());
                fileModel.setVideoChecked(false);
                fileModelArrayList.set(i, fileModel);
            }
        } else {
            for (int i = 0; i < fileModelArrayList.size(); i++) {
                FileModel fileModel = new FileModel();
                fileModel.setVideoFilePath(fileModelArrayList.get(i).getVideoFilePath());
                fileModel.setVideoFileName(fileModelArrayList.get(i).getVideoFileName());
                fileModel.setVideoChecked(true);
                fileModelArrayList.set(i, fileModel);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * The count shown in the dialog is taken before it opens. Ok deletes the files of the checked
     * rows and drops them from the list; a row whose file cannot be deleted stays.
     */
    public void deleteFiles() {
        int checkBoxStatuscount = 0;
        for (int i = 0; i < fileModelArrayList.size(); i++) {
            Boolean checkBoxStatus = fileModelArrayList.get(i).getVideoChecked();
            if (checkBoxStatus) {
                checkBoxStatuscount++;
            }
        }
        new AlertDialog.Builder(context)
                .setTitle(Constants.confirm)
                .setMessage("Are you sure to delete " + checkBoxStatuscount + " Videos ?")
                .setCancelable(true)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // After a removal the next row shifts into index i, so i is stepped back
                        // to examine it. With rows A and B both checked: at i=0 A is deleted and
                        // removed, i becomes -1, the loop increments it to 0, and B, now at 0, is
                        // deleted too.
                        for (int i = 0; i < fileModelArrayList.size(); i++) {
                            String imageFilePath = fileModelArrayList.get(i).getVideoFilePath();
                            Boolean checkBoxStatus = fileModelArrayList.get(i).getVideoChecked();
                            if (checkBoxStatus) {
                                File deleteFile = new File(imageFilePath);
                                if (deleteFile.delete()) {
                                    fileModelArrayList.remove(i);
                                    i--;
                                }
                            }
                        }

                        // One rebind after the loop covers every removal.
                        notifyDataSetChanged();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel leaves every checked flag and file as it was.
                        dialog.dismiss();
                    }
                })
                .show();

    }

    /**
     * Unchecks every row, keeping the file names, and leaves selection mode.
     */
    public void hideAllCheckbox() {
        // Unlike resetAdapter, this replaces each model and leaves isAllSelected and
        // selectedImageCount unchanged.
        checkBoxVisibility = View.GONE;
        for (int i = 0; i < fileModelArrayList.size(); i++) {
            FileModel fileModel = new FileModel();
            fileModel.setVideoFilePath(fileModelArrayList.get(i).getVideoFilePath());
            fileModel.setVideoFileName(fileModelArrayList.get(i).getVideoFileName());
            fileModel.setVideoChecked(false);
            fileModelArrayList.set(i, fileModel);
        }
        notifyDataSetChanged();
    }

}
