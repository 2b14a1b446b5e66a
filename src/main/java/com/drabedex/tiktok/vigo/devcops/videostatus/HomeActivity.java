/*
 * Runs a hint walkthrough: a ViewPager filled by HintPagerAdapter, a CircleIndicator that tracks
 * the current page, and a skip link that opens MainActivity. Each creation stores 2 under
 * isFirstRun in the PREFERENCE file. next() advances one page and is public so code outside this
 * class can call it.
 */
package com.drabedex.tiktok.vigo.devcops.videostatus;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.drabedex.tiktok.vigo.devcops.videostatus.Adapter.HintPagerAdapter;

import me.relex.circleindicator.CircleIndicator;

public class HomeActivity extends AppCompatActivity {


    CircleIndicator circleIndicator;
    ViewPager hintViewPager;
    HintPagerAdapter pagerAdapter;
    TextView skipTv;

    public static int indicatorItemNum = 6;

    GestureDetectorCompat mDetector;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);


        circleIndicator = findViewById(R.id.indicator);
        hintViewPager = findViewById(R.id.hint_viewpager);
        skipTv = findViewById(R.id.skip_tv);


        // commit writes synchronously and blocks until the value is stored, unlike apply.
        getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putInt("isFirstRun", 2).commit();


        pagerAdapter = new HintPagerAdapter(this);
        hintViewPager.setAdapter(pagerAdapter);
        hintViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);

            }
        });
        circleIndicator.setViewPager(hintViewPager);

        skipTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeActivity.this, MainActivity.class);
                // The walkthrough is not finished here, so Back from MainActivity returns to the
                // hints.
                startActivity(intent);
            }
        });

    }

    public void next() {
        // ViewPager clamps an index past the last page to the last one, so calling this on the
        // final hint leaves it in place.
        hintViewPager.setCurrentItem(hintViewPager.getCurrentItem() + 1);
    }

}
