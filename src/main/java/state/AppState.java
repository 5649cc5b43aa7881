package state;

import com.lantetro.calendar2019.MBhumiApplication;

/**
 * What the year calendar shows: the year, the zero-based month, and theme, the asset folder of the
 * day images. The day page moves year and month as it swipes.
 */
public class AppState {
    public static int year = MBhumiApplication.defaultYear;
    public static int month = 0;
    public static String theme = String.valueOf(MBhumiApplication.defaultYear);
}
