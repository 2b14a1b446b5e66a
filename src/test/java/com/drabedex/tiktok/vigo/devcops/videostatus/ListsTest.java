/*
 * Drives the three paged lists against the mock server. Each answer is keyed by text in the
 * request, with the specific pageToken keys registered before the broad first-page key that later
 * requests also contain. scrollToEnd moves to the last row and advances the clock two seconds so
 * the next page is requested. Item counts include a loading footer while more pages remain, so the
 * footer's presence shows whether a next token arrived. Failures show either the page error panel
 * or an error layout in the footer, and each test checks that retry reloads.
 */
package com.drabedex.tiktok.vigo.devcops.videostatus;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabedex.tiktok.vigo.devcops.videostatus.Utils.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** AllVideoActivity, CategoryActivity and NewSearchActivity: pages of ten with a loading footer. */
public class ListsTest extends AppTestBase {

    /**
     * The view type of the loading footer; in a loaded list, a video row reports 2.
     */
    private static final int LOADING = 1;

    private <T extends Activity> T open(Class<T> type, Intent intent) throws InterruptedException {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    private static RecyclerView.Adapter<?> adapter(Activity activity, int list) {
        return ((RecyclerView) activity.findViewById(list)).getAdapter();
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.appBar_name)).getText().toString();
    }

    private static boolean footerLast(RecyclerView.Adapter<?> adapter) {
        // True while the adapter still expects another page.
        return adapter.getItemViewType(adapter.getItemCount() - 1) == LOADING;
    }

    /** The row of the main list's last position; it has to be laid out. */
    private static View lastRow(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.main_recycler);
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, which
        // is why the row must be visible.
        return list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1).itemView;
    }

    /** Scrolls to the last row, which asks for the next page after the app's two-second wait. */
    private void scrollToEnd(Activity activity, int list) throws InterruptedException {
        RecyclerView recyclerView = activity.findViewById(list);
        // The first settle lays out the last row and lets the scroll listener fire. idleFor then
        // moves the clock past the two-second wait, and the second settle collects the page that
        // this triggers.
        recyclerView.scrollToPosition(recyclerView.getAdapter().getItemCount() - 1);
        settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        settle();
    }

    @Test
    public void allVideosPagesByTheLastTokenUntilTheLastPage() throws Exception {
        // Answers are registered most specific first, because T1 and T2 requests also contain
        // "order=date".
        answer("pageToken=T2", page(25, null, videos(21, 25)));
        answer("pageToken=T1", page(25, "T2", videos(11, 20)));
        // The first page has ten videos, one of them titled "alex sample". A count of ten with the
        // footer last therefore means nine rows are shown.
        answer("order=date", page(25, "T1", videos(1, 4) + "," + video("alex", "alex sample", "2020-01-01T10:00:00.000Z", "x")
                + "," + videos(6, 10)));
        AllVideoActivity activity = open(AllVideoActivity.class,
                new Intent().putExtra(MainActivity.CATEGORY_TYPE, app.getString(R.string.cat1)));
        assertEquals(app.getString(R.string.cat1), title(activity));
        RecyclerView.Adapter<?> adapter = adapter(activity, R.id.main_recycler);
        assertEquals(10, adapter.getItemCount());
        assertTrue(footerLast(adapter));

        scrollToEnd(activity, R.id.main_recycler);
        assertEquals(1, requests("pageToken=T1").size());
        // 9 rows plus 10 new rows plus the footer gives 20.
        assertEquals(20, adapter.getItemCount());
        assertEquals(2, adapter.getItemViewType(9));
        assertTrue(footerLast(adapter));

        scrollToEnd(activity, R.id.main_recycler);
        String last = requests("pageToken=T2").get(0);
        assertTrue(last, last.contains("order=date") && last.contains("channelId=" + Constants.CHANNELID));
        // 9 + 10 + 5 = 24, with no footer, because page T2 has no next token.
        assertEquals(24, adapter.getItemCount());
        assertFalse(footerLast(adapter));
        scrollToEnd(activity, R.id.main_recycler);
        // Leaving out thumbnail loads, exactly three page requests were made, so scrolling past
        // the last page asks for nothing.
        assertEquals(3, server.getRequestCount() - requests("/vi/").size());

        activity.findViewById(R.id.up_fab).performClick();
        settle();
        RecyclerView recyclerView = activity.findViewById(R.id.main_recycler);
        // The up button scrolls the list back to the first row.
        assertEquals(0, ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition());
    }

    @Test
    public void allVideosShowsTheErrorPanelAndRetryReloads() throws Exception {
        Intent popular = new Intent().putExtra(MainActivity.CATEGORY_TYPE, app.getString(R.string.cat2));
        // With no answer registered, the request gets 404 and the error panel shows.
        assertEquals(View.VISIBLE, open(AllVideoActivity.class, popular).findViewById(R.id.page_error).getVisibility());

        failTransport("order=viewCount");
        AllVideoActivity activity = open(AllVideoActivity.class, popular);
        assertEquals(app.getString(R.string.cat2), title(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.page_error).getVisibility());
        // A transport failure also shows the panel, and the list is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.main_recycler).getVisibility());

        failTransport("pageToken=V1");
        // On retry the first page succeeds: 10 rows plus the footer make 11. The V1 page,
        // registered earlier, still fails.
        answer("order=viewCount", page(12, "V1", videos(1, 10)));
        activity.findViewById(R.id.button_try_again).performClick();
        settle();
        assertEquals(View.GONE, activity.findViewById(R.id.page_error).getVisibility());
        RecyclerView.Adapter<?> adapter = adapter(activity, R.id.main_recycler);
        assertEquals(11, adapter.getItemCount());

        scrollToEnd(activity, R.id.main_recycler);
        View footer = lastRow(activity);
        // When a later page fails, its error shows inside the footer rather than in the page
        // panel.
        assertEquals(View.VISIBLE, footer.findViewById(R.id.loadmore_errorlayout).getVisibility());
        answer("pageToken=V1", page(12, null, videos(11, 12)));
        // The broad key is re-registered after V1 so that V1 is still checked first.
        answer("order=viewCount", page(12, "V1", videos(1, 10)));
        footer.findViewById(R.id.loadmore_retry).performClick();
        settle();
        assertEquals(2, requests("pageToken=V1").size());
        // Footer retry asks for V1 a second time; 10 + 2 = 12, with no footer because no token
        // follows.
        assertEquals(12, adapter.getItemCount());
        assertFalse(footerLast(adapter));
    }

    @Test
    public void eachCategoryAsksItsChannelAndOrder() throws Exception {
        // Each row gives the category id, its expected title, channel and order; id 9 expects the
        // same title, channel and order as id 1.
        Object[][] categories = {
                {1, R.string.category1, Constants.CHANNELID, "date"},
                {2, R.string.category2, Constants.CHANNELID, "rating"},
                {3, R.string.category3, Constants.CHANNELID, "videoCount"},
                {4, R.string.category4, Constants.CHANNELID, "viewCount"},
                {5, R.string.category5, Constants.CHANNELID, "title"},
                {6, R.string.category6, Constants.ATTITUDEID, "date"},
                {8, R.string.category8, Constants.CHANNELID, "date"},
                {9, R.string.category1, Constants.CHANNELID, "date"}};
        for (Object[] category : categories) {
            answer("/youtube/v3/search", page(1, null, videos(1, 1)));
            Activity activity = open(CategoryActivity.class, new Intent().putExtra("CATEGORYID", (int) category[0]));
            assertEquals(app.getString((int) category[1]), title(activity));
            String request = requests("/youtube/v3/search").get(requests("/youtube/v3/search").size() - 1);
            // The trailing "&" requires the order value to end there, so one value cannot match as
            // a prefix of another.
            assertTrue(request, request.contains("channelId=" + category[2]) && request.contains("order=" + category[3] + "&"));
            // Only category 8 sends publishedBefore, with its colons URL-encoded as %3A.
            assertEquals(request, (int) category[0] == 8, request.contains("publishedBefore=" + Constants.d_date.replace(":", "%3A")));
        }
    }

    @Test
    public void devotionalCategoryPagesWithPublishedBeforeShowsABannerAndRetries() throws Exception {
        failTransport("/youtube/v3/search");
        CategoryActivity activity = open(CategoryActivity.class, new Intent().putExtra("CATEGORYID", 8));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.page_error).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.category_rl).getVisibility());
        // The failed load hides the content but still shows the banner, a Facebook AdView while
        // ADS_TYPE keeps its default.
        assertTrue(((LinearLayout) activity.findViewById(R.id.adView)).getChildAt(0) instanceof com.facebook.ads.AdView);

        failTransport("pageToken=D2");
        answer("pageToken=D1", page(22, "D2", videos(11, 20)));
        // D2 and D1 are registered before the broad search key, which every paging request also
        // contains.
        answer("/youtube/v3/search", page(22, "D1", videos(1, 10)));
        activity.findViewById(R.id.button_try_again).performClick();
        settle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.category_rl).getVisibility());
        scrollToEnd(activity, R.id.main_recycler);
        String next = requests("pageToken=D1").get(0);
        assertTrue(next, next.contains("publishedBefore="));
        RecyclerView.Adapter<?> adapter = adapter(activity, R.id.main_recycler);
        // 10 + 10 rows plus the footer gives 21; the D1 request also carried publishedBefore.
        assertEquals(21, adapter.getItemCount());

        scrollToEnd(activity, R.id.main_recycler);
        // The failed D2 load does not repeat D1, and its error shows in the footer.
        assertEquals(1, requests("pageToken=D1").size());
        assertEquals(View.VISIBLE, lastRow(activity).findViewById(R.id.loadmore_errorlayout).getVisibility());
        answer("pageToken=D2", page(22, null, videos(21, 22)));
        answer("/youtube/v3/search", page(22, "D1", videos(1, 10)));
        lastRow(activity).findViewById(R.id.loadmore_retry).performClick();
        settle();
        // After the footer retry, 20 + 2 = 22 rows with no footer.
        assertEquals(22, adapter.getItemCount());
        assertFalse(footerLast(adapter));

        activity.findViewById(R.id.back_iv).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void googleBannerUsesTheStoredUnitWhenTheAdTypeIsOne() throws Exception {
        // The stored banner unit is read from the AD_SH_PF file under the ban key.
        app.getSharedPreferences(app.getString(R.string.AD_SH_PF), 0).edit().putString(app.getString(R.string.ban), "ban-9").commit();
        SplashActivity.ADS_TYPE = 1;
        try {
            CategoryActivity activity = open(CategoryActivity.class, new Intent().putExtra("CATEGORYID", 2));
            View banner = ((LinearLayout) activity.findViewById(R.id.adView)).getChildAt(0);
            assertEquals("ban-9", ((com.google.android.gms.ads.AdView) banner).getAdUnitId());
        } finally {
            // ADS_TYPE is a shared static, so it is set back to 0 even when the test fails,
            // leaving later tests unaffected.
            SplashActivity.ADS_TYPE = 0;
        }
    }

    @Test
    public void searchListsPagesOfTheQuery() throws Exception {
        answer("pageToken=S1", page(15, null, videos(11, 15)));
        answer("q=dance", page(15, "S1", videos(1, 10)));
        NewSearchActivity activity = open(NewSearchActivity.class, new Intent().putExtra("QUERY", "dance"));
        String first = requests("q=dance").get(0);
        assertTrue(first, first.contains("channelId=" + Constants.CHANNELID));
        RecyclerView.Adapter<?> adapter = adapter(activity, R.id.image_search_rv);
        // Ten results plus the footer; after scrolling, the S1 page brings the total to 15 with no
        // footer.
        assertEquals(11, adapter.getItemCount());
        scrollToEnd(activity, R.id.image_search_rv);
        assertEquals(15, adapter.getItemCount());
        assertFalse(footerLast(adapter));
    }

    @Test
    public void emptySearchSaysNotFoundWithoutRetryAndAFailureOffersRetry() throws Exception {
        answer("q=nothing", page(0, null, ""));
        NewSearchActivity empty = open(NewSearchActivity.class, new Intent().putExtra("QUERY", "nothing"));
        assertEquals(View.VISIBLE, empty.findViewById(R.id.linear_layout_page_error).getVisibility());
        assertEquals(app.getString(R.string.search_notfound), ((TextView) empty.findViewById(R.id.error_tv)).getText().toString());
        // An empty result shows search_notfound with no retry button.
        assertEquals(View.GONE, empty.findViewById(R.id.button_try_again).getVisibility());

        NewSearchActivity refused = open(NewSearchActivity.class, new Intent().putExtra("QUERY", "refused"));
        // "refused" has no answer, so it gets 404 and shows the panel with retry.
        assertEquals(View.VISIBLE, refused.findViewById(R.id.linear_layout_page_error).getVisibility());
        assertEquals(View.VISIBLE, refused.findViewById(R.id.button_try_again).getVisibility());

        failTransport("q=broken");
        NewSearchActivity failed = open(NewSearchActivity.class, new Intent().putExtra("QUERY", "broken"));
        assertEquals(View.VISIBLE, failed.findViewById(R.id.linear_layout_page_error).getVisibility());
        assertEquals(View.VISIBLE, failed.findViewById(R.id.button_try_again).getVisibility());
        answer("q=broken", page(1, null, videos(1, 1)));
        failed.findViewById(R.id.button_try_again).performClick();
        settle();
        // After a failure, retry with an answer in place shows the single result with no footer.
        assertEquals(1, adapter(failed, R.id.image_search_rv).getItemCount());
    }
}
