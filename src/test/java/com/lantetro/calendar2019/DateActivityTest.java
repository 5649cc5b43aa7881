/*
 * Opens DateActivity from an intent that carries either a date or, on the widget path, a
 * widgetdate. The tests check what the page shows, how flings move it by a day, and where Up, Back
 * and the add button lead. open() sets MBhumiApplication.selectedYear before launch so the year
 * matches the date. fling() sends a drag to the activity, leftward for the next day and rightward
 * for the previous one.
 */
package com.lantetro.calendar2019;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

/** The day page: its data, swipes across days and years, and its ways out. */
@RunWith(RobolectricTestRunner.class)
public class DateActivityTest {

    static DateActivity open(int year, int month, int day) {
        MBhumiApplication.selectedYear = year;
        Calendar date = Calendar.getInstance();
        // clear() zeroes the time fields, so the extra is midnight of that day.
        date.clear();
        date.set(year, month, day);
        Intent intent = new Intent().putExtra("date", date.getTimeInMillis());
        return Robolectric.buildActivity(DateActivity.class, intent).setup().get();
    }

    static String text(DateActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void fling(DateActivity activity, float fromX, float toX) {
        long time = SystemClock.uptimeMillis();
        // The drag moves 400 pixels sideways at a fixed y of 300, which is enough to count as a
        // fling.
        activity.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, fromX, 300, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_UP, toX, 300, 0));
    }

    @Test
    public void showsTheDayFromItsFilesAndSwipesToTheNext() {
        DateActivity activity = open(2022, Calendar.MARCH, 5);
        assertEquals("മാർച്ച്", text(activity, R.id.month_id));
        // The day field holds the asset's number for the 5th, not the Gregorian day, and each
        // timing field keeps a trailing space.
        assertEquals("14", text(activity, R.id.day));
        assertEquals("Festival line", text(activity, R.id.festivals));
        assertEquals("R1 ", text(activity, R.id.rahu));
        assertEquals("G1 ", text(activity, R.id.gulika));
        assertEquals("Y1 ", text(activity, R.id.yamakandaka));
        assertEquals("ഉദയം : 6:30", text(activity, R.id.udhayam));
        assertEquals("അസ്തമയം : 18:20", text(activity, R.id.asthamayam));
        assertEquals("L1 A1 M1 I1 S1", text(activity, R.id.luhr) + " " + text(activity, R.id.asar) + " "
                + text(activity, R.id.magrib) + " " + text(activity, R.id.isha) + " " + text(activity, R.id.subhi));
        assertNotNull(activity.headImage.getDrawable());
        assertNotNull(activity.dateImage.getDrawable());
        // The add button stays hidden for a date before today.
        assertEquals(View.INVISIBLE, activity.addButton.getVisibility());

        // A leftward fling moves to March 6, which has no festival line, so the festivals view is
        // gone and the day field is empty.
        fling(activity, 500, 100);
        assertEquals(6, activity.calendar.get(Calendar.DAY_OF_MONTH));
        assertEquals(View.INVISIBLE, activity.addButton.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.festivals).getVisibility());
        assertEquals("", text(activity, R.id.day));
    }

    @Test
    public void swipesCrossIntoTheNextYearOnlyWithin2022To2023() {
        // The last day of 2022 moves into the first day of 2023, and the selected year and the
        // action bar title change with it.
        DateActivity activity = open(2022, Calendar.DECEMBER, 31);
        fling(activity, 500, 100);
        assertEquals(2023, activity.calendar.get(Calendar.YEAR));
        assertEquals(1, activity.calendar.get(Calendar.DAY_OF_YEAR));
        assertEquals(2023, MBhumiApplication.selectedYear);
        assertEquals("കലണ്ടർ 2023", activity.getSupportActionBar().getTitle().toString());

        // There is no next day after the last day of 2023, so the page stays and shows a toast.
        // The first of January 2022 likewise has no previous day.
        activity = open(2023, Calendar.DECEMBER, 31);
        fling(activity, 500, 100);
        assertEquals(31, activity.calendar.get(Calendar.DAY_OF_MONTH));
        assertEquals(2023, activity.calendar.get(Calendar.YEAR));
        assertEquals("End of year 2023!!", Screens.lastToast());

        activity = open(2022, Calendar.JANUARY, 1);
        fling(activity, 100, 500);
        assertEquals(2022, activity.calendar.get(Calendar.YEAR));
        assertEquals(1, activity.calendar.get(Calendar.DAY_OF_YEAR));
        assertEquals("Calendar available from January 2022!", Screens.lastToast());
    }

    @Test
    public void addButtonOpensTheReminderFormForTodayOnwards() {
        Calendar today = Calendar.getInstance();
        Intent intent = new Intent().putExtra("date", today.getTimeInMillis());
        // Opened on today, the page shows the add button, and tapping it passes the same
        // millisecond value to EventAddActivity and finishes the page.
        DateActivity activity = Robolectric.buildActivity(DateActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, activity.addButton.getVisibility());
        activity.addButton.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(EventAddActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(today.getTimeInMillis(), started.getLongExtra("date", 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void addButtonFollowsTheDayShownAfterSwipes() {
        Intent widget = new Intent().putExtra("widgetdate", System.currentTimeMillis());
        DateActivity activity = Robolectric.buildActivity(DateActivity.class, widget).setup().get();
        // Tomorrow is worked out from the page's own calendar before the fling, so the expected
        // value matches to the millisecond.
        Calendar tomorrow = (Calendar) activity.calendar.clone();
        tomorrow.add(Calendar.DATE, 1);
        fling(activity, 500, 100);
        assertEquals(View.VISIBLE, activity.addButton.getVisibility());
        activity.addButton.performClick();
        assertEquals(tomorrow.getTimeInMillis(), shadowOf(activity).getNextStartedActivity().getLongExtra("date", 0));

        activity = Robolectric.buildActivity(DateActivity.class, widget).setup().get();
        // Two rightward flings land two days before today, where the add button is hidden again.
        fling(activity, 100, 500);
        fling(activity, 100, 500);
        assertEquals(View.INVISIBLE, activity.addButton.getVisibility());
    }

    @Test
    public void upAndBackLeaveThePage() {
        DateActivity activity = open(2022, Calendar.MARCH, 5);
        // When the page was opened with date, Up only finishes it; when it was opened with
        // widgetdate, Up starts MainActivity.
        activity.onSupportNavigateUp();
        assertTrue(activity.isFinishing());

        Intent widget = new Intent().putExtra("widgetdate", System.currentTimeMillis());
        activity = Robolectric.buildActivity(DateActivity.class, widget).setup().get();
        activity.onSupportNavigateUp();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity = Robolectric.buildActivity(DateActivity.class, widget).setup().get();
        // Back on the widget path finishes the page and starts ExitActivity on a cleared task, and
        // ExitActivity finishes as soon as it is created.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        Intent exit = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExitActivity.class.getName(), exit.getComponent().getClassName());
        assertTrue((exit.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(Robolectric.buildActivity(ExitActivity.class, exit).create().get().isFinishing());
    }
}
