package calendar;

import android.graphics.Color;

import java.util.Date;

/**
 * Data for one calendar cell. monthMode decides whether the adapter loads a dated asset or draws a
 * blank cell.
 */
public class CalendarDay {
    private Date date;
    private int textColor = Color.parseColor("#000000");
    private int accentTextColor = Color.parseColor("#000000");
    private int backgroundColor = Color.parseColor("#0c6491");
    private boolean monthMode;
    private boolean dayMode;
    private int blankColor = Color.parseColor("#FFFFFF");

    /**
     * This constructor always enables month mode. accentColor is stored as textColor.
     */
    public CalendarDay(Date date, int accentColor, int backgroundColor) {
        this.date = date;
        this.textColor = accentColor;

        this.backgroundColor = backgroundColor;
        this.monthMode = true;
    }

    /**
     * background selects month mode. When it is false, the adapter draws a blank cell filled with
     * nothing as its color.
     */
    public CalendarDay(Date date, boolean background, int accentColor, int nothing) {
        this.date = date;

        this.monthMode = background;
        this.accentTextColor = accentColor;
        this.blankColor = nothing;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getBlankColor() {
        return blankColor;
    }

    public Date getDate() {
        return date;
    }

    public boolean isDayMode() {
        return dayMode;
    }

    public boolean isMonthMode() {
        return monthMode;
    }
}
