/*
 * Shows a form to create, edit or delete a reminder event for a date passed in the launching
 * intent. onCreate reads the "date" and "eventid" extras and loads a matching calendarevent row to
 * fill in the title, description and time. It also builds dateText, which serves as the screen
 * title and as the stored event date. For an existing event, a delete button cancels the event's
 * alarms and then removes the row. Saving either inserts a row or cancels the old alarms and
 * updates the row. It then finds the rows that match what was just saved, schedules an alarm-clock
 * broadcast to AlarmReceiver for each, and returns to MainActivity.
 */
package com.lantetro.calendar2019;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import androidx.core.app.NotificationManagerCompat;

import database.DatabaseHelper;
import callbacks.AdInitListener;
import ads.AdsInitializer;
import calendar.ToastHelper;

/**
 * Form state is shared between onCreate and the button listeners. eventId and isNewEvent decide
 * whether the form creates or edits an event, and eventDate and dateText describe the selected
 * day.
 */
public class EventAddActivity extends AppCompatActivity {
    DatabaseHelper dbHelper;
    DateFormat dateFormat;
    TextView titleView;
    TextView descView;
    TimePicker timePicker;
    /**
     * Built from the "date" extra in milliseconds; if that extra is missing it stays at 0, the
     * epoch.
     */
    Date eventDate;
    /**
     * Becomes false only when a nonzero event id arrives, and the save handler then updates
     * instead of inserting.
     */
    boolean isNewEvent = true;
    /**
     * Comes from the "eventid" extra; getInt returns 0 when the key is absent, and 0 is treated as
     * a new event.
     */
    int eventId = 0;
    /**
     * dateText first holds only the formatted year, then is rebuilt from dayText and monthText
     * into the full date.
     */
    String dayText,monthText,dateText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_add);
        // Removes every notification this app has posted as soon as the form opens.
        NotificationManagerCompat.from(this).cancelAll();
        AdsInitializer.initialize(this, new AdInitListener());

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Bundle extras = getIntent().getExtras();
        dbHelper = new DatabaseHelper(getApplicationContext());
        Button btnCancel = (Button) findViewById(R.id.btnCancelEvent);
        // The delete button starts hidden and is shown only after a nonzero event id is seen.
        btnCancel.setVisibility(View.GONE);
        Button btnAdd = (Button) findViewById(R.id.btnAddEvent);
        titleView = (TextView) findViewById(R.id.eventTitle);
        descView = (TextView) findViewById(R.id.eventDesc);
        timePicker = (TimePicker) findViewById(R.id.timePicker);

        // If the intent has no extras, the first extras access throws, the empty catch below
        // swallows it, and the date stays 0.
        long sSelectedDate = 0L;
        try {
            sSelectedDate = extras.getLong("date");
            eventId = extras.getInt("eventid");
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // The column indexes read below assume 1 is the title, 2 the description and 4 the
            // time.
            String sql = "SELECT * FROM calendarevent WHERE _ID =" + eventId + ";";
            Cursor result = db.rawQuery(sql, null);
            if (result.moveToFirst()) {
                titleView.setText(result.getString(1));
                descView.setText(result.getString(2));
                // The stored time is split on ':', and only the first two parts are used; for
                // example "9:5:00" gives hour 9 and minute 5.
                String timeArr[] = result.getString(4).split(":");
                // setHour and setMinute exist only from API 23. On older platforms the call throws
                // NoSuchMethodError, so the deprecated setters are used instead.
                try {
                    timePicker.setHour(Integer.parseInt(timeArr[0]));
                    timePicker.setMinute(Integer.parseInt(timeArr[1]));
                } catch (NoSuchMethodError e) {
                    timePicker.setCurrentHour(Integer.parseInt(timeArr[0]));
                    timePicker.setCurrentMinute(Integer.parseInt(timeArr[1]));
                }
            }
            result.close();
            db.close();
            // A nonzero id switches the screen to edit mode: the delete button appears, the save
            // button is relabelled, and saving then updates the row instead of inserting one.
            if (eventId != 0) {
                btnCancel.setVisibility(View.VISIBLE);
                btnAdd.setText("Update Event");
                isNewEvent = false;
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new AlertDialog.Builder(EventAddActivity.this)
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setTitle("Delete Event")
                                .setMessage("Are you sure you want to delete this event?")
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Each eventaddtime value is used as the request code of
                                        // the PendingIntent to cancel, so it must equal the code
                                        // the alarm was scheduled with or nothing is cancelled.
                                        String requestCodeQuery = "SELECT eventaddtime FROM calendarevent WHERE _ID =" + eventId + ";";
                                        // Create the SQLiteDatabase.
                                        SQLiteDatabase db = dbHelper.getWritableDatabase();
                                        Cursor result1 = db.rawQuery(requestCodeQuery, null);
                                        if (result1.moveToFirst()) {
                                            do {
                                                int requestId = result1.getInt(0);//all the ids which we have set in db
                                                AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                                                Intent intent = new Intent(getApplicationContext(), AlarmReceiver.class);

                                                PendingIntent pendingIntent =null;
                                                // From API 31 a PendingIntent must declare its
                                                // mutability, so FLAG_IMMUTABLE is added there.
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                                    pendingIntent = PendingIntent.getBroadcast(getApplicationContext(),
                                                            requestId, intent, PendingIntent.FLAG_UPDATE_CURRENT |
                                                                    PendingIntent.FLAG_IMMUTABLE);
                                                } else {
                                                    pendingIntent = PendingIntent.getBroadcast(getApplicationContext(),
                                                            requestId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                                                }

                                                // cancel matches on the intent's component and
                                                // request code and ignores extras, so this intent
                                                // matches even though it lacks the "event_id" extra.
                                                alarmManager.cancel(pendingIntent);

                                            } while (result1.moveToNext());
                                        }
                                        result1.close();
                                        // The row is deleted only after its request codes have
                                        // been read; doing it the other way round would lose the
                                        // codes needed to cancel the alarms.
                                        dbHelper.deleteEvent(db, eventId);
                                        db.close();
                                        ToastHelper.showToast(EventAddActivity.this,"Event has been deleted successfully");
                                        Intent i = new Intent(EventAddActivity.this, MainActivity.class);
                                        startActivity(i);
                                        // As after a save, Back does not return to the form.
                                        finish();
                                    }

                                })
                                .setNegativeButton("No", null)
                                .show();
                    }
                });
            }
        } catch (Exception e) {

        }
        eventDate = new Date(sSelectedDate);
        // Uses the default locale, as does sdf1 in the save handler; the reminder string is
        // formatted here and parsed there, so both must agree on the month abbreviation.
        dateFormat = new SimpleDateFormat("dd-MMM-yyyy");
        String languageCode = getApplicationContext().getResources().getConfiguration().locale.getDisplayName();
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", new Locale(languageCode));
        SimpleDateFormat dayFormat = new SimpleDateFormat("dd", new Locale(languageCode));
        SimpleDateFormat monthFormat = new SimpleDateFormat("MMM", new Locale(languageCode));
        SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy", new Locale(languageCode));
        String dateString = sdf.format(eventDate).toString().toLowerCase();
        dayText = dayFormat.format(eventDate).toLowerCase();
        monthText = monthFormat.format(eventDate).toLowerCase();
        dateText = yearFormat.format(eventDate).toLowerCase();
        // If the lowercased month contains a token m01 to m12, that token becomes the English
        // abbreviation; a month formatted as a name takes its English abbreviation. Either way
        // dateText becomes "dd-Mon-yyyy", e.g. "05-Jan-2023". dateText is stored as the event date
        // and used in the lookup below, so insert, update and query must all use this same value.
        if (monthText.contains("m01")) {
            monthText = monthText.replace("m01", "Jan");
            dateText = dayText + "-" + monthText + "-" + dateText;
        } else if (monthText.contains("m02")) {
            monthText = monthText.replace("m02", "Feb");
            dateText = dayText + "-" + monthText + "-" + dateText;
        } else if (monthText.contains("m03")) {
            monthText = monthText.replace("m03", "Mar");
            dateText = dayText + "-" + monthText + "-" + dateText;
        } else if (monthText.contains("m04")) {
            monthText = monthText.replace("m04", "Apr");
            dateText = dayText + "-" + monthText + "-" + dateText;
        } else if (monthText.contains("m05")) {
            monthText = monthText.replace("m05", "May");
            dateText = dayText + "-" + monthText + "-" + dateText;
        } else if (monthText.contains("m06")) {
            monthText = monthText.replace("m06", "Jun");
            dateText = dayText + "-" + monthText + "-" + dateText;
        } else if (monthText.contains("m07")) {
            monthText = monthText.replace("m07", "Jul");
            dateText = dayText + "-" + monthText + "-" + dateText;
        } else if (monthText.contains("m08")) {
            monthText = monthText.replace("m08", "Aug");
            dateText = dayText + "-" + monthText + "-" + dateText;
        } else if (monthText.contains("m09")) {
            monthText = monthText.replace("m09", "Sep");
            dateText = dayText + "-" + monthText + "-" + dateText;
        } else if (monthText.contains("m10")) {
            monthText = monthText.replace("m10", "Oct");
            dateText = dayText + "-" + monthText + "-" + dateText;
        } else if (monthText.contains("m11")) {
            monthText = monthText.replace("m11", "Nov");
            dateText = dayText + "-" + monthText + "-" + dateText;
        } else if (monthText.contains("m12")) {
            monthText = monthText.replace("m12", "Dec");
            dateText = dayText + "-" + monthText + "-" + dateText;
        } else {
            monthText = new SimpleDateFormat("MMM", Locale.US).format(eventDate);
            dateText = dayText + "-" + monthText + "-" + dateText;
        }
        // The normalized date, for example "05-Jan-2023", becomes the activity title.
        setTitle(dateText);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String eventTitle = titleView.getText().toString().trim();
                String eventDesc = descView.getText().toString().trim();
                // Both the title and the description are required after trimming; whitespace alone
                // counts as empty and only shows a toast.
                if (!eventTitle.isEmpty() && !eventDesc.isEmpty()) {
                    String timeStr = "";
                    try {
                        // Hour and minute are not zero-padded, so 9:05 becomes "9:5:00". This
                        // exact string is stored and then used in the lookup query, so it must
                        // match the saved value character for character.
                        timeStr = timePicker.getHour() + ":" + timePicker.getMinute() + ":00";
                    } catch (NoSuchMethodError e) {
                        timeStr = timePicker.getCurrentHour() + ":" + timePicker.getCurrentMinute() + ":00";
                    }
                    SQLiteDatabase db = dbHelper.getWritableDatabase();
                    int eventUniqueID;
                    if (isNewEvent) {
                        // The cast keeps only the low 32 bits of the time in milliseconds and can
                        // be negative. For example, 1700000000000 ms gives 3487918080 after the
                        // low 32 bits are taken, which as an int is -807049216. This value is used
                        // as the alarm's request code.
                        eventUniqueID = (int) System.currentTimeMillis();
                        dbHelper.insertEvent(db, eventTitle, eventDesc, dateText, timeStr, eventUniqueID);
                    } else {
                        // Editing first cancels the alarms registered under the row's current
                        // codes, before updateEvent replaces them with a new code.
                        String requestCodeQuery = "SELECT eventaddtime FROM calendarevent WHERE _ID =" + eventId + ";";
                        Cursor result1 = db.rawQuery(requestCodeQuery, null);
                        if (result1.moveToFirst()) {
                            do {
                                int requestId = result1.getInt(0);//all the ids which we have set in db
                                AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                                Intent intent = new Intent(getApplicationContext(), AlarmReceiver.class);

                                PendingIntent pendingIntent =null;
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                    pendingIntent = PendingIntent.getBroadcast(getApplicationContext(),
                                            requestId, intent, PendingIntent.FLAG_IMMUTABLE);
                                } else {
                                    pendingIntent = PendingIntent.getBroadcast(getApplicationContext(),
                                            requestId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                                }

                                alarmManager.cancel(pendingIntent);
                            } while (result1.moveToNext());
                        }
                        result1.close();
                        // A fresh request code is made for the rescheduled reminder and is written
                        // to the row by updateEvent.
                        eventUniqueID = (int) System.currentTimeMillis();
                        dbHelper.updateEvent(db, eventId, eventTitle, eventDesc, dateText, timeStr, eventUniqueID);

                    }

                    // The bound parameters select the row or rows just saved by matching title,
                    // dateText and the unpadded time, and each match gets a reminder scheduled
                    // below.
                    String query = "SELECT " +
                            "_ID" +
                            " FROM " +
                            "calendarevent" + // The table to query from.
                            " where " +
                            "eventtitle" + "=? and " +
                            "eventdate" + "=? and  " +
                            "eventtime" + "=?";

                    Cursor result = db.rawQuery(query, new String[]{eventTitle, dateText, timeStr});
                    if (result.moveToFirst()) {
                        do {
                            int requestId = result.getInt(0);//all the ids which we have set in db
                            Context context = getApplicationContext();
                            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                            Intent intent = new Intent(context, AlarmReceiver.class);
                            // The receiver gets the row id through the "event_id" extra; extras do
                            // not affect PendingIntent matching.
                            intent.putExtra("event_id", requestId);

                            PendingIntent pendingIntent =null;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                pendingIntent = PendingIntent.getBroadcast(context,
                                        eventUniqueID, intent, PendingIntent.FLAG_IMMUTABLE);
                            } else {
                                // Before API 31, flag 0 is used when the alarm is created, while
                                // the cancel paths pass FLAG_UPDATE_CURRENT.
                                pendingIntent = PendingIntent.getBroadcast(context,
                                        eventUniqueID, intent, 0);
                            }

                            Calendar mCalendar = Calendar.getInstance();

                            // The reminder fires at the event date combined with the chosen time.
                            String sDate = dateFormat.format(eventDate) + " " + timeStr;
                            System.out.println("sDate====" + sDate);
                            // The reminder string is built from eventDate, not from dateText, so
                            // it parses with the same pattern and default locale used by
                            // dateFormat; for example "05-Jan-2023 9:5:00" parses to 09:05 on that
                            // day.
                            java.text.DateFormat sdf1 = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
                            try {
                                Date mDate = sdf1.parse(sDate);
                                mCalendar.setTimeInMillis(mDate.getTime());
                                // setAlarmClock schedules an exact alarm that the system shows as
                                // an upcoming alarm clock; the same broadcast PendingIntent is
                                // passed both as the one that fires and as the show intent.
                                alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(mCalendar.getTimeInMillis(), pendingIntent), pendingIntent);
                                ToastHelper.showToast(EventAddActivity.this,"Reminder set for "+mCalendar.getTime().toLocaleString());

                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        } while (result.moveToNext());
                    }
                    result.close();
                    db.close();
                    // After saving, MainActivity is started and this form is finished, so Back
                    // does not return to it.
                    Intent i = new Intent(getApplication(), MainActivity.class);
                    startActivity(i);
                    finish();
                } else {
                    ToastHelper.showToast(EventAddActivity.this,"Please enter the mandatory details");
                }
            }
        });

    }
}
