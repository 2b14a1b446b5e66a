/*
 * Downloads a YouTube video for an Item into public external storage and reports progress in a
 * CustomProgressDialog. setItem registers the completion receiver, stores the item and checks
 * storage permissions. When both permissions are already held, it starts ProgressBackDownload.
 * That task shows the dialog, resolves a stream URL through YouTubeExtractor, enqueues it with
 * DownloadManager and polls the download row to publish percentages. The onComplete receiver then
 * matches the broadcast against downloadIds, records the finished file in videoFile and the static
 * downloadedList, and stops listening once every id of this instance has ended.
 */
package com.drabedex.tiktok.vigo.devcops.videostatus.Downloader;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.util.SparseArray;
import android.widget.Toast;

import at.huber.youtubeExtractor.VideoMeta;
import at.huber.youtubeExtractor.YouTubeExtractor;
import at.huber.youtubeExtractor.YtFile;

import com.drabedex.tiktok.vigo.devcops.videostatus.Dialog.CustomProgressDialog;
import com.drabedex.tiktok.vigo.devcops.videostatus.Dialog.InterestitialDialog;
import com.drabedex.tiktok.vigo.devcops.videostatus.Model.Item;
import com.drabedex.tiktok.vigo.devcops.videostatus.R;
import com.drabedex.tiktok.vigo.devcops.videostatus.Utils.Constants;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class ProgressDownloader {
    /**
     * Passed to requestPermissions so the permission result callback can tell this request apart
     * from others.
     */
    private final int PERMISSION_REQUEST_CODE = 101;
    DownloadManager dm;
    /**
     * Static, so it is shared by every instance and grows for the life of the process; each
     * successful download appends one entry.
     */
    public static ArrayList<File> downloadedList = new ArrayList<>();
    Context mContext;
    CustomProgressDialog progressDialog;
    /**
     * The save folder, set by makeFolder in onPreExecute and read in doInBackground to build the
     * returned File, so it is only valid after onPreExecute has run.
     */
    private File file;
    Item mItem;
    /**
     * Ids enqueued by this instance. doInBackground adds each one and onComplete removes it; an
     * empty list makes the receiver unregister itself.
     */
    ArrayList<Long> downloadIds = new ArrayList<>();
    /**
     * Set both by onPostExecute, from folder plus title, and by onComplete, from the row's local
     * URI. Both run on the main thread, so it holds whichever ran last.
     */
    private File videoFile;

    /**
     * requestPermission casts this context to Activity when a permission is missing, so it must be
     * an Activity in that case.
     */
    public ProgressDownloader(Context context) {
        mContext = context;
        progressDialog = new CustomProgressDialog(mContext);
        dm = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    public void setItem(Item model) {
        // Registration comes before any enqueue so that no completion broadcast for this item
        // arrives while nothing is listening.
        mContext.registerReceiver(onComplete,
                new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        mItem = model;
        requestPermission();
    }

    /**
     * Collects only the permissions not yet granted. If any are missing it asks for them and
     * returns without downloading; params stays null when none are missing, so the else branch
     * starts the task at once.
     */
    private void requestPermission() {
        String[] params = null;
        String writeExternalStorage = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        String readExternalStorage = Manifest.permission.READ_EXTERNAL_STORAGE;
        int hasWriteExternalStoragePermission = ActivityCompat.checkSelfPermission(mContext, writeExternalStorage);
        int hasReadExternalStoragePermission = ActivityCompat.checkSelfPermission(mContext, readExternalStorage);
        List<String> permissions = new ArrayList<>();
        if (hasWriteExternalStoragePermission != PackageManager.PERMISSION_GRANTED)
            permissions.add(writeExternalStorage);
        if (hasReadExternalStoragePermission != PackageManager.PERMISSION_GRANTED)
            permissions.add(readExternalStorage);

        if (!permissions.isEmpty()) {
            params = permissions.toArray(new String[permissions.size()]);
        }
        if (params != null && params.length > 0) {
            ActivityCompat.requestPermissions((Activity) mContext,
                    params,
                    PERMISSION_REQUEST_CODE);
        } else {
            // execute runs onPreExecute right away on the calling thread, then doInBackground on a
            // worker thread.
            new ProgressBackDownload().execute();
        }
    }
    /**
     * Reports progress as whole percentages and yields the target File, or null when any step of
     * the download throws.
     */
    public class ProgressBackDownload extends AsyncTask<Void, Integer, File> {
        String video_url;
        /**
         * Opens once onExtractionComplete has run, so doInBackground reads video_url after it.
         */
        final CountDownLatch extracted = new CountDownLatch(1);

        @Override
        protected void onPreExecute() {
            // The dialog shows a cleaned title. For example, "Best #status | Channel" is cut at
            // "|" to "Best #status" and becomes "Best status".
            String text = mItem.getSnippet().getTitle();
            if (text.contains("|")) {
                text = text.substring(0, text.indexOf("|")).trim();
            }
            if (text.contains("#")) {
                text = text.replace("#", "");
            }
            progressDialog.setMessageText("Please Wait.. Downloading " + text);
            progressDialog.setProgress(0);
            progressDialog.setProgressText("0%");
            progressDialog.setTitle(mContext.getResources().getString(R.string.download));

            progressDialog.show();

            makeFolder(Constants.Ext_dir);
            String watchUrl = "https://www.youtube.com/watch?v=" + mItem.getId().getVideoId();
            // Extraction runs asynchronously; video_url is assigned only when onExtractionComplete
            // is called back, and doInBackground waits for that call.
            YouTubeExtractor extractor = new YouTubeExtractor(mContext) {
                @Override
                protected void onExtractionComplete(SparseArray<YtFile> ytFiles, VideoMeta vMeta) {
                    if (ytFiles != null) {
                        // When no entry exists for this itag, video_url stays null, the Request
                        // built in doInBackground throws, and the task returns null.
                        int itag = 22;
                        if (ytFiles.get(itag) != null) {
                            video_url = ytFiles.get(itag).getUrl();
                        }
                    }
                    // Counted down in every case, including a null ytFiles, so the waiting worker
                    // thread is released whether or not a URL was found.
                    extracted.countDown();
                }
            };
            extractor.execute(watchUrl);

        }

        // create folder for save video
        public boolean makeFolder(String dirName) {
            // Returns true when the folder exists or was created; the caller ignores the result.
            file = new File(dirName);
            return file.exists() || file.mkdirs();
        }

        @Override
        protected File doInBackground(Void... voids) {
            // The same cleaning as onPreExecute is done again because the title here also names
            // the saved file.
            String title = mItem.getSnippet().getTitle();
            if (title.contains("|")) {
                title = title.substring(0, title.indexOf("|")).trim();
            }
            if (title.contains("#")) {
                title = title.replace("#", "");
            }
            // A "/" in the title would lead the file out of the folder.
            title = title.replace("/", "");
            try {
                // Blocks only the worker thread until extraction has called back; the main thread
                // keeps running the dialog.
                extracted.await();
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(video_url));

                request.setTitle(title + ".mp4");
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
                request.setDescription(mContext.getResources().getString(R.string.download) + " " + title);
                // The file goes to the public external directory named by Constants.dir_name,
                // under the cleaned title plus ".mp4".
                request.setDestinationInExternalPublicDir(Constants.dir_name, title + ".mp4");
                request.allowScanningByMediaScanner();
                long downloadId = dm.enqueue(request);

                // The id is recorded before polling starts, so onComplete can recognise this
                // download's broadcast.
                downloadIds.add(downloadId);
                boolean downloading = true;

                // Polls the download row until it reaches SUCCESSFUL or FAILED. Pending, running
                // and paused states keep looping, and every pass whose total size is known,
                // including the last, publishes progress.
                while (downloading) {
                    DownloadManager.Query q = new DownloadManager.Query();
                    q.setFilterById(downloadId);

                    Cursor cursor = dm.query(q);
                    try {
                        cursor.moveToFirst();
                        int bytes_downloaded = cursor.getInt(cursor
                                .getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                        int bytes_total = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));

                        int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                        if (status == DownloadManager.STATUS_SUCCESSFUL || status == DownloadManager.STATUS_FAILED) {
                            downloading = false;
                        }

                        // The 100L makes the multiply use long. In int, 30,000,000 bytes * 100 =
                        // 3,000,000,000 would overflow past 2,147,483,647. Example: 50,000 of 200,000
                        // bytes gives 25. The total is -1 or 0 while it is not yet known.
                        if (bytes_total > 0) {
                            final int dl_progress = (int) ((bytes_downloaded * 100L) / bytes_total);

                            publishProgress(dl_progress);
                        }
                    } finally {
                        cursor.close();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Nothing was downloaded; onPostExecute tells the user.
                return null;
            }

            // Built from the folder and title without checking that the file exists; onComplete
            // later replaces videoFile with the path DownloadManager reports.
            return new File(file, title + ".mp4");
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // values[0] is the 0–100 percentage computed in doInBackground.
            progressDialog.setProgress(values[0]);
            progressDialog.setProgressText(values[0] + "%");

        }

        @Override
        protected void onPostExecute(File downloaded) {
            super.onPostExecute(downloaded);
            // Null comes only from the catch in doInBackground. On success the dialog stays open,
            // and onComplete dismisses it.
            if (downloaded == null) {
                progressDialog.dismiss();
                Toast.makeText(mContext, R.string.d_error, Toast.LENGTH_SHORT).show();
                return;
            }
            videoFile = downloaded;
            Log.d("File:", downloaded.getAbsolutePath());

        }
    }

    /**
     * Handles the DOWNLOAD_COMPLETE broadcasts of this instance's downloads. Each one closes the
     * progress dialog; only a successful download updates videoFile, is listed and shows the ad.
     */
    public BroadcastReceiver onComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctxt, Intent intent) {
            try {
                // Defaults to -1 when the extra is absent, and remove then fails unless -1 was
                // stored.
                long referenceId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                // referenceId is a long, and it cannot narrow to remove(int). So this boxes to
                // Long and removes by value, not by index. Another instance's download is left to
                // that instance.
                if (!downloadIds.remove(referenceId)) {
                    return;
                }
                Bundle extras = intent.getExtras();
                DownloadManager.Query q = new DownloadManager.Query();
                q.setFilterById(extras.getLong(DownloadManager.EXTRA_DOWNLOAD_ID));
                Cursor c = dm.query(q);

                boolean successful = false;
                // A missing row, for example one removed from DownloadManager, leaves successful
                // false.
                if (c.moveToFirst()) {
                    int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    if (status == DownloadManager.STATUS_SUCCESSFUL) {
                        successful = true;

                        String filePath = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));

                        Log.d("Receiver", filePath);
                        filePath = filePath.replace("file://", "");
                        videoFile = new File(filePath.replace("%20", " "));

                        progressDialog.setMessageText(mContext.getResources().getString(R.string.d_success));
                        progressDialog.setProgress(100);
                        progressDialog.setProgressText("100%");
                    }
                }
                c.close();
                // Dismissed for every matching broadcast, whether the download succeeded or
                // failed.
                progressDialog.dismiss();

                if (downloadIds.isEmpty()) {
                    // All of this instance's downloads have ended, so it stops listening.
                    mContext.unregisterReceiver(this);
                    Notification notification;
                    NotificationCompat.Builder mBuilder =
                            new NotificationCompat.Builder(mContext)
                                    .setSmallIcon(R.mipmap.logo)
                                    .setContentTitle(mContext.getResources().getString(R.string.app_name))
                                    .setContentText("All Download completed");

                    NotificationManager mNotificationManager =
                            (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

                    notification = mBuilder.build();
                    // A fixed id, so a later "All Download completed" notification replaces the
                    // earlier one.
                    int NOTIFICATION_ID = 455;
                    mNotificationManager.notify(NOTIFICATION_ID, notification);
                }
                if (successful) {
                    // videoFile here is the path just read from the download row.
                    downloadedList.add(videoFile);
                    InterestitialDialog dialog = new InterestitialDialog(mContext);
                    dialog.show();
                }

            } catch (Exception e) {
                // Any exception is printed and dropped, so the receiver never crashes the
                // broadcast delivery.
                e.printStackTrace();
            }
        }
    };
}
