/*
 * Holds one calendar cell's date, its mode flags and its colors, which CalendarAdapter reads to
 * choose between a dated picture and a blank cell.
 */
package calendar;

import android.graphics.Color;

import java.util.Date;

public class CalendarDay {
    private Date date;
    private int textColor = Color.parseColor("#000000");
    private int accentTextColor = Color.parseColor("#000000");
    private int backgroundColor = Color.parseColor("#0c6491");
    private boolean monthMode;
    private boolean dayMode;
    private int blankColor = Color.parseColor("#FFFFFF");

    /**
     * Builds a dated month-mode cell; the accent color is stored as textColor and the given
     * background replaces the default.
     */
    public CalendarDay(Date date, int accentColor, int backgroundColor) {
        this.date = date;
        this.textColor = accentColor;

        this.backgroundColor = backgroundColor;
        this.monthMode = true;
    }

    /**
     * monthMode false makes the adapter draw a blank cell filled with blankColor.
     */
    public CalendarDay(Date date, boolean monthMode, int accentColor, int blankColor) {
        // backgroundColor keeps its default here, and the accent goes to accentTextColor.
        this.date = date;

        this.monthMode = monthMode;
        this.accentTextColor = accentColor;
        this.blankColor = blankColor;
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
