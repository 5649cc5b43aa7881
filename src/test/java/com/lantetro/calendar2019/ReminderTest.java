/*
 * Exercises reminders end to end under Robolectric: the add form in EventAddActivity, the
 * calendarevent rows it writes through DatabaseHelper, the alarms set with AlarmManager, the month
 * list in MainActivity and the notification posted by AlarmReceiver. Every reminder is dated
 * tomorrow, as set in setUp, and at turns an hour and minute on that day into the exact trigger
 * time an alarm must carry. save fills the form through fill and presses its add button, row reads
 * a stored row back by title, and listRows opens the month's list. Alarms and stored rows are seen
 * only through Robolectric shadows and a raw query.
 */
package com.lantetro.calendar2019;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import database.DatabaseHelper;

/** Reminders: the form, the stored rows, their alarms, the month's list and the notification. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
    /**
     * One application context serves the database helper and both system services the tests
     * inspect.
     */
    Context context = RuntimeEnvironment.getApplication();
    /**
     * Created as the current time and moved one day ahead in setUp; its time of day is kept, and
     * at replaces it.
     */
    Calendar tomorrow = Calendar.getInstance();
    ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        tomorrow.add(Calendar.DATE, 1);
        // The shadow keeps the alarms currently set, so tests read their trigger times directly
        // instead of waiting for them to fire.
        alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Only fills the fields and returns the form without pressing any button; the intent passed in
     * decides whether the form opens as a new reminder or as an edit.
     */
    static EventAddActivity fill(Intent intent, String title, String description, int hour, int minute) {
        EventAddActivity form = Robolectric.buildActivity(EventAddActivity.class, intent).setup().get();
        ((TextView) form.findViewById(R.id.eventTitle)).setText(title);
        ((TextView) form.findViewById(R.id.eventDesc)).setText(description);
        ((TimePicker) form.findViewById(R.id.timePicker)).setHour(hour);
        ((TimePicker) form.findViewById(R.id.timePicker)).setMinute(minute);
        return form;
    }

    EventAddActivity save(String title, String description, int hour, int minute) {
        // The form takes its day from the date extra, given as epoch milliseconds for tomorrow.
        EventAddActivity form = fill(new Intent().putExtra("date", tomorrow.getTimeInMillis()), title, description, hour, minute);
        form.findViewById(R.id.btnAddEvent).performClick();
        return form;
    }

    String[] row(String title) {
        // Each call opens the database again, and the title is bound as a parameter, so a title
        // made only of spaces, as in bothFieldsAreRequired, is matched exactly.
        Cursor cursor = new DatabaseHelper(context).getReadableDatabase()
                .rawQuery("SELECT * FROM calendarevent WHERE eventtitle = ?", new String[]{title});
        // A missing row gives null, which the tests use to show that a save was refused or a row
        // was deleted.
        if (!cursor.moveToFirst()) {
            return null;
        }
        // Columns are read by position and only the first match is used; the tests read 0 as the
        // id, 2 as the description, 3 as the date and 4 as the time.
        String[] row = {cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5)};
        cursor.close();
        return row;
    }

    long at(int hour, int minute) {
        // Cloning leaves tomorrow untouched, and seconds and milliseconds are zeroed so the value
        // equals a whole-minute trigger; at(9, 5) is tomorrow at 09:05:00.000.
        Calendar time = (Calendar) tomorrow.clone();
        time.set(Calendar.HOUR_OF_DAY, hour);
        time.set(Calendar.MINUTE, minute);
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        return time.getTimeInMillis();
    }

    /** Opens the reminders list on tomorrow's month and binds its rows. */
    RecyclerView.ViewHolder[] listRows(MainActivity main) {
        Screens.select(main, R.id.nav_event);
        ((Spinner) main.findViewById(R.id.spinner_todayevent)).setSelection(tomorrow.get(Calendar.MONTH));
        shadowOf(Looper.getMainLooper()).idle();
        return Screens.rows(main.findViewById(R.id.event_recycler_view));
    }

    @Test
    public void savesListsEditsAndDeletesReminders() {
        // English month abbreviations keep the expected stored date the same whatever the
        // machine's locale.
        String day = new SimpleDateFormat("dd-MMM-yyyy", Locale.US).format(tomorrow.getTime());
        EventAddActivity form = save("Doctor", "Checkup", 9, 5);
        String[] doctor = row("Doctor");
        assertEquals("Checkup", doctor[2]);
        assertEquals(day, doctor[3]);
        // The time is stored without zero padding: 9 and 5 become 9:5:00, while 18 and 30 give
        // 18:30:00.
        assertEquals("9:5:00", doctor[4]);
        assertEquals(at(9, 5), alarms.peekNextScheduledAlarm().getTriggerAtMs());
        // Saving also starts MainActivity from the form.
        assertEquals(MainActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
        save("Bank", "Pay rent", 18, 30);
        assertEquals("18:30:00", row("Bank")[4]);
        // Each saved reminder adds an alarm of its own, so two are now set.
        assertEquals(2, alarms.getScheduledAlarms().size());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView.ViewHolder[] rows = listRows(main);
        assertEquals(2, rows.length);
        // The date cell joins the stored date and time with a space, and the description cell puts
        // title and description on separate lines.
        assertEquals(day + " 9:5:00", Screens.text(rows[0], R.id.tv_date));
        assertEquals("Doctor\nCheckup", Screens.text(rows[0], R.id.tv_description));
        assertEquals("Bank\nPay rent", Screens.text(rows[1], R.id.tv_description));

        // On this list the share button opens the edit form and passes the row's id as the eventid
        // extra.
        rows[0].itemView.findViewById(R.id.share_button).performClick();
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(Integer.parseInt(doctor[0]), edit.getIntExtra("eventid", 0));
        // Opened with that intent, the form loads the stored row, showing its title, its minute
        // and an Update Event button.
        form = Robolectric.buildActivity(EventAddActivity.class, edit).setup().get();
        assertEquals("Doctor", ((TextView) form.findViewById(R.id.eventTitle)).getText().toString());
        assertEquals(5, ((TimePicker) form.findViewById(R.id.timePicker)).getMinute());
        assertEquals("Update Event", ((Button) form.findViewById(R.id.btnAddEvent)).getText().toString());
        // Refilling from the same intent edits the reminder in place: the row keeps its id under
        // the new title, and its alarm moves from 09:05 to 10:15 instead of a third alarm being
        // added.
        form = fill(edit, "Dentist", "Checkup", 10, 15);
        form.findViewById(R.id.btnAddEvent).performClick();
        assertNull(row("Doctor"));
        assertEquals(doctor[0], row("Dentist")[0]);
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(2, scheduled.size());
        assertTrue(scheduled.stream().anyMatch(alarm -> alarm.getTriggerAtMs() == at(10, 15)));
        assertTrue(scheduled.stream().noneMatch(alarm -> alarm.getTriggerAtMs() == at(9, 5)));

        form = Robolectric.buildActivity(EventAddActivity.class, edit).setup().get();
        // A fresh edit form for the same id offers a cancel button that asks for confirmation, and
        // the row is removed only after the positive button.
        form.findViewById(R.id.btnCancelEvent).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs any work the confirmation posted before the row and the alarms are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(row("Dentist"));
        // Only the Bank alarm at 18:30 remains, so the cancel removed exactly the deleted
        // reminder's alarm.
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(at(18, 30), alarms.peekNextScheduledAlarm().getTriggerAtMs());
    }

    @Test
    public void bothFieldsAreRequired() {
        // A title made only of spaces counts as empty, so nothing is stored, no alarm is set and
        // the form shows the required-fields toast.
        save("   ", "Checkup", 9, 5);
        assertNull(row("   "));
        assertEquals(0, alarms.getScheduledAlarms().size());
        assertEquals("Please enter the mandatory details", Screens.lastToast());
    }

    @Test
    public void emptyMonthShowsItsLine() {
        RecyclerView.ViewHolder[] rows = listRows(Robolectric.buildActivity(MainActivity.class).setup().get());
        // A month without reminders still lists one row, with the empty-month message in its date
        // cell.
        assertEquals(1, rows.length);
        assertEquals("ഈ മാസം നിങ്ങൾക്ക് ഓർമിക്കേണ്ട കുറിപ്പുകളൊന്നും തന്നെയില്ല.", Screens.text(rows[0], R.id.tv_date));
    }

    @Test
    public void alarmPostsTheReminderWhoseTapShowsIt() throws Exception {
        save("Bank", "Pay rent", 18, 30);
        // The receiver is called directly with the stored id under the event_id key, which differs
        // from the form's eventid.
        new AlarmReceiver().onReceive(context, new Intent().putExtra("event_id", Integer.parseInt(row("Bank")[0])));
        List<Notification> posted = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        // The notification title joins the reminder's title and description with a newline.
        assertEquals("Bank\nPay rent", posted.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        // Tapping reopens MainActivity with the saved intent, and it hands off to
        // NotificationViewActivity and finishes itself.
        Intent tap = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(NotificationViewActivity.class.getName(), view.getComponent().getClassName());
        assertTrue(main.isFinishing());

        NotificationViewActivity viewer = Robolectric.buildActivity(NotificationViewActivity.class, view).setup().get();
        // The viewer shows an AndroidX AlertDialog rather than a platform one, so it is found
        // through ShadowDialog.
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Bank\nPay rent", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Confirming the dialog goes back to MainActivity and finishes the viewer.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), shadowOf(viewer).getNextStartedActivity().getComponent().getClassName());
        assertTrue(viewer.isFinishing());
    }
}
