/*
 * Hosts the main screen, whose navigation drawer items swap fragments into content_frame, set the
 * shared selected year, share the app, or confirm an exit. onCreate forces light mode and the US
 * locale, requests notification permission on API 33 and later, and starts an update-status check
 * whose callback can show a non-cancelable update dialog. It also warns with a snackbar when the
 * device is offline. Each onResume fetches a JSON status in the background to show or hide the
 * today's-events item, and forwards a non-empty "message" extra to NotificationViewActivity. Back
 * exits from the home screen and otherwise starts a fresh MainActivity.
 */
package com.lantetro.calendar2019;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.Locale;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.calendar.fragments.CentralLeaveFragment;
import app.calendar.fragments.MuhurthamFragment;
import app.calendar.fragments.NjattuvelaFragment;
import app.calendar.fragments.NakshathramFragment;
import app.calendar.fragments.EventListFragment;
import fragments.VishesamFragment;
import app.calendar.fragments.FootnoteFragment;
import app.calendar.fragments.CalendarFragment;
import app.calendar.fragments.KarshikamFragment;

import status.StatusFetcher;
import status.StatusListener;
import network.ConnectivityChecker;
import ads.AdsInitializer;
import callbacks.AdInitListener;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, StatusListener {
    DrawerLayout drawerLayout;
    String statusMessage = "";
    Menu menu;
    /**
     * Written on the background thread in EventStatusTask and read in the UI-thread runnable that
     * sets the visibility of the today's-events item.
     */
    boolean eventStatusEnabled = true;
    /**
     * Stored by the update-status callback and read when Cancel is pressed in the update dialog.
     */
    boolean finishOnCancel = false;
    NotificationManager notificationManager;

    /**
     * Stays 0 until a drawer item is tapped, because the initial home fragment shown from onCreate
     * does not set it; onBackPressed treats 0 the same as home.
     */
    int selectedMenuItemId;
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        selectedMenuItemId = item.getItemId();
        showFragment(selectedMenuItemId);
        return true;
    }

    /**
     * Only ids that build a fragment replace content_frame; exit, share and unknown ids leave the
     * current fragment in place. The drawer is closed in every case.
     */
    private void showFragment(int id) {
        Fragment fragment = null;

        switch (id) {
            case R.id.nav_home:
                // Each of the three year entries sets selectedYear before creating the same
                // CalendarFragment class; home restores defaultYear.
                MBhumiApplication.selectedYear = MBhumiApplication.defaultYear;
                fragment = new CalendarFragment();
                break;
            case R.id.nav_home_2021:
                MBhumiApplication.selectedYear = 2021;
                fragment = new CalendarFragment();
                break;
            case R.id.nav_home_2022:
                MBhumiApplication.selectedYear = 2022;
                fragment = new CalendarFragment();
                break;
            case R.id.nav_muhurtham:
                fragment = new MuhurthamFragment();
                break;
            case R.id.nav_star:
                fragment = new NakshathramFragment();
                break;
            case R.id.nav_njatuvela:
                fragment = new NjattuvelaFragment();
                break;
            case R.id.nav_karshikam:
                fragment = new KarshikamFragment();
                break;
            case R.id.nav_central:
                fragment = new CentralLeaveFragment();
                break;
            case R.id.nav_vishesham:
                fragment = new VishesamFragment("vishesham");
                break;
            case R.id.nav_event:
                // The two event entries use one fragment class and differ only in the string
                // passed to it.
                fragment = new EventListFragment("event");
                break;
            case R.id.nav_todays_event:
                fragment = new EventListFragment("today");
                break;
            case R.id.nav_footnote:
                fragment = new FootnoteFragment();
                break;
            case R.id.nav_exit:
                drawerLayout.closeDrawer(GravityCompat.START);

                new AlertDialog.Builder(MainActivity.this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle("Closing Calendar")
                        .setMessage("Are you sure you want to close Calendar?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // finishAffinity finishes this activity and every activity below
                                // it in the task that shares its affinity.
                                finishAffinity();
                            }

                        })
                        .setNegativeButton("No", null)
                        .show();

                break;

            case R.id.nav_share:
                try {
                    String appName = getString(R.string.app_name);
                    Intent share = new Intent(android.content.Intent.ACTION_SEND);

                    share.setType("text/plain");

                    share.putExtra(android.content.Intent.EXTRA_TITLE, appName);
                    share.putExtra(android.content.Intent.EXTRA_SUBJECT, appName);
                    share.putExtra(android.content.Intent.EXTRA_TEXT, "\n " + " \n" + appName +"\n " + " \n"+ "http://bit.ly/Sample_Calendar \n\n");

                    startActivity(Intent.createChooser(share, "Choose one"));
                } catch (Exception e) {
                }
                break;
        }
        // fragment is null for the exit and share entries, so no transaction is made for them.
        if (fragment != null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.content_frame, fragment);
            fragmentTransaction.commit();
        }
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
    }


    @Override
    public void onUpdateStatusChecked(boolean update, boolean finishOnCancel) {
        this.finishOnCancel = finishOnCancel;
        if (update) {
            showUpdateDialog();
        }
    }

    public void showUpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setTitle(getString(R.string.app_name));
        builder.setMessage(getString(R.string.update_message));

        // A non-cancelable dialog cannot be closed with Back or an outside tap; the user must pick
        // one of its buttons.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                // The market: URI asks the store app to open the listing for this package name.
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(goToMarket);
                dialog.cancel();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // When the status check requested it, declining the update closes this activity.
                if (finishOnCancel) {
                    finish();
                }
                dialog.dismiss();
            }
        });
        builder.show();

    }

    @Override
    public void onBackPressed() {
        // On home, or before any drawer tap, Back exits through ExitActivity. Otherwise a new
        // MainActivity is started, which opens on home, and super is not called, so this instance
        // is not finished here.
        if (selectedMenuItemId == R.id.nav_home || selectedMenuItemId == 0) {
            ExitActivity.exitApplication(this);
        } else {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Night mode is set before setContentView so the layout inflates in light mode.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        AdsInitializer.initialize(this, new AdInitListener());
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Locale locale = Locale.US;
        // Locale.setDefault changes the process-wide default, which every later SimpleDateFormat
        // built without a locale uses, including those in EventAddActivity.
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

        // Notifications need a runtime permission from API 33 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                // The request runs asynchronously under code 101, and onCreate carries on without
                // waiting for the answer.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.POST_NOTIFICATIONS},
                        101);
            }
        }

        // The fetch reports back through onUpdateStatusChecked, because this activity is passed in
        // as the listener.
        new StatusFetcher(getApplicationContext(), this).execute();

        if (!ConnectivityChecker.isOnline(MainActivity.this)) {
            Snackbar snackbar = Snackbar.make(findViewById(R.id.drawer_layout), "No Internet",
                    Snackbar.LENGTH_LONG);
            // The cast below requires the snackbar's layout params to be FrameLayout params;
            // margins of 10 px are applied on all four sides.
            ViewGroup.LayoutParams params = ((Snackbar.SnackbarLayout) snackbar.getView()).getLayoutParams();
            ((FrameLayout.LayoutParams) params).setMargins(10, 10, 10, 10);
            snackbar.show();
        }

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(toggle);
        // syncState makes the toolbar's drawer icon match the drawer's current open or closed
        // state.
        toggle.syncState();
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Shows the calendar on start without setting selectedMenuItemId, which is why Back treats
        // 0 as home.
        showFragment(R.id.nav_home);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent lets onResume read the "message" extra from the newest
        // intent when this activity is reused.
        setIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Downloads the URL given as the first parameter, reads the JSON "status" field, and shows the
     * today's-events drawer item only when that field is "enabled".
     */
    class EventStatusTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            // Nothing is fetched while the activity is finishing, and the task returns null in
            // every case.
            if (!isFinishing()) {

                NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
                // The menu is captured here so that the UI-thread runnable in the finally block
                // can toggle the item.
                menu = navigationView.getMenu();
                // Starts as false, so a failed fetch, a blank body or any status other than
                // "enabled" hides the item.
                eventStatusEnabled = false;

                try {
                    URL url = new URL(params[0]);

                    URLConnection con = url.openConnection();
                    InputStream in = con.getInputStream();
                    String encoding = con.getContentEncoding();
                    encoding = encoding == null ? "UTF-8" : encoding;
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    byte[] buf = new byte[8192];
                    int len = 0;
                    // The body is read in chunks of up to 8192 bytes until read returns -1 at end
                    // of stream.
                    while ((len = in.read(buf)) != -1) {
                        baos.write(buf, 0, len);
                    }
                    in.close();
                    String body = new String(baos.toByteArray(), encoding);

                    ObjectMapper jsonParser = new ObjectMapper();
                    // A body made only of newlines and spaces leaves the item hidden.
                    if (!body.replace("\n", "").trim().equals("")) {

                        // Malformed JSON throws a JsonProcessingException, which is an
                        // IOException, so it is handled by the IOException catch below.
                        JsonNode jsonStatus =  jsonParser.readTree(body).get("status");

                        // The value is compared after trimming, so {"status":" enabled "} shows
                        // the item and "disabled" hides it.
                        if (!jsonStatus.asText().trim().equals("") &&
                                jsonStatus.asText().trim().equals("enabled")) {
                            eventStatusEnabled = true;
                        } else {
                            statusMessage = "";
                        }
                    } else {
                        statusMessage = "";
                    }
                } catch (UnknownHostException ex) {
                    eventStatusEnabled = false;
                    statusMessage =  "Please check your internet connection";
                } catch (IOException e) {
                    eventStatusEnabled = false;
                    e.printStackTrace();
                    statusMessage =  "Please check your internet connection";
                } finally {
                    // The finally block posts to the main thread, because menu items may only be
                    // changed there; this happens after success and after every caught failure.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            menu.findItem(R.id.nav_todays_event).setVisible(eventStatusEnabled);
                            statusMessage.equals("");
                        }
                    });
                }
            }
            return null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        String url = "https://www.calendar-publisher.example/menu/event-status-json-7.12171798";

        // A new task runs on every resume, so the menu item reflects the latest status each time
        // the screen returns.
        new EventStatusTask().execute(url);

        // A non-empty "message" extra hands the message to NotificationViewActivity and finishes
        // this screen; a missing or empty message keeps the main screen.
        if (getIntent().getExtras() != null) {
            String message = getIntent().getStringExtra("message");
            Intent intent = new Intent(this, NotificationViewActivity.class);
            intent.putExtra("message", message);
            if (message != null && !message.equals("")) {
                startActivity(intent);
                finish();
            }
        }
    }
}
