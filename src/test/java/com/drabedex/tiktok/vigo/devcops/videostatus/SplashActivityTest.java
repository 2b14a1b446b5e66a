/*
 * Launches SplashActivity against registered answers and checks three things: how it fetches the
 * ad configuration and the custom ad pages, what it stores in shared preferences for each ad type,
 * and when it hands off to MainActivity. launch builds and resumes the activity, then settles so
 * its requests finish before the assertions run.
 */
package com.drabedex.tiktok.vigo.devcops.videostatus;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SplashActivityTest extends AppTestBase {

    /**
     * Template for the ad configuration reply; the %s fills adType, which decides which unit ids
     * get stored.
     */
    private static final String CONFIG = "{\"status\":{\"status\":\"success\",\"adType\":\"%s\"},\"data\":{"
            + "\"bannerAdUnit\":\"ban-1\",\"applicationId\":\"app-1\",\"interstitialAdUnit\":\"inter-1\","
            + "\"rewardedVideoAdUnit\":\"reward-1\",\"nativeBannerAdUnit\":\"nb-1\",\"nativeAdUnit\":\"native-1\","
            + "\"mediumAdUnit\":\"medium-1\"}}";

    private SharedPreferences adPrefs() {
        return app.getSharedPreferences(app.getString(R.string.AD_SH_PF), 0);
    }

    /**
     * Reads one stored ad unit, using the string resource that names its key, and returns null
     * when the unit was not saved.
     */
    private String unit(int key) {
        return adPrefs().getString(app.getString(key), null);
    }

    private SplashActivity launch() throws InterruptedException {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        settle();
        return activity;
    }

    @Test
    public void firstLaunchStoresAdConfigAndAllAdPagesThenOpensMain() throws Exception {
        // Two pages of TYPE=1 custom ads are served (a1 and a2, then a3), and all three must end
        // up in the Custom_AD preference.
        answer("AdMob.php", String.format(CONFIG, "1"));
        answer("TYPE=1&PAGE=1", ads(2, "a1", "a2"));
        answer("TYPE=1&PAGE=2", ads(2, "a3"));

        SplashActivity activity = launch();

        // The second space-separated part of the recorded config request must be the Package-Name
        // parameter for this app.
        assertEquals("Package-Name=" + app.getPackageName(), requests("AdMob.php").get(0).split(" ")[1]);
        assertEquals("ban-1", unit(R.string.ban));
        assertEquals("app-1", unit(R.string.appId));
        assertEquals("inter-1", unit(R.string.inter));
        assertEquals("reward-1", unit(R.string.reward));
        // With adType 1, the banner, app, interstitial and rewarded units are kept, but the native
        // unit is not.
        assertNull(unit(R.string.nativeAd));
        String stored = app.getSharedPreferences(app.getString(R.string.Custom_AD_SHPF), 0)
                .getString(app.getString(R.string.Custom_AD), "");
        assertTrue(stored, stored.contains("\"a1\"") && stored.contains("\"a2\"") && stored.contains("\"a3\""));

        // Nothing opens at once. After 2.6 s of clock time, MainActivity is started and the splash
        // is finishing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // A splash that is destroyed before the delay ends must start nothing.
        SplashActivity left = Robolectric.buildActivity(SplashActivity.class).setup().pause().stop().destroy().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
        assertNull(shadowOf(left).getNextStartedActivity());
    }

    @Test
    public void otherAdTypeStoresNativeAndMediumUnits() throws Exception {
        answer("AdMob.php", String.format(CONFIG, "2"));
        launch();
        assertEquals("ban-1", unit(R.string.ban));
        assertEquals("nb-1", unit(R.string.nativeBan));
        assertEquals("native-1", unit(R.string.nativeAd));
        assertEquals("medium-1", unit(R.string.mediumAd));
        // adType 2 stores the native, native banner and medium units and leaves the rewarded unit
        // unset.
        assertNull(unit(R.string.reward));
    }

    @Test
    public void failedStatusStoresNothing() throws Exception {
        answer("AdMob.php", "{\"status\":{\"status\":\"failed\",\"adType\":\"0\"},\"data\":null}");
        launch();
        // A failed status must leave the ad preference file completely empty.
        assertTrue(adPrefs().getAll().isEmpty());
    }

    @Test
    public void storedBannerUnitSkipsTheConfigRequest() throws Exception {
        // A cached banner unit counts as configured: the config request is skipped, but the single
        // page of custom ads is still fetched.
        adPrefs().edit().putString(app.getString(R.string.ban), "cached").commit();
        answer("TYPE=1&PAGE=1", ads(1, "a1"));
        launch();
        assertTrue(requests("AdMob.php").isEmpty());
        assertEquals(1, requests("AdApi.php").size());
    }
}
