/*
 * Turns a broadcast carrying an "event_id" extra into a notification for that calendar event. The
 * event's row is read from the calendarevent table, and its second and third columns, joined by a
 * newline, become the text. A pending intent that opens MainActivity with this text as "message"
 * is also built. When a row was found, a high-importance channel named after the event id is
 * created if it is missing, and the notification is posted under the fixed id 0. Any exception is
 * caught and dropped.
 */
package com.lantetro.calendar2019;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import database.DatabaseHelper;

public class AlarmReceiver extends BroadcastReceiver {
    /**
     * Fetched lazily on the first notification and then reused for later broadcasts handled by
     * this same receiver instance.
     */
    private NotificationManager notificationManager;
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Bundle bundle = intent.getExtras();
            // getInt yields 0 when the key is missing; when the intent has no extras at all,
            // getExtras returns null and the resulting exception is swallowed by the outer catch.
            int id = bundle.getInt("event_id");

            // These defaults survive when no row matches, and the empty title then skips the whole
            // notification block below.
            int _id=1;
            String title="";
            DatabaseHelper db = new DatabaseHelper(context);//creating database handler object
            SQLiteDatabase sqLiteDatabase = db.getWritableDatabase();//creating sqlite database object
            String query = "SELECT * FROM calendarevent where _ID="+id;
            Cursor cursor = sqLiteDatabase.rawQuery(query, null); //Cursor it is select query executor
            // If more than one row came back, each pass overwrites the values, so the last row
            // wins.
            if(cursor.moveToFirst()){
                do {
                    _id = cursor.getInt(0);
                    // Column indexes follow the table's column order, e.g. a row (5, "Meeting",
                    // "Room 4") gives _id 5 and title "Meeting\nRoom 4".
                    title = cursor.getString(1)+"\n"+cursor.getString(2);
                } while(cursor.moveToNext());
            }
            cursor.close();
            sqLiteDatabase.close();

            Intent notificationIntent = new Intent(context, MainActivity.class);
            notificationIntent.putExtra("message", title);
            // The event id is the request code, so events with different ids get separate pending
            // intents. An existing one with the same code is reused without updating its extras,
            // since no update flag is passed.
            PendingIntent contentIntent = PendingIntent.getActivity(context, _id, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

            // An empty title means the query found no row, so nothing is shown.
            if(!title.equals("")) {
                Notification notification;
                // One channel per event, e.g. event 7 uses channel "7".
                String NOTIFICATION_CHANNEL_ID = ""+_id;

                if (this.notificationManager == null) {
                    this.notificationManager = (NotificationManager) context.getSystemService(
                            Context.NOTIFICATION_SERVICE);
                }

                NotificationChannel notificationChannel = null;

                // Creating the channel only when lookup returns null keeps any settings already
                // stored for that channel.
                notificationChannel = notificationManager.getNotificationChannel(
                        NOTIFICATION_CHANNEL_ID);
                if (notificationChannel == null) {
                    int importance = NotificationManager.IMPORTANCE_HIGH; //Set the importance level
                    notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                            "default_notification_channel_title", importance);
                    notificationChannel.enableVibration(true);
                    notificationChannel.setVibrationPattern(new long[]{ 100, 200, 300, 400, 500, 400, 300, 200, 400 });
                    notificationManager.createNotificationChannel(notificationChannel);
                }

                // The channel id must equal the one created above, or the notification has no
                // channel to post to.
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context,""+_id);
                Intent intent1 = new Intent(context, MainActivity.class);
                intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                // The second setContentTitle call replaces the app-name title, so the event title
                // is what appears.
                builder
                        .setContentText("Example Press \u0d15\u0d32\u0d23\u0d4d\u0d1f\u0d7c")
                        .setSmallIcon(android.R.drawable.ic_popup_reminder)
                        .setContentTitle(context.getString(R.string.app_name))
                        .setDefaults(NotificationCompat.DEFAULT_ALL)
                        .setContentTitle(title)
                        .setContentIntent(contentIntent)
                        .setAutoCancel(true)
                        .setTicker("Notification!")
                        .setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

                notification = builder.build();

                // With a constant id, each new alarm notification replaces the one shown before
                // it.
                notificationManager.notify(/* notification id */0, notification);
            }
        } catch (Exception e) {
        }
    }

}
