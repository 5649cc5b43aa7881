/*
 * Stores the Application instance statically and holds the shared default and selected calendar
 * years.
 */
package com.lantetro.calendar2019;

import android.app.Application;

public class MBhumiApplication extends Application {
    private static MBhumiApplication instance;
    public static int defaultYear = 2023;
    public static int selectedYear = 2023;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
