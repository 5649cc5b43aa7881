/*
 * Checks the entry points outside the main screens: a push message handled by
 * MyFirebaseMessagingService, the CalendarWidget provider, ToastHelper's suppression of repeats,
 * and ItemFactory. Each test reads its results back through Robolectric shadows of the
 * notification manager, the widget manager and the toast.
 */
package com.lantetro.calendar2019;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import app.factory.DataItem;
import app.factory.ItemFactory;
import calendar.ToastHelper;

/** Push messages, the home-screen widget, the toast helper and the item factory. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenAndPushTest {
    Context context = RuntimeEnvironment.getApplication();

    @Test
    public void pushMessagePostsANotificationThatOpensTheMessage() {
        // The message is built from a raw Bundle: the title sits under the notification keys, and
        // message and date are plain data entries.
        Bundle data = new Bundle();
        data.putString("gcm.n.e", "1");
        data.putString("gcm.n.title", "Holiday");
        data.putString("google.message_id", "m1");
        data.putString("message", "Offices closed");
        data.putString("date", "16-12-2026");
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));

        // Exactly one notification must be posted, and its tap intent must carry message and date
        // through to MainActivity.
        List<Notification> posted = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Holiday", posted.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        Intent tap = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("Offices closed", tap.getStringExtra("message"));
        assertEquals("16-12-2026", tap.getStringExtra("date"));
    }

    @Test
    public void widgetShowsTodayAndOpensItsPage() {
        MBhumiApplication.selectedYear = 2023;
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // Creating the widget runs the provider's update, so the returned view already holds its
        // images.
        int id = shadowOf(manager).createWidget(com.lantetro.calendar2019.widget.CalendarWidget.class, R.layout.calendar_widget);
        View widget = shadowOf(manager).getViewFor(id);
        assertNotNull(((ImageView) widget.findViewById(R.id.headlogo)).getDrawable());
        assertNotNull(((ImageView) widget.findViewById(R.id.head)).getDrawable());
        assertNotNull(((ImageView) widget.findViewById(R.id.images)).getDrawable());
        assertEquals("", ((TextView) widget.findViewById(R.id.rahu)).getText().toString());

        long before = System.currentTimeMillis();
        widget.findViewById(R.id.widgetbody).performClick();
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DateActivity.class.getName(), page.getComponent().getClassName());
        // The tap carries the click time as widgetdate, and the one-minute tolerance covers the
        // time between reading the clock and clicking.
        assertEquals(before, page.getLongExtra("widgetdate", 0), 60_000);
        // The logo is a second tap target on the same widget and opens MainActivity instead.
        widget.findViewById(R.id.headlogo).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void toastOfTheSameTextIsShownOnceWithinThreeSeconds() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The second identical text is dropped, so only one toast is counted, while a different
        // text is shown at once.
        ToastHelper.showToast(activity, "Saved once");
        ToastHelper.showToast(activity, "Saved once");
        assertEquals(1, ShadowToast.shownToastCount());
        ToastHelper.showToast(activity, "Another text");
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void itemFactoryBuildsANewItemFromItsProvidersEachTime() {
        AtomicInteger calls = new AtomicInteger();
        // The asserts need the name supplier to read the counter before the value supplier
        // increments it. That gives item 0 with value 1 first, then item 1 with value 2.
        ItemFactory factory = ItemFactory.create(() -> context, () -> "item " + calls.get(), calls::incrementAndGet);
        DataItem first = factory.get();
        DataItem second = factory.get();
        assertEquals(1, first.value);
        assertEquals("item 0", first.name);
        assertEquals(2, second.value);
        assertEquals("item 1", second.name);
        // The context comes from the provider on each call, so the second item holds the same one.
        assertEquals(context, second.context);
    }
}
