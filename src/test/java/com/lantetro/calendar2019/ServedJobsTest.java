/*
 * Runs the app's network jobs against JsonServer, an HTTPS server on port 443 that answers from a
 * temporary folder, so each test chooses what a host returns by writing files. serve maps a host
 * and request path to a file under that folder. start builds MainActivity and idles the main
 * looper so the start-up requests and their results land. AsyncTask work runs at once on the
 * calling thread through the overridden executor, except in the test that collects the downloads
 * to run them late. The tests cover a drawer item shown or hidden by a status reply, a district's
 * events list and its share, a missing file and the update dialog.
 */
package com.lantetro.calendar2019;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.sun.net.httpserver.HttpsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import server.JsonServer;

/** The jobs that read the publisher's and the news portal's servers, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServedJobsTest {
    /**
     * Each host name becomes a folder under the served root, the first segment of every file path
     * serve writes.
     */
    static final String PUBLISHER = "www.calendar-publisher.example";
    static final String PORTAL = "www.news-portal.example";

    /**
     * A new folder for each test, deleted afterwards, so files served in one test never reach
     * another.
     */
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    HttpsServer server;

    @Before
    public void startServer() throws Exception {
        // The server answers from that same folder, and port 443 is the default port for https
        // URLs.
        server = JsonServer.start(data.getRoot().toPath(), 443);
        // Background tasks run synchronously where they are executed, so their results are ready
        // without waiting on a worker.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stopServer() {
        // Stopping with no delay frees port 443 for the next test's server.
        server.stop(0);
    }

    void serve(String host, String path, String json) throws Exception {
        Path file = data.getRoot().toPath().resolve(host + path);
        Files.createDirectories(file.getParent());
        Files.write(file, json.getBytes(StandardCharsets.UTF_8));
    }

    static ActivityController<MainActivity> start() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Idling lets results posted by the start-up downloads update the drawer or open a dialog
        // before the test looks.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    static MenuItem item(MainActivity main, int id) {
        return ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(id);
    }

    static RecyclerView.ViewHolder[] openTodaysEvents(MainActivity main, int district) {
        Screens.select(main, R.id.nav_todays_event);
        // A negative district skips the choice and keeps whatever the spinner already selected.
        if (district >= 0) {
            ((Spinner) main.findViewById(R.id.spinner_todayevent)).setSelection(district);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return Screens.rows(main.findViewById(R.id.event_recycler_view));
    }

    @Test
    public void eventStatusShowsOrHidesTodaysEvents() throws Exception {
        // Only the status value differs between the two replies served at this path.
        serve(PUBLISHER, "/menu/event-status-json-7.12171798", "{\"status\": \"enabled\"}");
        ActivityController<MainActivity> controller = start();
        assertTrue(item(controller.get(), R.id.nav_todays_event).isVisible());

        serve(PUBLISHER, "/menu/event-status-json-7.12171798", "{\"status\": \"disabled\"}");
        // Pausing and resuming makes the same activity request the status again, and the new reply
        // hides the item.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(item(controller.get(), R.id.nav_todays_event).isVisible());
    }

    @Test
    public void todaysEventsListsTheDistrictsEventsAndSharesARow() throws Exception {
        serve(PORTAL, "/json/kollam/events", "{\"pubdate\": \"16 Dec, Wed\", \"_news\": ["
                + "{\"title\": \"Fair&nbsp;\", \"body\": \"\u0d39\u0d3e\u0d33\u0d4d&zwj; 5\"},"
                + "{\"title\": \" \", \"body\": \"skipped\"},"
                + "{\"title\": \"Concert\", \"body\": \"Town hall\"}]}");
        MainActivity main = start().get();
        // District position 1 is the one whose events are read from the kollam file.
        RecyclerView.ViewHolder[] rows = openTodaysEvents(main, 1);
        assertEquals(2, rows.length);
        // The title's trailing &nbsp; is expected to be gone, and the body's entity sequence is
        // expected in its converted form.
        assertEquals("Fair", Screens.text(rows[0], R.id.tv_date));
        assertEquals("\u0d39\u0d3e\u0d7e 5", Screens.text(rows[0], R.id.tv_description));
        assertEquals("Concert", Screens.text(rows[1], R.id.tv_date));

        // Here the share button starts a chooser whose wrapped intent carries the text: the
        // district in capitals, the pubdate cut to 16 Dec, then the title and body.
        rows[1].itemView.findViewById(R.id.share_button).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        String shared = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared.contains("District: KOLLAM \nDate: 16 Dec\nConcert\nTown hall"));

        // A new activity opens with district 1 already chosen, so the choice is kept between
        // activities.
        main = start().get();
        openTodaysEvents(main, -1);
        assertEquals(1, ((Spinner) main.findViewById(R.id.spinner_todayevent)).getSelectedItemPosition());
    }

    @Test
    public void todaysEventsWithoutTheDistrictsFileAsksForTheConnection() {
        // No file is served for district 3, so the list shows one line asking the user to check
        // the connection.
        RecyclerView.ViewHolder[] rows = openTodaysEvents(start().get(), 3);
        assertEquals(1, rows.length);
        assertEquals("Please check your internet connection", Screens.text(rows[0], R.id.tv_date));
    }

    @Test
    public void leavingTodaysEventsBeforeTheDownloadEndsKeepsTheAppRunning() {
        MainActivity main = start().get();
        List<Runnable> downloads = new ArrayList<>();
        // Downloads are queued instead of run, so they finish only after the user has gone back
        // home.
        ShadowPausedAsyncTask.overrideExecutor(downloads::add);
        Screens.select(main, R.id.nav_todays_event);
        ((Spinner) main.findViewById(R.id.spinner_todayevent)).setSelection(1);
        Screens.select(main, R.id.nav_home);
        // Running them late must not stop the activity, and the home title shows home is still
        // displayed.
        downloads.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("കലണ്ടർ 2023", main.getTitle().toString());
    }

    @Test
    public void newerVersionOpensTheUpdateDialog() throws Exception {
        // Version code 2 with force_update true opens a dialog whose negative button finishes the
        // activity.
        serve(PUBLISHER, "/menu/update-status-json", "{\"version_code\": 2, \"force_update\": true}");
        MainActivity main = start().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());

        // Without force_update the negative button leaves the activity running, and the dialog
        // shows the update_message text.
        serve(PUBLISHER, "/menu/update-status-json", "{\"version_code\": 2, \"force_update\": false}");
        main = start().get();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.update_message), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(main.isFinishing());

        serve(PUBLISHER, "/menu/update-status-json", "{\"version_code\": 1, \"force_update\": true}");
        // reset clears the dialog from the previous start, so a null result means version code 1
        // opened none.
        ShadowAlertDialog.reset();
        start();
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }
}
