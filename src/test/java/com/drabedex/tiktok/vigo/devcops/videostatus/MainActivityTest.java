/*
 * Drives MainActivity under Robolectric against responses registered with answer, and covers the
 * first-run hint pages, the two home video rows, the category sheet, search and back navigation,
 * the drawer, the exit dialog with its ads, the rate and share actions, and the daily reminder
 * alarm. Each test registers its answers before it launches the activity, and calls settle after
 * clicks that post work. Started activities are read from the shadow launch queue, where each
 * getNextStartedActivity call consumes one intent. So each helper below that reads the queue must
 * be called once per expected launch.
 */
package com.drabedex.tiktok.vigo.devcops.videostatus;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.drabedex.tiktok.vigo.devcops.videostatus.Dialog.BottomNavigationDialog;
import com.drabedex.tiktok.vigo.devcops.videostatus.Dialog.ExitDialog;
import com.drabedex.tiktok.vigo.devcops.videostatus.Fragment.DownloadsFragment;
import com.drabedex.tiktok.vigo.devcops.videostatus.Fragment.FavouriteFragment;
import com.drabedex.tiktok.vigo.devcops.videostatus.Fragment.HomeFragment;
import com.drabedex.tiktok.vigo.devcops.videostatus.Utils.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestBase {

    /**
     * Pops the next queued launch and returns its target class name, or null when nothing was
     * started; each call consumes one intent.
     */
    private static String started(android.app.Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /**
     * Returns whichever fragment currently fills the main_fl container, which tells the tests
     * which bottom tab is showing.
     */
    private static Object fragment(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_fl);
    }

    /** The app link inside the chooser the activity started last. */
    private static Intent chosen(android.app.Activity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Fails unless the next queued launch is a chooser; the assertions then inspect the intent
        // wrapped in its EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void firstRunShowsHintPagesThenPromptsOnce() throws Exception {
        // With main(0), the main screen redirects at once to HomeActivity, the hint pager.
        MainActivity first = main(0);
        assertEquals(HomeActivity.class.getName(), started(first));

        HomeActivity hints = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Opening the hint pages must leave isFirstRun at 2; getInt would return the default of 1
        // only if nothing had been written.
        assertEquals(2, app.getSharedPreferences("PREFERENCE", 0).getInt("isFirstRun", 1));
        ViewPager pager = hints.findViewById(R.id.hint_viewpager);
        // The pager must have six pages and six indicator dots. Tapping the right arrow on page 0
        // moves to page 1, and skip goes straight to MainActivity.
        assertEquals(6, pager.getAdapter().getCount());
        assertEquals(6, ((android.view.ViewGroup) hints.findViewById(R.id.indicator)).getChildCount());
        pager.getChildAt(0).findViewById(R.id.right_cv).performClick();
        assertEquals(1, pager.getCurrentItem());
        hints.findViewById(R.id.skip_tv).performClick();
        assertEquals(MainActivity.class.getName(), started(hints));

        // A later launch through main(2) must advance the stored counter to 3.
        main(2);
        assertEquals(3, app.getSharedPreferences("PREFERENCE", 0).getInt("isFirstRun", 1));
    }

    @Test
    public void homeShowsLatestAndPopularRowsAndLoadMoreOpensAllVideos() throws Exception {
        // The latest row and the popular row are told apart by the order parameter of their
        // requests: date for latest, viewCount for popular.
        answer("order=date", page(2, null, video("d1", "Newest clip", "2021-01-02T10:00:00.000Z", "x")
                + "," + video("d2", "Older clip", "2021-01-01T10:00:00.000Z", "x")));
        // Two of the three popular entries share a title that differs only in letter case. The
        // assertions below expect the popular row to keep only the middle entry.
        answer("order=viewCount", page(3, null, video("p1", "Ravi Sharma", "2021-01-02T10:00:00.000Z", "x")
                + "," + video("p2", "Top hit", "2021-01-01T10:00:00.000Z", "x")
                + "," + video("p3", "ravi sharma", "2021-01-01T10:00:00.000Z", "x")));
        MainActivity activity = main(3);

        // The first latest-row request must carry the channel id, the snippet part, a page size of
        // 10 and the API key.
        String latest = requests("order=date").get(0);
        assertTrue(latest, latest.contains("channelId=" + Constants.CHANNELID) && latest.contains("part=snippet")
                && latest.contains("maxResults=10") && latest.contains("key=" + Constants.APIKEY));
        RecyclerView latestRv = activity.findViewById(R.id.cat1_rv);
        RecyclerView popularRv = activity.findViewById(R.id.cat2_rv);
        assertEquals(2, latestRv.getAdapter().getItemCount());
        assertEquals("Newest clip", ((TextView) latestRv.getChildAt(0).findViewById(R.id.video_name_tv)).getText().toString());
        // A publish time of 2021-01-02T10:00:00.000Z is shown as 2021-01-02:10:00:00: the T
        // becomes a colon and the .000Z suffix is dropped.
        assertEquals("2021-01-02:10:00:00", ((TextView) latestRv.getChildAt(0).findViewById(R.id.video_user_tv)).getText().toString());
        assertEquals(1, popularRv.getAdapter().getItemCount());
        assertEquals("Top hit", ((TextView) popularRv.getChildAt(0).findViewById(R.id.video_name_tv)).getText().toString());

        // Each load-more link opens AllVideoActivity with its row's category string under
        // CATEGORY_TYPE: cat1 for latest and cat2 for popular.
        activity.findViewById(R.id.load1_tv).performClick();
        Intent all = shadowOf(activity).getNextStartedActivity();
        assertEquals(AllVideoActivity.class.getName(), all.getComponent().getClassName());
        assertEquals(app.getString(R.string.cat1), all.getStringExtra(MainActivity.CATEGORY_TYPE));
        activity.findViewById(R.id.load2_tv).performClick();
        assertEquals(app.getString(R.string.cat2), shadowOf(activity).getNextStartedActivity().getStringExtra(MainActivity.CATEGORY_TYPE));

        // The only popular item is p2, so tapping its thumbnail must open VideoActivity with that
        // video serialized as JSON in VIDEO_MODEL.
        popularRv.getChildAt(0).findViewById(R.id.video_iv).performClick();
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        assertTrue(video.getStringExtra("VIDEO_MODEL").contains("\"videoId\":\"p2\""));
    }

    @Test
    public void homeShowsTheErrorPanelWhenTheRowsFail() throws Exception {
        // No answer is registered here, so both row requests fail: the error panel must show while
        // the spinner and both rows are hidden.
        MainActivity refused = main(3);
        assertEquals(View.VISIBLE, refused.findViewById(R.id.error_ll).getVisibility());
        assertEquals(View.GONE, refused.findViewById(R.id.progressBar).getVisibility());
        assertEquals(View.GONE, refused.findViewById(R.id.latest_rl).getVisibility());
        assertEquals(View.GONE, refused.findViewById(R.id.popular_rl).getVisibility());

        // The same panel must appear after failTransport is applied to the search path.
        failTransport("/youtube/v3/search");
        MainActivity activity = main(3);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.error_ll).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.latest_rl).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.popular_rl).getVisibility());
    }

    @Test
    public void fabOpensTheCategorySheetOnHomeAndReturnsHomeElsewhere() throws Exception {
        MainActivity activity = main(3);
        activity.findViewById(R.id.fab).performClick();
        settle();
        // The sheet is a fragment looked up by its B_D tag once settle has let the transaction
        // run. Its eighth category opens CategoryActivity with CATEGORYID 8.
        BottomNavigationDialog sheet = (BottomNavigationDialog) activity.getSupportFragmentManager().findFragmentByTag("B_D");
        sheet.getView().findViewById(R.id.cat8_rl).performClick();
        Intent category = shadowOf(activity).getNextStartedActivity();
        assertEquals(CategoryActivity.class.getName(), category.getComponent().getClassName());
        assertEquals(8, category.getIntExtra("CATEGORYID", 0));

        // From the Favourite and Downloads tabs, the fab does not open the sheet but swaps
        // HomeFragment back in. settle is needed because the fragment transactions run as posted
        // work.
        int[] icons = {R.id.favourite_iv, R.id.download_iv};
        Class<?>[] screens = {FavouriteFragment.class, DownloadsFragment.class};
        for (int i = 0; i < icons.length; i++) {
            activity.findViewById(icons[i]).performClick();
            settle();
            assertTrue(screens[i].isInstance(fragment(activity)));
            activity.findViewById(R.id.fab).performClick();
            settle();
            assertTrue(fragment(activity) instanceof HomeFragment);
        }
    }

    @Test
    public void searchSubmitsTheQueryAndBackClosesSearchThenLeavesFavouritesThenAsksToExit() throws Exception {
        MainActivity activity = main(3);
        View searchView = activity.findViewById(R.id.main_search_view);
        // The search icon reveals the floating search view. An ENTER key-up in its text field
        // submits the query to NewSearchActivity under QUERY.
        activity.findViewById(R.id.search_iv).performClick();
        assertEquals(View.VISIBLE, searchView.getVisibility());
        EditText input = searchView.findViewById(com.arlib.floatingsearchview.R.id.search_bar_text);
        input.setText("dance");
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewSearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("dance", search.getStringExtra("QUERY"));

        // Back works in layers: first it hides an open search view, then from a non-home tab it
        // returns to Home, and only on Home does it show the ExitDialog.
        activity.onBackPressed();
        assertEquals(View.GONE, searchView.getVisibility());

        activity.findViewById(R.id.favourite_iv).performClick();
        settle();
        activity.onBackPressed();
        settle();
        assertTrue(fragment(activity) instanceof HomeFragment);

        activity.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ExitDialog);
    }

    @Test
    public void navigationIconOpensTheDrawer() throws Exception {
        MainActivity activity = main(3);
        DrawerLayout drawer = activity.findViewById(R.id.my_drawer_layout);
        // back_iv acts as the navigation icon here and starts the drawer's opening animation.
        activity.findViewById(R.id.back_iv).performClick();
        // the drawer slides in frame by frame
        for (int frame = 0; frame < 30; frame++) {
            // Thirty 50 ms steps give 1.5 s of clock time. computeScroll is called by hand because
            // nothing draws frames in this test; without it the drawer would not reach the open
            // state.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void exitDialogShowsTypeTwoAdsRatesOrLeaves() throws Exception {
        // The exit-dialog ads come from two TYPE=2 pages with one ad each, and any AD-ID request
        // gets a success reply.
        answer("TYPE=2&PAGE=1", ads(2, "e1"));
        answer("TYPE=2&PAGE=2", ads(2, "e2"));
        answer("AD-ID=", "{\"status\":\"success\"}");
        MainActivity activity = main(3);
        activity.onBackPressed();
        settle();
        Dialog exit = ShadowDialog.getLatestDialog();
        RecyclerView adsRv = exit.findViewById(R.id.ads_rv);
        // Both pages are merged into the dialog's list, so it holds e1 and e2.
        assertEquals(2, adsRv.getAdapter().getItemCount());

        // an ad click registers the click, then offers the ad's store page
        adsRv.measure(0, 0);
        // Measuring and laying out the list by hand makes it bind view holders; without this,
        // findViewHolderForAdapterPosition would return null.
        adsRv.layout(0, 0, 1000, 400);
        adsRv.findViewHolderForAdapterPosition(1).itemView.performClick();
        settle();
        // Position 1 is e2, so exactly one interaction report for e2 must be sent, and its store
        // page is then offered in a chooser.
        assertEquals(1, requests("AD-ID=e2&INTERACTION=1").size());
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.partner.appe2"), chosen(activity).getData());

        // The ok button rates the app itself through a chooser that opens its own store page. A
        // second back press reopens the dialog, and its cancel button finishes the activity.
        exit.findViewById(R.id.ok).performClick();
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=" + app.getPackageName()), chosen(activity).getData());

        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void drawerRatesWithTheMarketOrTheWebPageAndSharesTheAppLink() throws Exception {
        MainActivity activity = main(3);
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // Rate first tries a market: link; with activity checks off, the launch is simply
        // recorded.
        nav.getMenu().performIdentifierAction(R.id.nav_rate, 0);
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());

        // A browser is registered only for the web URL and activity checks are turned on, which
        // leaves the market link with no handler. The rate action must then fall back to the web
        // page.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + app.getPackageName()));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
        shadowOf(app).checkActivities(true);
        nav.getMenu().performIdentifierAction(R.id.nav_rate, 0);
        assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());
        // Checks are switched off again so the share chooser below is not rejected.
        shadowOf(app).checkActivities(false);

        // Share goes through a chooser that wraps a text/plain message containing this app's store
        // link.
        nav.getMenu().performIdentifierAction(R.id.nav_share, 0);
        Intent share = chosen(activity);
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=" + app.getPackageName()));
    }

    @Test
    public void dailyReminderFiresNextDayAndPostsANotification() throws Exception {
        // The clock is read before the launch, so the measured delay can only come out slightly
        // longer than what the activity scheduled.
        long now = System.currentTimeMillis();
        main(3);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        long delay = alarm.getTriggerAtMs() - now;
        // The reminder must fall between 23 hours and 25 hours plus a minute from now: the next
        // day, with an hour of slack either way.
        assertTrue("" + delay, delay > 23 * 3600_000L && delay < 25 * 3600_000L + 60_000L);
        // Sending the alarm's PendingIntent directly triggers the reminder. It must post exactly
        // one notification, and that notification must have a content intent.
        alarm.operation.send();
        settle();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        assertFalse(shadowOf(notifications).getAllNotifications().get(0).contentIntent == null);
    }
}
