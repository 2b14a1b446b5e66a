/*
 * Hosts the app's main screen: a drawer, a bottom app bar with a floating button, and a frame
 * where the home, favourites and downloads fragments replace one another. onCreate binds views and
 * asks for storage access first. A stored first-run value of 1 sends the user to HomeActivity and
 * skips the rest of the setup; other values schedule a next-day alarm, wire the search view and
 * icons, and load the home fragment. A value of 2 also shows two chained tap prompts, then stores
 * 3 so they appear only once. Back presses close search first, then return to home, then show the
 * exit dialog.
 */
package com.drabedex.tiktok.vigo.devcops.videostatus;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.bottomappbar.BottomAppBar;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion;
import com.drabedex.tiktok.vigo.devcops.videostatus.Dialog.BottomNavigationDialog;
import com.drabedex.tiktok.vigo.devcops.videostatus.Dialog.ExitDialog;
import com.drabedex.tiktok.vigo.devcops.videostatus.Downloader.ProgressDownloader;
import com.drabedex.tiktok.vigo.devcops.videostatus.Fragment.DownloadsFragment;
import com.drabedex.tiktok.vigo.devcops.videostatus.Fragment.FavouriteFragment;
import com.drabedex.tiktok.vigo.devcops.videostatus.Fragment.HomeFragment;
import com.drabedex.tiktok.vigo.devcops.videostatus.Receiver.DateChangeReceiver;
import com.drabedex.tiktok.vigo.devcops.videostatus.Utils.Constants;
import com.drabedex.tiktok.vigo.devcops.videostatus.Utils.SetAnimation;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

public class MainActivity extends AppCompatActivity {
    public static String CATEGORY_TYPE = "Category_Type";
    public static String CATEGORY_NAME = "Category_Name";
    /**
     * Static flag set to true just before the bottom navigation dialog is shown from the action
     * button; nothing in this class sets it back to false.
     */
    public static Boolean isActive = false;
    public TextView appbar_nameTv;
    public ImageView backIv;
    public ImageView searchIv;
    private ImageView downloadIv;
    public FloatingActionButton actionButton;
    public BottomAppBar bottomAppBar;
    private ImageView favouriteIv;
    private FloatingSearchView searchView;
    public LinearLayout navLayout;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;

    /**
     * Request code matched in onRequestPermissionsResult; results arriving with any other code are
     * ignored there.
     */
    private final int PERMISSION_REQUEST_CODE = 101;
    /**
     * Both the search icon handler and onBackPressed update this, so a tap after a back press
     * shows the view again instead of trying to hide it.
     */
    private Boolean searchActive = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Must run before anything below, because every listener and the search setup use the view
        // fields it binds.
        initialize();

        // Runs on every launch; when both permissions are already held it goes straight to
        // makeFolder, otherwise the folder waits for the permission result.
        requestPermission();

