/*
 * Shows one video received as JSON in the VIDEO_MODEL extra and lets the user play, favourite,
 * download and share it. onCreate parses the Item and fills the title, date, description and
 * thumbnail. It marks the like button when the video id is already in the FAVList list kept by
 * PrefManager. The handlers are wired only when parsing gave a non-null item. Downloading goes
 * through requestPermission, which hands the item to ProgressDownloader at once when both storage
 * permissions are held, and otherwise asks for them and continues in onRequestPermissionsResult.
 * Sharing looks for the saved file under a name derived from the title, and takes the download
 * path when that file is missing.
 */
package com.drabedex.tiktok.vigo.devcops.videostatus;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.drabedex.tiktok.vigo.devcops.videostatus.Downloader.ProgressDownloader;
import com.drabedex.tiktok.vigo.devcops.videostatus.Model.Item;
import com.drabedex.tiktok.vigo.devcops.videostatus.Utils.Constants;
import com.drabedex.tiktok.vigo.devcops.videostatus.Utils.PrefManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoActivity extends AppCompatActivity {

    /**
     * Parsed from the intent extra. Gson returns null for a missing extra, which leaves the views
     * empty and sets no click handlers.
     */
    Item itemModel;
    PrefManager manager;
    ProgressDownloader downloader;
    TextView videoNameTv, videoUserTv;
    TextView videoDescTv;
    ImageView videoImage, videolikeIv, videodownloadIv, videoshareIv, backIv, searchIv;
    TextView appBarTv;
    CardView shareCv, likeCv, downloadCv;
    ImageView playIv;


    /**
     * Set by the share handler to the expected download path; only that handler reads it.
     */
    private File videoFile;

    /**
     * Request code that onRequestPermissionsResult matches to resume the download.
     */
    private static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);

        initView();
        String data = getIntent().getStringExtra("VIDEO_MODEL");
        itemModel = new Gson().fromJson(data, Item.class);
        downloader = new ProgressDownloader(this);
        manager = new PrefManager(this);

        if (itemModel != null) {
            String title = itemModel.getSnippet().getTitle();
            // Keeps the text before the first '|', so "Song Name | Channel" shows as "Song Name".
            if (title.contains("|")) {
                title = title.substring(0, title.indexOf("|")).trim();
            }
            videoNameTv.setText(title);

            String date = itemModel.getSnippet().getPublishedAt();
            // Turns 'T' into ':' and cuts at the first '.', dropping the fractional seconds and
            // zone suffix. With no '.', the trailing 'Z' stays, as the list rows show it.
            if (date.contains("T") || date.contains("Z")) {
                date = date.replace("T", ":");
                if (date.indexOf(".") >= 0) {
                    date = date.substring(0, date.indexOf("."));
                }
            }
            videoUserTv.setText(date);

            // Text from the first '#' onward is dropped, so "Nice track #music" shows "Nice track
            // ". Only descriptions without '#' get the fixed channel name swapped for another
            // label.
            String desc = itemModel.getSnippet().getDescription();
            if (desc.contains("#")) {
                desc = desc.substring(0, desc.indexOf("#"));
                videoDescTv.setText(desc);
            } else {
                desc = desc.replace("SampleChannel", "Music Club");
                videoDescTv.setText(desc);
            }

            // Loads the high-resolution thumbnail and shows the loading drawable until it arrives.
            Glide.with(this).load(itemModel.getSnippet().getThumbnails().getHigh().getUrl()).apply(new RequestOptions().placeholder(R.drawable.loading)).into(videoImage);


            // Matches by video id and changes only the like button's image and background;
            // itemModel's favourite flag keeps its parsed value.
            List<Item> favList = manager.getList("FAVList");

            if (favList != null) {
                for (Item item : favList) {
                    if (item.getId().getVideoId().equals(itemModel.getId().getVideoId())) {
                        videolikeIv.setImageResource(R.drawable.like_red);
                        likeCv.setCardBackgroundColor(getResources().getColor(R.color.light_gray));

                    }
                }
            }


            // FullScreenActivity receives only the video id, passed under the VIDEO_URL key.
            playIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(VideoActivity.this, FullScreenActivity.class);
                    intent.putExtra("VIDEO_URL", itemModel.getId().getVideoId());
                    startActivity(intent);

                    overridePendingTransition(R.anim.enter, R.anim.exit);
                }
            });

            likeCv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Set when this video id is already in the stored list, so a repeated like
                    // adds no second copy.
                    Boolean flag = false;

                    // The branch follows the item's own favourite flag. When false, the item is
                    // added and the button is marked liked; when true, it is removed by video id
                    // and the plain icon returns.
                    if (!itemModel.getFavourite()) {
                        List<Item> favourites = manager.getList("FAVList");

                        itemModel.setFavourite(true);

                        if (favourites == null) {
                            favourites = new ArrayList<>();
                        }

                        for (int i = 0; i < favourites.size(); i++) {
                            Item item = favourites.get(i);
                            if (item.getId().getVideoId().equals(itemModel.getId().getVideoId())) {
                                flag = true;
                            }
                        }

                        if (!flag) {
                            favourites.add(itemModel);
                        }

                        // The whole list is written back under the same FAVList key, and the added
                        // item now carries favourite set to true.
                        manager.setList("FAVList", favourites);

                        videolikeIv.setImageResource(R.drawable.like_red);
                        likeCv.setCardBackgroundColor(getResources().getColor(R.color.light_gray));


                    } else {
                        List<Item> favourites = manager.getList("FAVList");
                        itemModel.setFavourite(false);

                        for (int i = 0; i < favourites.size(); i++) {
                            Item item = favourites.get(i);

                            if (item.getId().getVideoId().equals(itemModel.getId().getVideoId())) {
                                // Drops the entry with the matching video id; the shortened list
                                // is then saved under FAVList.
                                favourites.remove(i);
                            }
                        }

                        manager.setList("FAVList", favourites);

                        videolikeIv.setImageResource(R.drawable.like);
                        likeCv.setCardBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    }


                }
            });

            downloadCv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        // Starts the download when permissions are held and asks for them
                        // otherwise. The card is greyed and the icon tinted teal in both cases,
                        // even when requestPermission throws.
                        requestPermission();
                    } catch (Exception e) {
                        Toast.makeText(VideoActivity.this, getResources().getString(R.string.d_error), Toast.LENGTH_SHORT).show();
                    }

                    downloadCv.setCardBackgroundColor(getResources().getColor(R.color.light_gray));
                    videodownloadIv.setColorFilter(ContextCompat.getColor(VideoActivity.this, R.color.teal),
                            PorterDuff.Mode.MULTIPLY);


                }
            });

            shareCv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //                    Share intent
                    shareCv.setCardBackgroundColor(getResources().getColor(R.color.light_gray));
                    videoshareIv.setColorFilter(ContextCompat.getColor(VideoActivity.this, R.color.back),
                            PorterDuff.Mode.MULTIPLY);

                    // The file name is derived from the title: cut at '|', trimmed, with '#' and
                    // '/' removed. Example: "My Song #tag | Chan" becomes "My Song tag.mp4" under
                    // Constants.Ext_dir. Sharing finds the file only if it was saved under exactly
                    // this name.
                    String videoPath = itemModel.getSnippet().getTitle();

                    if (videoPath.contains("|")) {
                        videoPath = videoPath.substring(0, videoPath.indexOf("|")).trim();
                    }

                    if (videoPath.contains("#")) {
                        videoPath = videoPath.replace("#", "");
                    }
                    videoPath = videoPath.replace("/", "");

                    videoFile = new File(Constants.Ext_dir + "/" + videoPath + ".mp4");

                    Log.d("VIDEO", videoFile.getPath());

                    // Shares only when the file exists and is in
                    // ProgressDownloader.downloadedList. A missing file starts the download path
                    // instead, and a file that exists but is not in that list shows the notify1
                    // snackbar.
                    if (videoFile.exists() && ProgressDownloader.downloadedList.contains(videoFile)) {
                        Intent shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND);
                        shareIntent.setType("video/*");
                        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(videoFile));
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                        // The body text carries a store link built from this app's package name.
                        String share = "\nLet me recommend you this application\n";
                        share = share + "https://play.google.com/store/apps/details?id=" + getPackageName() + "\n";
                        shareIntent.putExtra(Intent.EXTRA_TEXT, share);
                        startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share)));
                    } else if (!videoFile.exists()) {
                        try {
                            requestPermission();
                        } catch (Exception e) {
                            Toast.makeText(VideoActivity.this, R.string.d_error, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Snackbar.make(findViewById(R.id.parent), getResources().getString(R.string.notify1), Snackbar.LENGTH_LONG).show();
                    }

                }
            });

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Creates the download folder each time the activity resumes, so it exists before any save
        // or share lookup; the returned boolean is not checked.
        makeFolder(Constants.Ext_dir);
    }

    private void initView() {
        videoNameTv = findViewById(R.id.video_nametv);
        videoUserTv = findViewById(R.id.video_user_tv);
        videoImage = findViewById(R.id.video_image);
        videolikeIv = findViewById(R.id.like_VideoIv);
        videodownloadIv = findViewById(R.id.download_VideoIv);
        videoshareIv = findViewById(R.id.share_videoIV);
        videoDescTv = findViewById(R.id.desc_tv);
        shareCv = findViewById(R.id.share_cv);
        downloadCv = findViewById(R.id.download_cv);
        likeCv = findViewById(R.id.like_cv);
        appBarTv = findViewById(R.id.appBar_name);
        playIv = findViewById(R.id.play_iv);
        backIv = findViewById(R.id.back_iv);
        searchIv = findViewById(R.id.search_iv);

        searchIv.setVisibility(View.GONE);
        appBarTv.setText("VIDEO SCREEN");
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Returns true when the folder already exists or mkdirs created it, and false when creation
     * failed.
     */
    public boolean makeFolder(String path) {
        File f = new File(path);
        return f.exists() || f.mkdirs();
    }

    /**
     * Checks write and read storage separately and asks only for the missing ones, in one request.
     * It returns false when a request was made, and true after handing itemModel to the downloader
     * and showing the d_complete message as soon as setItem returns.
     */
    private boolean requestPermission() {
        int writeStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int readStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        List<String> listPermissionsNeeded = new ArrayList<>();
        if (writeStorage != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (readStorage != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
            return false;
        } else {
            downloader.setItem(itemModel);
            Snackbar.make(findViewById(R.id.parent), R.string.d_complete, Snackbar.LENGTH_SHORT).show();
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_ID_MULTIPLE_PERMISSIONS: {
                // grantResults follows the order requested, write before read, so index 0 is write
                // storage whenever both were missing. A grant there starts the download the same
                // way requestPermission does.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED ) {
                    downloader.setItem(itemModel);
                    Snackbar.make(findViewById(R.id.parent), R.string.d_complete, Snackbar.LENGTH_SHORT).show();
                } else {
                    // A denial is only logged; the user sees nothing and no download starts.
                    Log.d("TAG", "Not Granted");
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException, and
            // this catch logs it so that destroying the activity does not crash.
            unregisterReceiver(downloader.onComplete);
        } catch (Exception e) {
            Log.e("TAG", e.getMessage());
        }
    }
}
