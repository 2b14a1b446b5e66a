/*
 * Base for Robolectric tests that run the app against a local MockWebServer. Each test gets a
 * fresh server, and the RetrofitClient system property points every base URL at it. The dispatcher
 * logs each request as its path plus form body, then returns the first registered answer whose key
 * appears in that text, or 404 if none does. settle() runs the main looper until traffic stops.
 * The JSON helpers build search pages and ad lists shaped like the app's models.
 */
package com.drabedex.tiktok.vigo.devcops.videostatus;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.drabedex.tiktok.vigo.devcops.videostatus.Utils.RetrofitClient;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app against a MockWebServer reached through RetrofitClient's setting. A test answers a
 * request whose path and form body contain a given text.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected final Application app = RuntimeEnvironment.getApplication();
    protected final MockWebServer server = new MockWebServer();
    /**
     * Insertion order decides which answer wins when several keys match. For example, paging
     * requests carry both "order=date" and "pageToken=T1", so ListsTest registers the pageToken
     * keys first.
     */
    private final Map<String, MockResponse> answers = new LinkedHashMap<>();
    /**
     * Every request the server has received, in order; requests() filters this list.
     */
    private final List<String> seen = new ArrayList<>();

    @Before
    public void startServer() throws IOException {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // The body is cloned so that reading it does not drain the recorded buffer. The
                // dispatcher runs on the server's thread, which is why both lists are locked.
                String text = request.getPath() + " " + request.getBody().clone().readUtf8();
                synchronized (seen) {
                    seen.add(text);
                }
                synchronized (answers) {
                    for (Map.Entry<String, MockResponse> answer : answers.entrySet()) {
                        if (text.contains(answer.getKey())) {
                            return answer.getValue();
                        }
                    }
                }
                // Unmatched requests get 404. ListsTest's "refused" search and the favourites
                // thumbnails depend on this.
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        // Every Retrofit base URL now goes to this server's scheme, host and port while keeping
        // its own path.
        System.setProperty(RetrofitClient.SERVER_PROPERTY, server.url("/").toString());
    }

    @After
    public void stopServer() throws IOException {
        // Glide is reset so that image loads queued against this server do not carry over into the
        // next test.
        Glide.tearDown();
        server.shutdown();
        // Cleared so that the next test's client, or any non-test code, does not keep using a
        // server that has shut down.
        System.clearProperty(RetrofitClient.SERVER_PROPERTY);
    }

    /** Answers requests that contain match, after the matches given before. */
    protected void answer(String match, String json) {
        answer(match, new MockResponse().setBody(json));
    }

    /** Requests that contain match fail in transport. */
    protected void failTransport(String match) {
        // The connection closes before any response, so the app sees a transport failure rather
        // than an HTTP error code.
        answer(match, new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
    }

    private void answer(String match, MockResponse response) {
        synchronized (answers) {
            // Removing before putting moves a re-registered key to the end. It is then tried after
            // every other key, which is why ListsTest re-registers the broad key after the
            // specific pageToken one.
            answers.remove(match);
            answers.put(match, response);
        }
    }

    /** Path and form body of each request so far that contains match. */
    protected List<String> requests(String match) {
        List<String> found = new ArrayList<>();
        synchronized (seen) {
            for (String text : seen) {
                if (text.contains(match)) {
                    found.add(text);
                }
            }
        }
        return found;
    }

    /** Opens MainActivity with storage granted; isFirstRun 0 leaves the stored launch count unset. */
    protected MainActivity main(int isFirstRun) throws InterruptedException {
        // Storage is granted up front so MainActivity does not stop to ask for it.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (isFirstRun != 0) {
            // Written to the "PREFERENCE" file under "isFirstRun" before the activity is built, so
            // the activity reads it during setup.
            app.getSharedPreferences("PREFERENCE", 0).edit().putInt("isFirstRun", isFirstRun).commit();
        }
        // setup() takes the activity through create, start, resume and becoming visible.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return activity;
    }

    /** Runs the main looper until the server has been quiet for a while and its answers are in. */
    protected void settle() throws InterruptedException {
        // count starts at -1, so the first pass can never count as quiet. The loop ends only after
        // six passes in a row with an unchanged request count, which is at least 240 ms of sleep
        // with no new traffic.
        int count = -1;
        for (int quiet = 0; quiet < 6; ) {
            // Idling the main looper delivers Retrofit callbacks, because RetrofitClient posts
            // them to a main-thread Handler.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(40);
            int now = server.getRequestCount();
            quiet = now == count ? quiet + 1 : 0;
            count = now;
        }
        // One last idle runs any callbacks posted after the final count check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected String video(String id, String title, String publishedAt, String description) {
        // Thumbnail URLs point at this server, so image loads add "/vi/" requests; ListsTest
        // subtracts those when it counts page requests.
        String url = server.url("/vi/" + id + ".jpg").toString();
        // Builds one search item with the id, snippet and three thumbnails that Item reads.
        return "{\"id\":{\"videoId\":\"" + id + "\"},\"snippet\":{\"publishedAt\":\"" + publishedAt
                + "\",\"title\":\"" + title + "\",\"description\":\"" + description + "\",\"thumbnails\":{"
                + "\"default\":{\"url\":\"" + url + "\"},\"medium\":{\"url\":\"" + url + "\"},\"high\":{\"url\":\"" + url + "\"}}}}";
    }

    /** Videos "Video from" to "Video to", with ids v(from) to v(to). */
    protected String videos(int from, int to) {
        StringBuilder json = new StringBuilder();
        for (int i = from; i <= to; i++) {
            // A comma comes before every item except the first, so videos(1, 3) yields three
            // comma-separated objects.
            json.append(i > from ? "," : "").append(video("v" + i, "Video " + i, "2020-01-01T10:00:00.000Z", "About " + i));
        }
        return json.toString();
    }

    protected static String page(int totalResults, String nextPageToken, String items) {
        // With a null token the key is left out, so getNextPageToken returns null and the page
        // counts as the last one.
        return "{" + (nextPageToken == null ? "" : "\"nextPageToken\":\"" + nextPageToken + "\",")
                + "\"pageInfo\":{\"totalResults\":" + totalResults + ",\"resultsPerPage\":10},\"items\":[" + items + "]}";
    }

    protected static String ads(int pages, String... ids) {
        // Each id x gives an ad with path images/x.png and a package name ending in x, in the
        // shape CustomAds reads.
        StringBuilder json = new StringBuilder("{\"pages\":" + pages + ",\"ads\":[");
        for (int i = 0; i < ids.length; i++) {
            json.append(i > 0 ? "," : "").append("{\"adId\":\"").append(ids[i]).append("\",\"path\":\"images/")
                    .append(ids[i]).append(".png\",\"package\":\"com.partner.app").append(ids[i]).append("\"}");
        }
        return json.append("]}").toString();
    }
}