        // Defaults to 1 when the key has never been written, so a fresh install takes the first
        // branch. Example: stored 2 shows the prompts and then writes 3; stored 3 shows no
        // prompts.
        int check = getSharedPreferences("PREFERENCE", MODE_PRIVATE).getInt("isFirstRun", 1);
        if (check == 1) {
            // On this branch none of the setup in the else block runs, so in this instance the
            // icons, search view and fragment frame are left without listeners or content.
            Intent hintsIntent = new Intent(MainActivity.this, HomeActivity.class);
            startActivity(hintsIntent);

        } else {
            if (check == 2) {
                // The first prompt targets the floating button; its state listener chains the
                // prompt for the search icon.
                new MaterialTapTargetPrompt.Builder(MainActivity.this)
                        .setTarget(R.id.fab)
                        .setPrimaryText("Start Browsing!")
                        .setSecondaryText("Tap to get Videos of New Categories")
                        .setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener() {
                            @Override
                            public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {
                                // show the search prompt once the first one has been tapped
                                if (state == MaterialTapTargetPrompt.STATE_FOCAL_PRESSED)
                                    new MaterialTapTargetPrompt.Builder(MainActivity.this)
                                            .setTarget(R.id.search_iv)
                                            .setPrimaryText("Search Your Favourite Videos")
                                            .setSecondaryText("Tap here to search more Favourite Video Songs")
                                            .setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener() {
                                                @Override
                                                public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {
                                                }
                                            })
                                            .show();
                            }
                        })
                        .show();
                // commit() writes synchronously, so the prompts do not come back even if the
                // process ends right after.
                getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit().putInt("isFirstRun", 3).commit();
            }

            setAlarm();
            setSearch();
            // Loaded without a back stack entry, like every fragment swap here.
            setFragment(new HomeFragment());

            searchIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // searchActive tracks taps on this icon and is cleared when back hides the
                    // view; the enter animation plays only when showing the view.
                    if (searchActive) {
                        searchView.setVisibility(View.GONE);
                        searchActive = false;
                    } else {
                        searchActive = true;
                        searchView.setAnimation(AnimationUtils.loadAnimation(MainActivity.this, R.anim.enter));
                        searchView.setVisibility(View.VISIBLE);
                    }
                }
            });

            backIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // initialize replaced this icon's image with the navigation icon, so it opens
                    // the drawer instead of going back.
                    drawerLayout.openDrawer(GravityCompat.START);

                }
            });

            SetAnimation setAnimation = new SetAnimation();
            setAnimation.set(actionButton);
            setonClick();

            favouriteIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setFragment(new FavouriteFragment());

                }
            });

            downloadIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setFragment(new DownloadsFragment());
                }
            });
        }
    }

    /**
     * The floating button's tag decides its role: when it equals the cat4 or my_favourite string,
     * a tap returns to the home fragment; any other tag opens the BottomNavigationDialog. This
     * class only reads the tag.
     */
    private void setonClick() {
        actionButton.setClickable(true);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((actionButton.getTag().equals(getResources().getString(R.string.cat4))) || (actionButton.getTag().equals(getResources().getString(R.string.my_favourite)))) {
                    setFragment(new HomeFragment());
                } else {
                    isActive = true;
                    BottomNavigationDialog d = new BottomNavigationDialog();
                    d.show(getSupportFragmentManager(), d.TAG);
                }

            }
        });
    }
    /**
     * Replaces whatever is in main_fl with a new fragment, using the enter and exit animations. No
     * addToBackStack call is made, so the system back key pops nothing, and onBackPressed routes
     * favourites and downloads back to home itself.
     */
    private void setFragment(Fragment fragment) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.enter,R.anim.exit);
        ft.replace(R.id.main_fl, fragment);
        ft.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Must run after setContentView, because findViewById looks up views in the inflated layout;
     * it also installs the drawer's item listener.
     */
    private void initialize() {
        appbar_nameTv = findViewById(R.id.appBar_name);
        backIv = findViewById(R.id.back_iv);
        backIv.setImageResource(R.drawable.navigation);
        // MULTIPLY keeps the icon's shape and tints its colours toward colorPrimary.
        backIv.setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
        searchIv = findViewById(R.id.search_iv);
        searchView = findViewById(R.id.main_search_view);
        favouriteIv = findViewById(R.id.favourite_iv);
        downloadIv = findViewById(R.id.download_iv);
        bottomAppBar = findViewById(R.id.bottom_bar);
        actionButton = findViewById(R.id.fab);
        navLayout = findViewById(R.id.bottom_ll);
        drawerLayout = findViewById(R.id.my_drawer_layout);

        // Makes the bottom bar the action bar, so the menu inflated in onCreateOptionsMenu appears
        // on it.
        setSupportActionBar(bottomAppBar);
        navigationView = findViewById(R.id.nav_view);

        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
                int id = menuItem.getItemId();

                // Home, favourites and downloads swap fragments; rate and share leave the app
                // through intents; exit only closes the drawer.
                switch (id) {
                    case R.id.nav_home:
                        setFragment(new HomeFragment());
                        break;
                    case R.id.my_favourite:
                        setFragment(new FavouriteFragment());
                        break;
                    case R.id.my_downloaded:
                        setFragment(new DownloadsFragment());
                        break;
                    case R.id.nav_rate:
                        final String appPackageName = getPackageName(); // package name of the app
                        Intent rateIntent = new Intent(Intent.ACTION_VIEW);
                        rateIntent.setData(Uri.parse("market://details?id=" + appPackageName));
                        try {
                            startActivity(rateIntent);
                        } catch (ActivityNotFoundException anfe) {
                            rateIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                            startActivity(rateIntent);
                        }
                        break;
                    case R.id.nav_share:
                        shareThisApp();
                        break;
                    case R.id.nav_exit:
                        drawerLayout.closeDrawer(GravityCompat.START);
                        break;
                }

                // close drawer when item is tapped
                drawerLayout.closeDrawer(GravityCompat.START);

                // Returning true marks the tapped item as selected in the drawer.
                return true;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_saved_video_fragment, menu);
        return true;
    }

    /**
     * Sends plain text, with the app name as subject and a store link built from the package name.
     * It goes through a chooser, so the user picks the target app each time.
     */
    public void shareThisApp() {
        Intent i = new Intent(android.content.Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
        String sAux = "\nLet me recommend you this application\n";
        sAux += "https://play.google.com/store/apps/details?id=" + getPackageName() + "\n";
        i.putExtra(android.content.Intent.EXTRA_TEXT, sAux);
        startActivity(Intent.createChooser(i, getResources().getString(R.string.share_chooser_text)));
    }

    /**
     * Collects only the storage permissions not yet granted and requests them in one call.
     * PERMISSIONS stays null when nothing is missing, which sends control to makeFolder. Example:
     * write granted and read denied gives PERMISSIONS = [READ], so grantResults[0] later refers to
     * read.
     */
    private void requestPermission() {
        String[] PERMISSIONS = null;
        String PermissionWriteStorage = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        String PermissionReadStorage = Manifest.permission.READ_EXTERNAL_STORAGE;

        int writeResult = ActivityCompat.checkSelfPermission(MainActivity.this, PermissionWriteStorage);
        int readResult = ActivityCompat.checkSelfPermission(MainActivity.this, PermissionReadStorage);

        List<String> listPermissionsNeeded = new ArrayList<>();

        if (writeResult != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(PermissionWriteStorage);
        }
        if (readResult != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(PermissionReadStorage);
        }
        if (!listPermissionsNeeded.isEmpty()) {
            PERMISSIONS = listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]);
        }

        if (PERMISSIONS != null && PERMISSIONS.length > 0) {
            ActivityCompat.requestPermissions(MainActivity.this, PERMISSIONS, PERMISSION_REQUEST_CODE);
        } else {
            makeFolder(Constants.Ext_dir);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // Only the first result is checked: write if it was requested, otherwise read. An
                // empty result array, as from a cancelled request, falls through to makeFolder.
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(MainActivity.this, "Please allow Permission", Toast.LENGTH_SHORT).show();
                } else {
                    makeFolder(Constants.Ext_dir);
                }
                return;
        }
    }

    /**
     * Submitting a query opens NewSearchActivity with the text under the QUERY extra, the key that
     * activity reads; clicking a suggestion does nothing.
     */
    private void setSearch() {
        searchView.setOnSearchListener(new FloatingSearchView.OnSearchListener() {
            @Override
            public void onSuggestionClicked(SearchSuggestion searchSuggestion) {
            }

            @Override
            public void onSearchAction(String currentQuery) {
                Intent i = new Intent(MainActivity.this, NewSearchActivity.class);
                i.putExtra("QUERY", currentQuery);
                startActivity(i);
                overridePendingTransition(R.anim.enter, R.anim.exit);
            }
        });
        searchView.setOnHomeActionClickListener(new FloatingSearchView.OnHomeActionClickListener() {
            @Override
            public void onHomeClicked() {
                searchIv.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Checks run in order: an open or focused search view is closed first; otherwise
        // favourites or downloads return to home; otherwise the exit dialog appears.
        // super.onBackPressed is not called, so the activity never finishes from here.
        if (searchView.isSearchBarFocused() || searchView.getVisibility() == View.VISIBLE) {
            searchView.clearSearchFocus();
            searchView.setVisibility(View.GONE);
            searchActive = false;
        } else {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_fl);
            if (fragment instanceof DownloadsFragment || fragment instanceof FavouriteFragment) {
                setFragment(new HomeFragment());
            } else {
                ExitDialog exitDialog = new ExitDialog(MainActivity.this);
                exitDialog.show();
            }
        }
    }

    /**
     * Returns true when the path already exists or mkdirs creates it together with any missing
     * parents, and false when creation fails; the callers in this class ignore the result.
     */
    public boolean makeFolder(String foldername) {
        File file = new File(foldername);
        if (file.exists()) {
            return true;
        } else {
            return file.mkdirs();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException for a receiver not registered with
        // this context; the catch logs any exception so destruction completes.
        try {
            unregisterReceiver(new ProgressDownloader(MainActivity.this).onComplete);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Schedules a one-shot RTC alarm for this moment plus one calendar day that broadcasts to
     * DateChangeReceiver; for example, set at 14:30 it fires at 14:30 the next day. RTC does not
     * wake the device, so delivery waits until the device is awake. The intent, request code 0 and
     * flags are the same on every call, so each call replaces the alarm scheduled before it.
     */
    private void setAlarm() {
        Intent mIntent = new Intent(MainActivity.this, DateChangeReceiver.class);
        mIntent.addFlags(Intent.FLAG_RECEIVER_REPLACE_PENDING);
        PendingIntent mDateChangeSender = PendingIntent.getBroadcast(this, 0, mIntent, 0);
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        cal.add(Calendar.DATE, 1);

        am.set(AlarmManager.RTC,
                cal.getTimeInMillis(),
                mDateChangeSender);
    }
}
