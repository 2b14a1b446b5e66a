/*
 * Drives MainActivity's favourites and downloads screens and FullScreenActivity through their
 * visible controls. The downloads tests fill the shared folder Constants.Ext_dir with empty files,
 * then check selection, select-all, share, delete and play from the bottom bar. Each row's
 * checkbox tag holds that row's file path. That tag is what lets a test find the file behind a
 * row, and check its shown name, regardless of listing order.
 */
package com.drabedex.tiktok.vigo.devcops.videostatus;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.VideoView;

import com.drabedex.tiktok.vigo.devcops.videostatus.Utils.Constants;
import com.drabedex.tiktok.vigo.devcops.videostatus.Utils.PrefManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Favourites, saved downloads and full-screen play. */
public class LibraryTest extends AppTestBase {

    private static RecyclerView list(MainActivity activity) {
        return activity.findViewById(R.id.downloads_rv);
    }

    /**
     * Reads the checkbox on a child view, so the row must be laid out on screen.
     */
    private static boolean checked(MainActivity activity, int row) {
        return ((CheckBox) list(activity).getChildAt(row).findViewById(R.id.checkbox)).isChecked();
    }

    /**
     * Each row must show the name of the file its tag names; a stale name after a row is rebound
     * would fail here.
     */
    private static void rowsShowTheirFileNames(MainActivity activity) {
        for (int row = 0; row < list(activity).getChildCount(); row++) {
            View item = list(activity).getChildAt(row);
            assertEquals(new File((String) item.findViewById(R.id.checkbox).getTag()).getName(),
                    ((TextView) item.findViewById(R.id.video_name)).getText().toString());
        }
    }

