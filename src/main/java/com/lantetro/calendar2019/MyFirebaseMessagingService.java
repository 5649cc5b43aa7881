/*
 * Receives Firebase Cloud Messaging messages and turns each one into a system notification that
 * opens MainActivity. onMessageReceived takes the "date" and "message" values from the data
 * payload and the title and message id from the notification part, then hands them to
 * showNotification. showNotification puts the message and date into the launch intent as extras
 * and posts the notification.
 */
package com.lantetro.calendar2019;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import androidx.core.app.NotificationCompat;

public class MyFirebaseMessagingService extends FirebaseMessagingService
{
    //This function is used to show notification.//
    private void showNotification(String title, String message, String dateFcm, String mgId)
    {
        // Any exception, such as the cast below failing when the icon drawable is not a
        // BitmapDrawable, is printed and no notification is posted.
        try
        {
            Intent i = new Intent(getApplicationContext(), MainActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // The "Y" flag marks this MainActivity launch as coming from a pushed notification,
            // next to the message text and date.
            i.putExtra("fcm_notification", "Y");
            i.putExtra("message",message);
            i.putExtra("date",dateFcm);
            // Keeps only the low 8 bits of the clock, so the request code is always in 0..255; for
            // example, millis ending in 0x1A3 give 0xA3 = 163.
            int requestID = (int) (System.currentTimeMillis() & 0xffL);
            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), requestID, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            BitmapDrawable drawable = (BitmapDrawable) ContextCompat.getDrawable(getApplication(), R.mipmap.app_icon);
            Bitmap icon = drawable.getBitmap();
            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            // The message id received from Firebase is used here as the notification channel id.
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, mgId);
            mBuilder
                    .setSmallIcon(R.mipmap.app_icon)
                    .setContentTitle(title)
                    .setAutoCancel(true)
                    .setContentText(getString(R.string.app_name))
                    .setLargeIcon(icon)
                    .setSound(alarmSound)
                    .setContentIntent(pendingIntent);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Because the notification id is fixed at 0, each new message replaces any earlier
            // notification from this service that is still showing.
            manager.notify(0, mBuilder.build());
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {
        super.onMessageReceived(remoteMessage);

        // "0" is kept only when the data payload is empty; if data exists but has no "date" key,
        // get returns null and that null is passed on.
        String estDate = "0";
        if (remoteMessage.getData().size() > 0)
        {
            estDate = remoteMessage.getData().get("date");
        }

        String strMessage = "";
        String mgId = "";
        String title = "";
        // When getNotification() is null, title, message and id all stay empty strings, but a
        // notification is still posted.
        if (remoteMessage.getNotification() != null)
        {
            // The body comes from the data map's "message" key, not from the notification payload,
            // and is read only when a notification part is present.
            strMessage = remoteMessage.getData().get("message");

            title = remoteMessage.getNotification().getTitle();
            mgId = remoteMessage.getMessageId();
        }

        showNotification(title, strMessage,estDate,mgId);

    }
}
