/*
 * Home-screen widget that shows today's entry from the app's bundled assets. For each widget id,
 * updateWidget reads a per-day JSON for the day name and the rahu, gulika and yamakandaka times,
 * plus a logo, a per-month header image and a per-day image. It places them in RemoteViews.
 * Tapping the header or logo opens MainActivity, and tapping the body opens DateActivity with the
 * current time. The month JSON and header paths use MBhumiApplication.selectedYear, while the day
 * image uses MBhumiApplication.defaultYear.
 */
package com.lantetro.calendar2019.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.RemoteViews;

import com.lantetro.calendar2019.DateActivity;
import com.lantetro.calendar2019.MBhumiApplication;
import com.lantetro.calendar2019.MainActivity;
import com.lantetro.calendar2019.R;

import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Implementation of App Widget functionality.
 */
public class CalendarWidget extends AppWidgetProvider {

    /**
     * Builds one widget's views. An IOException from any asset stops the remaining steps, but the
     * views filled so far are still pushed by the final updateAppWidget call after the catch.
     */
    static void updateWidget(Context context, AppWidgetManager appWidgetManager,
                             int appWidgetId) {
        // read your component's layout and create the RemoteViews based on it
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.calendar_widget);
        AssetManager mngr = context.getAssets();
        InputStream in_s = null;
        try {
            Date today = new Date();
            // The locale is built from the language's display name, and all three date formats
            // below use it.
            String langName = context.getResources().getConfiguration().locale.getDisplayName();
            DateFormat monthDayFormat = new SimpleDateFormat("MMM/d", new Locale(langName));
            DateFormat monthnumber = new SimpleDateFormat("M", new Locale(langName));
            DateFormat dateformat = new SimpleDateFormat("MMM_d", new Locale(langName));
            Calendar calendar = Calendar.getInstance();
            // The "MMM/d" pattern gives, for example, "mar/7", so the slash makes the asset path a
            // per-day JSON inside a per-month folder.
            String monthName = monthDayFormat.format(calendar.getTime()).toLowerCase();
            // If the formatter writes the month as "M01".."M12" (lowercased to "m01".."m12"), this
            // chain turns it into a three-letter English name; for example, "m03/7" becomes
            // "mar/7". Other output is left unchanged.
            if (monthName.contains("m01"))
            {
                monthName = monthName.replace("m01", "jan");
            } else if (monthName.contains("m02"))
            {
                monthName = monthName.replace("m02", "feb");
            } else if (monthName.contains("m03"))
            {
                monthName = monthName.replace("m03", "mar");
            } else if (monthName.contains("m04"))
            {
                monthName = monthName.replace("m04", "apr");
            } else if (monthName.contains("m05"))
            {
                monthName = monthName.replace("m05", "may");
            } else if (monthName.contains("m06"))
            {
                monthName = monthName.replace("m06", "jun");
            } else if (monthName.contains("m07"))
            {
                monthName = monthName.replace("m07", "jul");
            } else if (monthName.contains("m08"))
            {
                monthName = monthName.replace("m08", "aug");
            } else if (monthName.contains("m09"))
            {
                monthName = monthName.replace("m09", "sep");
            } else if (monthName.contains("m10"))
            {
                monthName = monthName.replace("m10", "oct");
            } else if (monthName.contains("m11"))
            {
                monthName = monthName.replace("m11", "nov");
            } else if (monthName.contains("m12"))
            {
                monthName = monthName.replace("m12", "dec");
            }
            // For example, with selectedYear printing as 2024 and monthName "mar/7", this opens
            // "2024/months/mar/7.json"; the whole path is lowercased.
            in_s = mngr.open((MBhumiApplication.selectedYear + "/months/" + monthName + ".json").toLowerCase());
            // The buffer is sized from available() and filled by a single read; the bytes are
            // parsed as JSON further down, after the images are loaded.
            byte[] b = new byte[in_s.available()];
            in_s.read(b);
            in_s.close();

            Bitmap logo;
            in_s = mngr.open("logo.png");
            logo = BitmapFactory.decodeStream(in_s);
            in_s.close();
            ////set header
            views.setImageViewBitmap(R.id.headlogo, logo);

            // The "M" pattern gives the numeric month, for example "3", which matches none of the
            // branches below; the header path then becomes selectedYear/head/3.png.
            String currentMonthCategory = monthnumber.format(calendar.getTime());
            if (currentMonthCategory.contains("m01"))
            {
                currentMonthCategory = currentMonthCategory.replace("m01", "jan");
            } else if (currentMonthCategory.contains("m02"))
            {
                currentMonthCategory = currentMonthCategory.replace("m02", "feb");
            } else if (currentMonthCategory.contains("m03"))
            {
                currentMonthCategory = currentMonthCategory.replace("m03", "mar");
            } else if (currentMonthCategory.contains("m04"))
            {
                currentMonthCategory = currentMonthCategory.replace("m04", "apr");
            } else if (currentMonthCategory.contains("m05"))
            {
                currentMonthCategory = currentMonthCategory.replace("m05", "may");
            } else if (currentMonthCategory.contains("m06"))
            {
                currentMonthCategory = currentMonthCategory.replace("m06", "jun");
            } else if (currentMonthCategory.contains("m07"))
            {
                currentMonthCategory = currentMonthCategory.replace("m07", "jul");
            } else if (currentMonthCategory.contains("m08"))
            {
                currentMonthCategory = currentMonthCategory.replace("m08", "aug");
            } else if (currentMonthCategory.contains("m09"))
            {
                currentMonthCategory = currentMonthCategory.replace("m09", "sep");
            } else if (currentMonthCategory.contains("m10"))
            {
                currentMonthCategory = currentMonthCategory.replace("m10", "oct");
            } else if (currentMonthCategory.contains("m11"))
            {
                currentMonthCategory = currentMonthCategory.replace("m11", "nov");
            } else if (currentMonthCategory.contains("m12"))
            {
                currentMonthCategory = currentMonthCategory.replace("m12", "dec");
            }
            String path = MBhumiApplication.selectedYear + "/head/" + currentMonthCategory.toLowerCase() + ".png";
            in_s = mngr.open(path);
            Bitmap bitmap = BitmapFactory.decodeStream(in_s);
            in_s.close();
            views.setImageViewBitmap(R.id.head, bitmap);
            ////set image
            String dateName = dateformat.format(calendar.getTime()).toLowerCase();
            System.out.println("dateName===" + dateName);

            if (dateName.contains("m01"))
            {
                dateName = dateName.replace("m01", "jan");
            } else if (dateName.contains("m02"))
            {
                dateName = dateName.replace("m02", "feb");
            } else if (dateName.contains("m03"))
            {
                dateName = dateName.replace("m03", "mar");
            } else if (dateName.contains("m04"))
            {
                dateName = dateName.replace("m04", "apr");
            } else if (dateName.contains("m05"))
            {
                dateName = dateName.replace("m05", "may");
            } else if (dateName.contains("m06"))
            {
                dateName = dateName.replace("m06", "jun");
            } else if (dateName.contains("m07"))
            {
                dateName = dateName.replace("m07", "jul");
            } else if (dateName.contains("m08"))
            {
                dateName = dateName.replace("m08", "aug");
            } else if (dateName.contains("m09"))
            {
                dateName = dateName.replace("m09", "sep");
            } else if (dateName.contains("m10"))
            {
                dateName = dateName.replace("m10", "oct");
            } else if (dateName.contains("m11"))
            {
                dateName = dateName.replace("m11", "nov");
            } else if (dateName.contains("m12"))
            {
                dateName = dateName.replace("m12", "dec");
            }
            // The day image is read under defaultYear, not selectedYear like the month JSON and
            // header, so the two can come from different year folders.
            in_s = mngr.open(MBhumiApplication.defaultYear + "/day/" + dateName.toLowerCase() + ".png");
            bitmap = BitmapFactory.decodeStream(in_s);
            in_s.close();
            views.setImageViewBitmap(R.id.images, bitmap);

            ////right side calendar office
            ObjectMapper parser = new ObjectMapper();
            try {
                // If the JSON lacks any of these four keys, get returns null and asText throws a
                // NullPointerException, which neither IOException catch handles.
                JsonNode element = parser.readTree(b);
                String day = element.get("day").asText();
                String rahukalam = element.get("rahu").asText();
                String guliga = element.get("gulika").asText();
                String yamagandakam = element.get("yamakandaka").asText();
                // Parentheses are removed from the day name; for example, "(x)" is shown as "x".
                views.setTextViewText(R.id.MalayalamDay, day.replace("(", "").replace(")", ""));
                views.setTextViewText(R.id.rahu, rahukalam);
                views.setTextViewText(R.id.gulika, guliga);
                views.setTextViewText(R.id.yamakandaka, yamagandakam);
            } catch (IOException e) {
                e.printStackTrace();
            }

            Intent intent = new Intent(context, MainActivity.class);

            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Both this PendingIntent and the DateActivity one below use request code 0, but they
            // target different activities, so they stay separate PendingIntents.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.head, pendingIntent);
            views.setOnClickPendingIntent(R.id.headlogo, pendingIntent);

            Intent intent1 = new Intent(context, DateActivity.class);
            intent1.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            // Today's time in epoch milliseconds is passed twice, under "date" and "widgetdate".
            intent1.putExtra("date", today.getTime());
            intent1.putExtra("widgetdate", today.getTime());
            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent pendingIntent1 = PendingIntent.getActivity(context, 0, intent1, PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.widgetbody, pendingIntent1);
            // Instruct the widget manager to update the widget
            appWidgetManager.updateAppWidget(appWidgetId, views);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }

    @Override
    public void onEnabled(Context context) {
        // Enter relevant functionality for when the first widget is created
    }

    @Override
    public void onDisabled(Context context) {
        // Enter relevant functionality for when the last widget is disabled
    }
}
