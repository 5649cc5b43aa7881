/*
 * Draws the month held in AppState into a seven-column RecyclerView and turns sideways flings into
 * month steps. showMonth rebuilds the day list and a new CalendarAdapter from AppState each time,
 * and setSelectedYear and moveMonth change AppState before calling it. Touches go to the gesture
 * detector before the cells see them, and day clicks go to whichever OneCalendarClickListener is
 * set when the click happens.
 */
package com.darwindeveloper.mbicalendar.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Calendar;

import calendar.CalendarAdapter;
import calendar.CalendarDay;
import state.AppState;

/**
 * A month of the year calendar as a seven-column grid of calendar.CalendarAdapter: the header row,
 * a blank cell for each weekday before the 1st (Sunday first), then a cell per day. A horizontal
 * swipe moves a month, across years. What it shows is kept in AppState.
 */
public class OneCalendarView extends FrameLayout {

    public interface OneCalendarClickListener {
        void dateOnClick(CalendarDay day, int position);

        void dateOnLongClick(CalendarDay day, int position);
    }

    public interface OnCalendarChangeListener {
        void prevMonth(int year);

        void nextMonth(int year);
    }

    private final RecyclerView grid;
    private final GestureDetector gestureDetector;
    private OneCalendarClickListener clickListener;
    private OnCalendarChangeListener changeListener;

    public OneCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        grid = new RecyclerView(context);
        GridLayoutManager layoutManager = new GridLayoutManager(context, 7);
        // Position 0 takes all seven spans so the header fills its own row, and every later cell
        // takes one, so each week row holds seven cells.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return position == 0 ? 7 : 1;
            }
        });
        grid.setLayoutManager(layoutManager);
        addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                float dx = e2.getX() - e1.getX();
                // A fling counts only if it travels at least 120 pixels sideways and further
                // sideways than up or down, so a 350-pixel leftward drag with no vertical change
                // passes.
                if (Math.abs(dx) < 120 || Math.abs(dx) < Math.abs(e2.getY() - e1.getY())) {
                    return false;
                }
                // A leftward fling (negative dx) goes to the next month and a rightward one to the
                // previous month.
                moveMonth(dx < 0 ? 1 : -1);
                return true;
            }
        });
    }

    public void setSelectedYear(int year) {
        AppState.year = year;
        showMonth();
    }

    public void setOneCalendarClickListener(OneCalendarClickListener listener) {
        clickListener = listener;
    }

    public void setOnCalendarChangeListener(OnCalendarChangeListener listener) {
        changeListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The detector sees every event first, so a swipe that starts on a clickable cell still
        // counts, and normal dispatch then lets taps reach the cells.
        gestureDetector.onTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    private void moveMonth(int step) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // Calendar is lenient here, so month 12 rolls into January of the next year and month -1
        // into December of the previous one.
        calendar.set(AppState.year, AppState.month + step, 1);
        AppState.year = calendar.get(Calendar.YEAR);
        AppState.month = calendar.get(Calendar.MONTH);
        showMonth();
        // The listener is told only after the grid has been redrawn, and it gets the year after
        // any rollover.
        if (changeListener == null) {
            return;
        }
        if (step < 0) {
            changeListener.prevMonth(AppState.year);
        } else {
            changeListener.nextMonth(AppState.year);
        }
    }

    private void showMonth() {
        // theme follows the year shown, so crossing a year boundary also switches the image
        // folder.
        AppState.theme = String.valueOf(AppState.year);
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(AppState.year, AppState.month, 1);
        int firstWeekday = calendar.get(Calendar.DAY_OF_WEEK);
        int length = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        ArrayList<CalendarDay> days = new ArrayList<>();
        // DAY_OF_WEEK counts Sunday as 1, so there are firstWeekday minus one blanks whatever the
        // locale. February 2023 starts on a Wednesday (4), so it gets three blanks.
        for (int i = Calendar.SUNDAY; i < firstWeekday; i++) {
            days.add(new CalendarDay(calendar.getTime(), false, Color.BLACK, Color.WHITE));
        }
        for (int day = 1; day <= length; day++) {
            calendar.set(Calendar.DAY_OF_MONTH, day);
            days.add(new CalendarDay(calendar.getTime(), Color.BLACK, Color.parseColor("#0c6491")));
        }
        // This rounds up to whole weeks: February 2023 has 3 blanks and 28 days, and (31 + 6) / 7
        // = 5.
        int weeks = (days.size() + 6) / 7;
        // getContext() is cast to Activity, so the view must sit in an Activity.
        CalendarAdapter adapter = new CalendarAdapter((Activity) getContext(), getContext(), days, firstWeekday, weeks, AppState.month, AppState.year);
        adapter.setOnDayClickListener(new CalendarAdapter.OnDayClickListener() {
            @Override
            public void onDayLongClick(CalendarDay day, int position) {
                if (clickListener != null) {
                    clickListener.dateOnLongClick(day, position);
                }
            }

            @Override
            public void onDayClick(CalendarDay day, int position) {
                if (clickListener != null) {
                    clickListener.dateOnClick(day, position);
                }
            }
        });
        grid.setAdapter(adapter);
    }
}
