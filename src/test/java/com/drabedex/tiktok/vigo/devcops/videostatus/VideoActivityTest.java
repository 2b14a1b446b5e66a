/*
 * Opens VideoActivity with a serialized video model and checks how it trims the title, date and
 * description, toggles favourites, shares a downloaded file, and downloads through DownloadManager
 * to success or failure. The download and complete helpers drive the shadow DownloadManager.
 * download waits for the request to arrive and finds its id. complete then sets a final status and
 * broadcasts the completion, after which the activity's dialogs, notification and downloaded list
 * are checked.
 */
package com.drabedex.tiktok.vigo.devcops.videostatus;

import android.Manifest;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabedex.tiktok.vigo.devcops.videostatus.Dialog.CustomProgressDialog;
import com.drabedex.tiktok.vigo.devcops.videostatus.Dialog.InterestitialDialog;
import com.drabedex.tiktok.vigo.devcops.videostatus.Downloader.ProgressDownloader;
import com.drabedex.tiktok.vigo.devcops.videostatus.Utils.Constants;
import com.drabedex.tiktok.vigo.devcops.videostatus.Utils.PrefManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VideoActivityTest extends AppTestBase {

    /**
     * Order matters: the permission request must list write before read.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    /** The file that a download of the test video is saved as. */
    private final File saved = new File(Constants.Ext_dir, "Song Name.mp4");

    /**
     * The downloaded list is static and the saved file stays on disk between tests, so both are
     * cleared before each one.
     */
    @Before
    public void noDownloads() {
        ProgressDownloader.downloadedList.clear();
        saved.delete();
    }

    private VideoActivity open() throws InterruptedException {
        return open("2021-03-04T05:06:07.000Z");
    }

    private VideoActivity open(String publishedAt) throws InterruptedException {
        // The title 'Song #Name | Artist' and a description containing hashtags let the tests
        // check how text is cut and how the download file is named.
        String model = video("vid7", "Song #Name | Artist", publishedAt, "Nice video #tag #more");
        VideoActivity activity = Robolectric.buildActivity(VideoActivity.class, new Intent().putExtra("VIDEO_MODEL", model)).setup().get();
        settle();
        return activity;
    }

    private static String text(VideoActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns the resource id the like icon's drawable was created from, which tells the red icon
     * from the plain one.
     */
    private static int likeImage(VideoActivity activity) {
        return shadowOf(((ImageView) activity.findViewById(R.id.like_VideoIv)).getDrawable()).getCreatedFromResId();
    }

    private int favourites() {
        return new PrefManager(app).getList("FAVList").size();
    }

    /**
     * Searches the view tree depth-first for a TextView whose text exactly equals the given
     * string; used to find a message shown inside the window.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void showsTheCutTitleDateAndDescriptionAndPlaysFullScreen() throws Exception {
        VideoActivity activity = open();
        // The title is cut before ' | ' and the description before the first '#'. The date loses
        // .000Z, while a time with no fraction keeps its trailing Z.
        assertEquals("Song #Name", text(activity, R.id.video_nametv));
        assertEquals("2021-03-04:05:06:07", text(activity, R.id.video_user_tv));
        assertEquals("2021-03-04:05:06:07Z", text(open("2021-03-04T05:06:07Z"), R.id.video_user_tv));
        assertEquals("Nice video ", text(activity, R.id.desc_tv));
        // Play opens FullScreenActivity with the bare video id under VIDEO_URL.
        activity.findViewById(R.id.play_iv).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(FullScreenActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("vid7", play.getStringExtra("VIDEO_URL"));
    }

    @Test
    public void likeAddsTheVideoOnceAndUnlikeRemovesIt() throws Exception {
        // The favourite persists, so a reopened screen must show the red icon.
        open().findViewById(R.id.like_cv).performClick();
        assertEquals(1, favourites());

        VideoActivity again = open();
        assertEquals(R.drawable.like_red, likeImage(again));
        // On the reopened screen, the first tap leaves the count at 1, so no duplicate is added;
        // only the second tap removes the favourite and restores the plain icon.
        again.findViewById(R.id.like_cv).performClick();
        assertEquals(1, favourites());
        again.findViewById(R.id.like_cv).performClick();
        assertEquals(0, favourites());
        assertEquals(R.drawable.like, likeImage(again));
    }

    @Test
    public void shareSendsADownloadedFileAndOnlyNotifiesForAnOlderOne() throws Exception {
        // The file exists on disk but is not in downloadedList, so sharing only shows the notify1
        // message and starts nothing.
        saved.getParentFile().mkdirs();
        assertTrue(saved.createNewFile());
        VideoActivity activity = open();
        activity.findViewById(R.id.share_cv).performClick();
        settle();
        assertTrue(shows(activity.getWindow().getDecorView(), app.getString(R.string.notify1)));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        ProgressDownloader.downloadedList.add(saved);
        activity.findViewById(R.id.share_cv).performClick();
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        assertEquals(Uri.fromFile(saved), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void shareOfAMissingFileAsksForStorageFirst() throws Exception {
        // With no file and no storage permission, sharing must ask for both storage permissions
        // and enqueue no download.
        VideoActivity activity = open();
        activity.findViewById(R.id.share_cv).performClick();
        assertArrayEquals(STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertEquals(0, shadowOf(manager()).getRequestCount());
    }

    /** Taps download and waits until the download is requested; returns its id. */
    private long download(VideoActivity activity) throws InterruptedException {
        // The progress dialog must appear at once. The loop then polls up to 100 times, 20 ms
        // apart, idling the main looper until a request reaches the download manager.
        activity.findViewById(R.id.download_cv).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        for (int wait = 0; wait < 100 && shadowOf(manager()).getRequestCount() == 0; wait++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        settle();
        assertEquals(1, shadowOf(manager()).getRequestCount());
        // The shadow manager's ids are not fixed, so ids 0 to 100 are probed for the one recorded
        // request.
        long id = 0;
        while (shadowOf(manager()).getRequest(id) == null && id < 100) {
            id++;
        }
        return id;
    }

    private DownloadManager manager() {
        return (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /**
     * Sets the request's final status, then sends the completion broadcast carrying the download
     * id, so the activity's receiver handles it.
     */
    private void complete(long id, int status) throws InterruptedException {
        shadowOf(shadowOf(manager()).getRequest(id)).setStatus(status);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        settle();
    }

    @Test
    public void downloadSavesTheItag22StreamThenListsTheFileNotifiesAndShowsAnAd() throws Exception {
        // TYPE=3 ads feed the interstitial shown after the download; the TYPE=2 page is also
        // requested once during the download.
        answer("TYPE=3&PAGE=1", ads(1, "i1"));
        answer("AD-ID=", "{\"status\":\"success\"}");
        shadowOf(app).grantPermissions(STORAGE);
        VideoActivity activity = open();
        long id = download(activity);
        CustomProgressDialog progress = (CustomProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(1, requests("TYPE=2&PAGE=1").size());
        DownloadManager.Request request = shadowOf(manager()).getRequest(id);
        // The enqueued URL is the test server root without its trailing slash, plus videoplayback
        // with itag=22 and the video id. The file name drops the '#' and everything from the '|'
        // on.
        assertEquals(server.url("/").toString().replaceAll("/$", "") + "/videoplayback?itag=22&v=vid7", shadowOf(request).getUri().toString());
        File destination = new File(shadowOf(request).getDestination().getPath());
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Constants.dir_name), "Song Name.mp4"), destination);

        // Success must add the file to downloadedList, dismiss the progress dialog, unregister the
        // completion receiver and post notification 455.
        complete(id, DownloadManager.STATUS_SUCCESSFUL);
        assertEquals(Arrays.asList(destination), ProgressDownloader.downloadedList);
        assertFalse(progress.isShowing());
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)).isEmpty());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification done = shadowOf(notifications).getNotification(455);
        assertEquals("All Download completed", shadowOf(done).getContentText().toString());

        // The interstitial then shows. Tapping its image must report one interaction for i1 and
        // open that ad's store page through a chooser.
        InterestitialDialog ad = (InterestitialDialog) ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        ad.findViewById(R.id.ads_iv).performClick();
        settle();
        assertEquals(1, requests("AD-ID=i1&INTERACTION=1").size());
        Intent store = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://play.google.com/store/apps/details?id=com.partner.appi1", store.getDataString());
    }

    @Test
    public void aFailedDownloadClosesTheDialogAndListsNothing() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        long id = download(open());
        Dialog progress = ShadowDialog.getLatestDialog();
        // A failed status also dismisses the dialog but lists nothing. No ad dialog follows, since
        // the latest dialog is still the progress one.
        complete(id, DownloadManager.STATUS_FAILED);
        assertFalse(progress.isShowing());
        assertTrue(ProgressDownloader.downloadedList.isEmpty());
        assertSame(progress, ShadowDialog.getLatestDialog());
    }
}