    /** Opens the Downloads screen on a downloads folder that holds just the given files. */
    private MainActivity downloads(String... names) throws Exception {
        // Ext_dir is a shared static folder, so files from earlier tests are deleted first and the
        // listing holds only the given names.
        File folder = new File(Constants.Ext_dir);
        folder.mkdirs();
        for (File old : folder.listFiles()) {
            old.delete();
        }
        for (String name : names) {
            // createNewFile returns true only if the file did not exist, which confirms the
            // clearing worked.
            assertTrue(new File(folder, name).createNewFile());
        }
        // The app lists the folder only while storage reports as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity activity = main(3);
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.my_downloaded, 0);
        settle();
        return activity;
    }

    @Test
    public void likedListRowsShowInFavouritesAndNoneShowsTheErrorPanel() throws Exception {
        // With nothing liked yet, the favourites screen shows the error panel.
        MainActivity activity = main(3);
        activity.findViewById(R.id.favourite_iv).performClick();
        settle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.page_error).getVisibility());

        // Any search request gets this page of two items, "Liked one" and "Other one".
        answer("/youtube/v3/search", page(2, null, video("f1", "Liked one", "2020-01-01T10:00:00.000Z", "x")
                + "," + video("f2", "Other one", "2020-01-01T10:00:00.000Z", "x")));
        AllVideoActivity all = Robolectric.buildActivity(AllVideoActivity.class,
                new Intent().putExtra(MainActivity.CATEGORY_TYPE, app.getString(R.string.cat1))).setup().get();
        settle();
        RecyclerView rows = all.findViewById(R.id.main_recycler);
        // Liking the first row once and the second twice leaves one stored favourite, because the
        // second click on the same row removes it again.
        rows.getChildAt(0).findViewById(R.id.like_iv).performClick();
        rows.getChildAt(1).findViewById(R.id.like_iv).performClick();
        rows.getChildAt(1).findViewById(R.id.like_iv).performClick();
        assertEquals(1, new PrefManager(app).getList("FAVList").size());

        new File(Constants.Ext_dir).mkdirs();
        // A file named after the second video's title now exists, so sharing that row shows the
        // notify1 toast instead of starting a download.
        assertTrue(new File(Constants.Ext_dir, "Other one.mp4").createNewFile());
        rows.getChildAt(1).findViewById(R.id.share_iv).performClick();
        assertEquals(app.getString(R.string.notify1), ShadowToast.getTextOfLatestToast());

        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.my_favourite, 0);
        // Reopening favourites from the drawer rereads the stored list: the error panel hides and
        // one row shows.
        settle();
        assertEquals(View.GONE, activity.findViewById(R.id.page_error).getVisibility());
        assertEquals(1, list(activity).getAdapter().getItemCount());
    }

    @Test
    public void downloadsListMp4FilesSelectShareDeleteAndPlay() throws Exception {
        // notes.txt is left out of the listing, so only the two .mp4 files become rows.
        MainActivity activity = downloads("a.mp4", "b.mp4", "notes.txt");
        File first = new File(Constants.Ext_dir, "a.mp4");
        File second = new File(Constants.Ext_dir, "b.mp4");
        assertEquals(2, list(activity).getAdapter().getItemCount());
        Menu menu = activity.bottomAppBar.getMenu();
        assertFalse(menu.findItem(R.id.action_delete).isVisible());

        // A long click enters selection mode and checks only that row; the bottom bar then swaps
        // rate-us for delete.
        list(activity).getChildAt(0).findViewById(R.id.video_image).performLongClick();
        settle();
        assertTrue(checked(activity, 0));
        assertFalse(checked(activity, 1));
        rowsShowTheirFileNames(activity);
        assertTrue(menu.findItem(R.id.action_delete).isVisible());
        assertFalse(menu.findItem(R.id.action_rate_us).isVisible());

        // select_all toggles. The first call checks every row; the later call clears them all.
        menu.performIdentifierAction(R.id.action_select_all, 0);
        settle();
        assertTrue(checked(activity, 0) && checked(activity, 1));
        rowsShowTheirFileNames(activity);
        menu.performIdentifierAction(R.id.action_share, 0);
        // Share starts a chooser; the real SEND_MULTIPLE intent, with one URI per selected file,
        // sits in its EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        ArrayList<Uri> files = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, files.size());
        menu.performIdentifierAction(R.id.action_select_all, 0);
        settle();
        assertFalse(checked(activity, 0) || checked(activity, 1));

        View row = list(activity).getChildAt(1);
        File picked = new File((String) row.findViewById(R.id.checkbox).getTag());
        // Row order is not assumed, so the file to delete is taken from the second row's tag, and
        // the other file is the one kept.
        File kept = picked.equals(first) ? second : first;
        // In selection mode a plain click selects a row instead of playing it.
        row.findViewById(R.id.video_image).performClick();
        settle();
        menu.performIdentifierAction(R.id.action_delete, 0);
        // Delete asks for confirmation first; pressing ok removes the picked file and leaves one
        // row.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        settle();
        assertTrue(kept.exists());
        assertFalse(picked.exists());
        assertEquals(1, list(activity).getAdapter().getItemCount());

        list(activity).getChildAt(0).findViewById(R.id.video_image).performLongClick();
        // action_close leaves selection mode, which hides delete and every checkbox.
        menu.performIdentifierAction(R.id.action_close, 0);
        settle();
        assertFalse(menu.findItem(R.id.action_delete).isVisible());
        assertEquals(View.GONE, list(activity).getChildAt(0).findViewById(R.id.checkbox).getVisibility());
        rowsShowTheirFileNames(activity);

        // Outside selection mode a click plays the file: FullScreenActivity gets its absolute path
        // and TYPE "Downloads".
        list(activity).getChildAt(0).findViewById(R.id.video_image).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(FullScreenActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(kept.getAbsolutePath(), play.getStringExtra("VIDEO_URL"));
        assertEquals("Downloads", play.getStringExtra("TYPE"));

        // Once the last file is gone, reopening Downloads shows the error panel.
        assertTrue(kept.delete());
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.my_downloaded, 0);
        settle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.page_error).getVisibility());
    }

    @Test
    public void aSelectionStaysOnItsRowWhenScrollingReusesTheRows() throws Exception {
        // Eight files are more rows than fit on screen, so scrolling forces row views to be
        // reused.
        MainActivity activity = downloads("clip0.mp4", "clip1.mp4", "clip2.mp4", "clip3.mp4",
                "clip4.mp4", "clip5.mp4", "clip6.mp4", "clip7.mp4");
        View first = list(activity).getChildAt(0);
        File picked = new File((String) first.findViewById(R.id.checkbox).getTag());
        first.findViewById(R.id.video_image).performLongClick();
        settle();
        // Scrolling down and back rebinds the reused rows. The later share must still contain only
        // the picked file, so the selection has to live in the data, not in the row view.
        list(activity).scrollBy(0, 3000);
        list(activity).scrollBy(0, -3000);
        settle();

        activity.bottomAppBar.getMenu().performIdentifierAction(R.id.action_share, 0);
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Arrays.asList(Uri.fromFile(picked)), share.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void fullScreenPlaysAFileByPathOrAVideoByItsItag22Stream() {
        FullScreenActivity file = Robolectric.buildActivity(FullScreenActivity.class,
                new Intent().putExtra("VIDEO_URL", "/sdcard/Movies/a.mp4").putExtra("TYPE", "Downloads")).setup().get();
        // The file branch hands the extra to the VideoView as a path, unchanged.
        assertEquals("/sdcard/Movies/a.mp4", shadowOf((VideoView) file.findViewById(R.id.video_view)).getVideoPath());

        FullScreenActivity stream = Robolectric.buildActivity(FullScreenActivity.class,
                new Intent().putExtra("VIDEO_URL", "vid7")).setup().get();
        String uri = shadowOf((VideoView) stream.findViewById(R.id.video_view)).getVideoURIString();
        // The stream branch must set the itag 22 URL for id vid7, served by the mock server, as
        // the view's URI.
        assertEquals(server.url("/videoplayback?itag=22&v=vid7").toString(), uri);
    }
}
