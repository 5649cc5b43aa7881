/*
 * Launches MainActivity under Robolectric and drives its OneCalendarView with synthetic swipes and
 * taps. Each test reads the month back from AppState and from the bound grid cells. Every test
 * starts from January 2023, and the helpers count white blank cells against coloured day cells and
 * replay a three-event drag on the view.
 */
package com.lantetro.calendar2019;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import com.darwindeveloper.mbicalendar.views.OneCalendarView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import state.AppState;

/** The year calendar on MainActivity's home screen, as a new user meets it. */
@RunWith(RobolectricTestRunner.class)
public class CalendarTest {
    MainActivity activity;

    @Before
    public void startApp() {
        // AppState's fields are static and outlive a test, so the month is reset before each
        // launch.
        AppState.month = 0;
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // This runs the work posted during setup, so the grid is bound before any cell is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    OneCalendarView calendarView() {
        return activity.findViewById(R.id.oneCalendar);
    }

    /** The month's cells as bound, the header at 0. */
    RecyclerView.ViewHolder[] cells() {
        return Screens.rows((RecyclerView) calendarView().getChildAt(0));
    }

    /** Counts the blank (white) and the day cells of the month shown. */
    int[] blanksAndDays() {
        int blanks = 0, days = 0;
        RecyclerView.ViewHolder[] cells = cells();
        // The loop starts at 1 to skip the header, and every other cell's background must be a
        // ColorDrawable.
        for (int position = 1; position < cells.length; position++) {
            if (((ColorDrawable) cells[position].itemView.getBackground()).getColor() == Color.WHITE) {
                blanks++;
            } else {
                days++;
            }
        }
        return new int[]{blanks, days};
    }

    void swipe(float fromX, float toX) {
        long time = SystemClock.uptimeMillis();
        // The drag is a down, a move at the midpoint and an up 20 ms later, all at y 200, so the
        // only travel is sideways.
        calendarView().dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, fromX, 200, 0));
        calendarView().dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 200, 0));
        calendarView().dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_UP, toX, 200, 0));
    }

    @Test
    public void homeShowsJanuary2023AndSwipesMoveAMonth() {
        assertEquals("കലണ്ടർ 2023", activity.getTitle().toString());
        assertEquals(0, AppState.month);
        assertEquals(2023, AppState.year);
        assertEquals("2023", AppState.theme);
        assertEquals(0, blanksAndDays()[0]);
        assertEquals(31, blanksAndDays()[1]);

        // Going from 400 to 50 is a 350-pixel leftward fling, which moves one month on. February
        // 2023 starts on a Wednesday, so it has three blanks.
        swipe(400, 50);
        assertEquals(1, AppState.month);
        assertEquals(3, blanksAndDays()[0]);
        assertEquals(28, blanksAndDays()[1]);

        // Two rightward flings go back past January into December 2022, which starts on a Thursday
        // and so has four blanks.
        swipe(50, 400);
        swipe(50, 400);
        assertEquals(11, AppState.month);
        assertEquals(2022, AppState.year);
        assertEquals(4, blanksAndDays()[0]);
        assertEquals("2022", AppState.theme);
        assertEquals("കലണ്ടർ 2022", activity.getTitle().toString());
        assertEquals(2022, MBhumiApplication.selectedYear);
    }

    @Test
    public void tappingADayOpensItsPage() {
        swipe(400, 50);
        // The header, February's three blanks and fourteen days come before the 15th, so index 18
        // holds that day.
        cells()[1 + 3 + 14].itemView.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DateActivity.class.getName(), intent.getComponent().getClassName());
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(intent.getLongExtra("date", 0));
        assertEquals(2023, day.get(Calendar.YEAR));
        assertEquals(Calendar.FEBRUARY, day.get(Calendar.MONTH));
        assertEquals(15, day.get(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void aDayCellReboundAsABlankOpensNothing() {
        swipe(400, 50);
        RecyclerView.ViewHolder cell = cells()[1 + 3 + 14];
        ((RecyclerView) calendarView().getChildAt(0)).getAdapter().bindViewHolder(cell, 1);
        shadowOf(activity).clearNextStartedActivities();
        cell.itemView.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void drawerOpensAnotherYear() {
        Screens.select(activity, R.id.nav_home_2021);
        assertEquals("കലണ്ടർ 2021", activity.getTitle().toString());
        assertEquals(2021, AppState.year);
        // January 2021 starts on a Friday, which gives five blanks.
        assertEquals(5, blanksAndDays()[0]);
    }

    @Test
    public void returningFromTheDayPageShowsItsMonth() {
        // January 2023 has no blanks, so cell 10 is the 10th.
        cells()[10].itemView.performClick();
        // Setting May while the day page is open, as its swipes would, and then returning makes
        // the grid redraw from AppState. May 2023 starts on a Monday, so it has one blank and 31
        // days.
        AppState.month = 4;
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(intent, 0, null);
        assertEquals(4, AppState.month);
        assertEquals(31, blanksAndDays()[1]);
        assertEquals(1, blanksAndDays()[0]);
    }
}
