/*
 * Keeps one SQLite table of reminders in calendarevent.db at schema version 1, and onCreate builds
 * the table the first time the database opens. The insert, update and delete methods each take a
 * database the caller has already opened, and they share values() to map the five fields to
 * columns.
 */
package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Keeps the reminders in the table calendarevent. Callers read its columns by position, so their
 * order stays: _ID, eventtitle, eventdescription, eventdate, eventtime, eventaddtime (the alarm's
 * request code).
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context) {
        super(context, "calendarevent.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT keeps ids rising, so the id of a deleted row is not handed out again.
        db.execSQL("CREATE TABLE calendarevent (_ID INTEGER PRIMARY KEY AUTOINCREMENT, eventtitle TEXT, "
                + "eventdescription TEXT, eventdate TEXT, eventtime TEXT, eventaddtime INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void insertEvent(SQLiteDatabase db, String title, String description, String date, String time, int addTime) {
        db.insert("calendarevent", null, values(title, description, date, time, addTime));
    }

    public void updateEvent(SQLiteDatabase db, int id, String title, String description, String date, String time, int addTime) {
        // _ID is matched through a bound argument, and an id with no row changes nothing.
        db.update("calendarevent", values(title, description, date, time, addTime), "_ID = ?", new String[]{String.valueOf(id)});
    }

    public void deleteEvent(SQLiteDatabase db, int id) {
        db.delete("calendarevent", "_ID = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Every write sets all five columns, so an update overwrites every field and not only the
     * changed ones.
     */
    private static ContentValues values(String title, String description, String date, String time, int addTime) {
        ContentValues values = new ContentValues();
        values.put("eventtitle", title);
        values.put("eventdescription", description);
        values.put("eventdate", date);
        values.put("eventtime", time);
        values.put("eventaddtime", addTime);
        return values;
    }
}
