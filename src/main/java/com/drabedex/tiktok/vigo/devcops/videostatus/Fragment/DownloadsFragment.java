/*
 * Lists the .mp4 files in Constants.Ext_dir in a RecyclerView and lets the user select some of
 * them to share or delete through the bottom app bar of the hosting MainActivity. setRv rebuilds
 * videoFiles through fetchImageLocationAndName and installs a new VideoRecyclerAdapter over that
 * list. The menu actions read the check flags that the adapter sets on those same FileModel
 * objects. A long click enters selection mode, which sets isImageSelecting and swaps the bar and
 * menu; invisible or setRv leaves it. The menu field comes from onCreateOptionsMenu and must be
 * set before the long click, invisible or delete touch it.
 */
package com.drabedex.tiktok.vigo.devcops.videostatus.Fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.bottomappbar.BottomAppBar;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.drabedex.tiktok.vigo.devcops.videostatus.Adapter.VideoRecyclerAdapter;
import com.drabedex.tiktok.vigo.devcops.videostatus.Dialog.HalfScreenDialog;
import com.drabedex.tiktok.vigo.devcops.videostatus.MainActivity;
import com.drabedex.tiktok.vigo.devcops.videostatus.Model.FileModel;
import com.drabedex.tiktok.vigo.devcops.videostatus.R;
import com.drabedex.tiktok.vigo.devcops.videostatus.Utils.Constants;

import java.io.File;
import java.util.ArrayList;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

public class DownloadsFragment extends Fragment {

    public static final String TYPE = "Downloads";
    private static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 10;
    /**
     * The folder that fetchImageLocationAndName scans.
     */
    private File imageRoot = new File(Constants.Ext_dir);

    private MainActivity activity;

    private Context mContext;
    public RecyclerView mRecyclerView;
    private VideoRecyclerAdapter adapter;
    private HalfScreenDialog alertDialogOb;
    private LinearLayout pageErrorLL;
    private RelativeLayout parent;
    private Menu menu;

    private Button retryBtn;

