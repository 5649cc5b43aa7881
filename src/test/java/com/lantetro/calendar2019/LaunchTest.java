/*
 * Runs the launch path end to end. SplashScreen forwards its intent to MainActivity after a delay,
 * and MainActivity then reacts to a message extra, drawer items, Back, the exit dialog, the
 * network state and the notification permission. afterSplash returns the intent the splash
 * started, shows searches a whole view tree for an exact text, and Screens.select picks a drawer
 * item and returns the activity so that calls can be chained.
 */
package com.lantetro.calendar2019;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.Arrays;

import app.calendar.fragments.CalendarFragment;
import app.calendar.fragments.CentralLeaveFragment;
import app.calendar.fragments.EventListFragment;
import app.calendar.fragments.FootnoteFragment;
import app.calendar.fragments.KarshikamFragment;
import app.calendar.fragments.MuhurthamFragment;
import app.calendar.fragments.NakshathramFragment;
import app.calendar.fragments.NjattuvelaFragment;
import fragments.VishesamFragment;

/** The launch through SplashScreen and MainActivity's drawer, Back and notices. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    static Intent afterSplash(Intent launch) {
        // The permission is granted before launch, so this path runs with notifications allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, launch).setup().get();
        // Nothing has started at 1400 ms and the next activity has started by 1500 ms, which pins
        // the splash delay between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertNull(shadowOf(splash).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    /**
     * The search is depth-first: a TextView with exactly this text matches, and a group matches if
     * any of its children does.
     */
    static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void splashOpensMainActivityPassingAMessageOn() {
        // The message extra is passed on, but the date extra is dropped.
        Intent next = afterSplash(new Intent().putExtra("message", "Hello").putExtra("date", "1"));
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Hello", next.getStringExtra("message"));
        assertFalse(next.hasExtra("date"));
        // With a message, MainActivity opens NotificationViewActivity and passes it on; without
        // one, MainActivity starts nothing and stays open.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(NotificationViewActivity.class.getName(), view.getComponent().getClassName());
        assertEquals("Hello", view.getStringExtra("message"));

        next = afterSplash(new Intent());
        assertFalse(next.hasExtra("message"));
        main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(main.isFinishing());
    }

    @Test
    public void splashAnswersTheUpdateFlow() {
        ActivityController<SplashScreen> controller = Robolectric.buildActivity(SplashScreen.class).setup();
        SplashScreen splash = controller.get();
        // A cancelled result for the update request code shows a Cancel toast.
        splash.onActivityResult(SplashScreen.getRequestCode(), Activity.RESULT_CANCELED, null);
        assertEquals("Cancel", Screens.lastToast());
        // After the download notice, the splash window shows a prompt with an Install action.
        // Destroying the activity and idling then clears what it posted.
        SplashScreen.onUpdateDownloaded(splash);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shows(splash.getWindow().getDecorView(), "New app is ready"));
        assertTrue(shows(splash.getWindow().getDecorView(), "Install"));
        controller.destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void drawerItemsOpenTheirScreens() {
        // AsyncTasks now run inline, so background work started by MainActivity finishes before
        // the asserts.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // items and screens are parallel arrays: item i must put screens[i] into content_frame,
        // and both event items show EventListFragment.
        int[] items = {R.id.nav_home, R.id.nav_muhurtham, R.id.nav_star, R.id.nav_njatuvela, R.id.nav_karshikam,
                R.id.nav_central, R.id.nav_vishesham, R.id.nav_event, R.id.nav_todays_event, R.id.nav_footnote};
        Class<?>[] screens = {CalendarFragment.class, MuhurthamFragment.class, NakshathramFragment.class, NjattuvelaFragment.class,
                KarshikamFragment.class, CentralLeaveFragment.class, VishesamFragment.class, EventListFragment.class,
                EventListFragment.class, FootnoteFragment.class};
        for (int i = 0; i < items.length; i++) {
            Fragment shown = Screens.select(main, items[i]).getSupportFragmentManager().findFragmentById(R.id.content_frame);
            assertEquals(screens[i], shown.getClass());
        }

        // Share opens a chooser whose wrapped intent carries a text holding the app name and a
        // download link.
        Screens.select(main, R.id.nav_share);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        String text = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.contains(main.getString(R.string.app_name)));
        assertTrue(text.contains("http://bit.ly/Sample_Calendar"));
    }

    @Test
    public void exitAsksFirst() {
        MainActivity main = Screens.select(Robolectric.buildActivity(MainActivity.class).setup().get(), R.id.nav_exit);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Closing Calendar", shadowOf(confirm).getTitle().toString());
        // The negative button leaves MainActivity running, and the positive one finishes it.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(main.isFinishing());

        Screens.select(main, R.id.nav_exit);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void backLeavesFromHomeAndReturnsHomeFromOtherScreens() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Back on the home screen leaves through ExitActivity, while Back on another screen starts
        // MainActivity again.
        main.onBackPressed();
        assertEquals(ExitActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        Screens.select(main, R.id.nav_star).onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mainAsksForNotificationsAndTellsWhenOffline() {
        Context context = RuntimeEnvironment.getApplication();
        // A null active network makes the app count as offline, so the No Internet notice appears.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.POST_NOTIFICATIONS));
        assertTrue(shows(main.getWindow().getDecorView(), "No Internet"));
    }
}
