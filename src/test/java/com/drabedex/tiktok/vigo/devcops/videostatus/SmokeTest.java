package com.drabedex.tiktok.vigo.devcops.videostatus;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void screensOpen() {
        System.setProperty("videostatus.server", "http://127.0.0.1:1");
        Robolectric.buildActivity(SplashActivity.class).setup();
        RuntimeEnvironment.getApplication().getSharedPreferences("PREFERENCE", 0).edit().putInt("isFirstRun", 3).commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        Robolectric.buildActivity(HomeActivity.class).setup();
        Robolectric.buildActivity(AllVideoActivity.class).setup();
        Robolectric.buildActivity(CategoryActivity.class, new Intent().putExtra("CATEGORYID", 8)).setup();
        Robolectric.buildActivity(NewSearchActivity.class, new Intent().putExtra("QUERY", "x")).setup();
        Robolectric.buildActivity(FullScreenActivity.class, new Intent().putExtra("VIDEO_URL", "/x.mp4").putExtra("TYPE", "Downloads")).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