    /**
     * True from a long click until invisible or setRv runs; onResume reads it to decide whether to
     * rescan.
     */
    boolean isImageSelecting = false;
    private File file;
    private File[] listFile;
    private ArrayList<FileModel> videoFiles;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_downloads, null, true);
        setHasOptionsMenu(true);
        mContext = getContext();
        // The cast requires this fragment to be hosted by MainActivity, whose bar, button and nav
        // views it changes.
        activity = (MainActivity) getActivity();
        activity.appbar_nameTv.setText(getResources().getString(R.string.cat4));
        activity.actionButton.setImageDrawable(mContext.getResources().getDrawable(R.drawable.home));

        mRecyclerView = view.findViewById(R.id.downloads_rv);
        pageErrorLL = view.findViewById(R.id.page_error);
        retryBtn = view.findViewById(R.id.button_try_again);
        parent = view.findViewById(R.id.parent);

        SharedPreferences sharedPreferences = mContext.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE);
        // Defaults to 1 when nothing is stored, so the notice dialog appears only when the stored
        // value is 2 or 3.
        int launchnumber = sharedPreferences.getInt("isFirstRun", 1);
        if (launchnumber == 2 || launchnumber == 3) {
            HalfScreenDialog dialog = new HalfScreenDialog(mContext);
            dialog.setHeadText("Notification!");
            dialog.setSubText(mContext.getResources().getString(R.string.press));
            dialog.show();
        }

        setRv();

        retryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setRv();
            }
        });

        activity.actionButton.setTag(getResources().getString(R.string.cat4));
        // Replaces any listener already on the shared bottom bar, so this fragment handles the
        // bar's items while it is shown.
        activity.bottomAppBar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_select_all:
                        adapter.selectAllImages();
                        return true;

                    case R.id.action_delete:
                        deleteFiles();
                        return true;

                    case R.id.action_close:
                        invisible();
                        return true;

                    case R.id.action_share:
                        ArrayList<Uri> imageUriArray = new ArrayList<>();
                        for (int j = 0; j < videoFiles.size(); j++) {
                            if (videoFiles.get(j).getVideoChecked()) {
                                imageUriArray.add(Uri.fromFile(new File(videoFiles.get(j).getVideoFilePath())));
                            }
                        }
                        Intent shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                        shareIntent.setType("video/*");
                        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUriArray);
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                        String app_url = "\nLet me recommend you this application\n";
                        app_url += "https://play.google.com/store/apps/details?id=" + getContext().getPackageName() + "\n";
                        shareIntent.putExtra(Intent.EXTRA_TEXT, app_url);

                        startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share)));
                        return true;
                    case R.id.action_share_this_app:
                        shareThisApp();
                        return true;

                    case R.id.action_rate_us:
                        try {
                            Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getContext().getPackageName()));
                            startActivity(rateIntent);
                        } catch (ActivityNotFoundException e) {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://play.google.com/store/apps/details?id=" + getContext().getPackageName())));

                        }
                        return true;
                    default:
                        return false;
                }
            }
        });

        // setRv has already run and fetchImageLocationAndName always assigns a new list, so
        // videoFiles is non-null at this point, even when it is empty.
        if (videoFiles != null) {
            // Shows the hold-to-select hint on the video_image view each time the view is created.
            new MaterialTapTargetPrompt.Builder(activity)
                    .setTarget(R.id.video_image)
                    .setPrimaryText("Hold The Image For a While")
                    .setSecondaryText("Hold Image For a while and get more creative Options.")
                    .setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener() {
                        @Override
                        public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {
                        }
                    }).show();
        }


        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A selection, such as one being shared, outlives the return to this screen.
        if (!isImageSelecting) {
            setRv();
        }
    }

    /**
     * Rescans the folder and replaces the adapter, clearing selection mode. It runs on create, on
     * retry and on every resume outside selection mode, so files added or removed elsewhere
     * appear here.
     */
    private void setRv() {
        // Any selection mode is cleared here because the adapter, and with it every check flag, is
        // replaced below.
        isImageSelecting = false;
        fetchImageLocationAndName();
        // An empty folder, or one that could not be read, shows the page_error layout and hides
        // the list.
        if (videoFiles != null && videoFiles.size() > 0) {
            Snackbar.make(parent, mContext.getResources().getString(R.string.press), Snackbar.LENGTH_SHORT).show();
            pageErrorLL.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
            mRecyclerView.setHasFixedSize(true);
            this.adapter = new VideoRecyclerAdapter(getContext(), videoFiles, 103);
            mRecyclerView.setAdapter(this.adapter);
            //Interface link to adpter class
            adapter.setOnItemLongClickListener(new VideoRecyclerAdapter.onItemLongClickListener() {
                @Override
                public void onItemLongClick(int index) {
                    // Selection mode hides the nav layout, moves the FAB to the end, loads the
                    // selection menu and turns the FAB into a back button that calls invisible.
                    activity.navLayout.setVisibility(View.GONE);
                    activity.bottomAppBar.setFabAlignmentMode(BottomAppBar.FAB_ALIGNMENT_MODE_END);
                    activity.bottomAppBar.replaceMenu(R.menu.menu_saved_video_fragment);
                    activity.actionButton.setImageDrawable(getResources().getDrawable(R.drawable.reply));
                    activity.actionButton.setClickable(true);
                    activity.actionButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DownloadsFragment.this.invisible();
                        }
                    });
                    isImageSelecting = true;
                    // Uses the menu stored by onCreateOptionsMenu, so that method must have run
                    // before the first long click.
                    menu.setGroupVisible(R.id.menuGroup1, true);
                    menu.setGroupVisible(R.id.menuGroup2, false);

                }
            });

        } else {
            pageErrorLL.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);

        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_saved_video_fragment, menu);
        this.menu = menu;
        if (isImageSelecting) {
            activity.navLayout.setVisibility(View.GONE);
            menu.setGroupVisible(R.id.menuGroup1, true);
            menu.setGroupVisible(R.id.menuGroup2, false);
        } else {
            activity.navLayout.setVisibility(View.VISIBLE);
            menu.setGroupVisible(R.id.menuGroup1, false);
            menu.setGroupVisible(R.id.menuGroup2, false);
        }

    }

    /**
     * Rebuilds videoFiles from scratch on every call. When storage is not mounted, file keeps its
     * earlier value, which is null before the first successful call, so the list comes back empty.
     */
    public void fetchImageLocationAndName() {

        // Check whether external storage is mounted.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

            Toast.makeText(getContext(), "Error! No SDCARD Found!", Toast.LENGTH_LONG).show();

        } else {
            file = new File(imageRoot + File.separator);
            Log.e("file location", file.toString());
        }

        videoFiles = new ArrayList<>();
        if (file != null && file.isDirectory()) {
            listFile = file.listFiles();
            if (listFile != null) {
                for (int i = 0; i < listFile.length; i++) {
                    String filepath = listFile[i].getAbsolutePath();
                    String fileName = listFile[i].getName();
                    // Matches ".mp4" anywhere in the path, so a name such as "clip.mp4.part" is
                    // listed too.
                    if (filepath.contains(".mp4")) {
                        FileModel fileModel = new FileModel();
                        fileModel.setVideoFilePath(filepath);
                        fileModel.setVideoChecked(false);
                        fileModel.setVideoFileName(fileName);
                        videoFiles.add(fileModel);
                    }
                }
            }
        }
    }

    /**
     * Leaves selection mode: restores the nav layout, the centred FAB and its icon, hides both
     * menu groups and the adapter's checkboxes.
     */
    private void invisible() {
        activity.navLayout.setVisibility(View.VISIBLE);
        activity.bottomAppBar.setFabAlignmentMode(BottomAppBar.FAB_ALIGNMENT_MODE_CENTER);
        activity.actionButton.setImageDrawable(mContext.getResources().getDrawable(R.drawable.compass));
        menu.setGroupVisible(R.id.menuGroup1, false);
        menu.setGroupVisible(R.id.menuGroup2, false);
        adapter.hideAllCheckbox();
        isImageSelecting = false;

    }


    /**
     * Shares a text message with the store link through a chooser.
     */
    public void shareThisApp() {
        final Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
        String app_url = "\nLet me recommend you this application\n";
        app_url += "https://play.google.com/store/apps/details?id=" + getContext().getPackageName() + "\n";
        i.putExtra(Intent.EXTRA_TEXT, app_url);
        startActivity(Intent.createChooser(i, getResources().getString(R.string.share_chooser_text)));
    }

    public void deleteFiles() {

        // The count is taken when the dialog opens, for the confirmation text and the result.
        int checkBoxStatuscount = 0;
        // Counts the checked items to fill in the confirmation text and to compare with the number
        // actually deleted.
        for (int j = 0; j < videoFiles.size(); j++) {
            if (videoFiles.get(j).getVideoChecked()) {
                checkBoxStatuscount++;
            }
        }

        final int selected = checkBoxStatuscount;
        alertDialogOb = new HalfScreenDialog(mContext);
        alertDialogOb.setHeadText(Constants.confirm);
        alertDialogOb.setSubText("Are you sure to delete " + checkBoxStatuscount + " Videos ?");
        alertDialogOb.setCancelable(true);
        alertDialogOb.ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int deleted = 0;
                // Removing item i shifts the rest down, so i-- makes the next pass look at the
                // element that moved into i. For example, with A and B checked, A is removed at 0
                // and B, now at 0, is checked next.
                for (int i = 0; i < videoFiles.size(); i++) {
                    String imageFilePath = videoFiles.get(i).getVideoFilePath();
                    if (videoFiles.get(i).getVideoChecked()) {
                        File deleteFile = new File(imageFilePath);
                        Log.e("file  no ", "" + (i + 1) + " is deleting ");
                        // A failed delete leaves the item in the list and out of the deleted
                        // count.
                        if (deleteFile.delete()) {
                            videoFiles.remove(i);
                            menu.setGroupVisible(R.id.menuGroup1, false);
                            menu.setGroupVisible(R.id.menuGroup2, false);
                            adapter.notifyItemRemoved(i);
                            i--;
                            deleted++;
                        }
                    }
                }
                isImageSelecting = false;
                // Rescans the folder and replaces the adapter, so the list matches the disk even
                // if some deletes failed.
                setRv();
                // For example, 3 selected and 2 deleted shows "Deleted 2 of 3 Videos", and 0
                // selected shows "Deleted 0 of 0 Videos".
                Toast.makeText(getContext(), deleted > 0 && deleted == selected ? "Successfully deleted"
                        : "Deleted " + deleted + " of " + selected + " Videos", Toast.LENGTH_SHORT).show();
                alertDialogOb.dismiss();
            }
        });
        alertDialogOb.show();
        // The gravity is set after show, when the dialog's window is available.
        alertDialogOb.getWindow().setGravity(Gravity.CENTER);


    }
}
