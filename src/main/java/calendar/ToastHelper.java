/*
 * Shows a toast built from a custom layout, placed 400 pixels above the bottom, and skips any
 * message whose text was shown in the last 3000 milliseconds. The times are kept per message in a
 * static map, and showToast is synchronized, so the check and the record happen under one lock.
 */
package calendar;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import com.lantetro.calendar2019.R;

/**
 * Helper class to show toasts without repeating the same message
 * within three seconds.
 */
public class ToastHelper {

    private static Toast toast;
    private static final Map<Object, Long> lastShown = new HashMap<>();

    public static synchronized void showToast(Activity activity, String message) {

        if (isShownRecently(message))
            return;


        View layout = activity.getLayoutInflater().inflate( R.layout.custom_toast,
                (ViewGroup) activity.findViewById( R.id.toast_root));

        // set a message
        TextView text = (TextView) layout.findViewById( R.id.toast_text);
        text.setText(message);


        toast = Toast.makeText(activity,"",Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.BOTTOM, 0, 400);
        toast.setView(layout);
        toast.show();



        // The time is recorded only after showing, so a suppressed repeat does not extend the
        // quiet period.
        lastShown.put(message, System.currentTimeMillis());
    }

    private static boolean isShownRecently(Object key) {

        Long last = lastShown.get(key);

        if (last == null)
            return false;

        long now = System.currentTimeMillis();

        // The bound is inclusive: a message shown at 1000 ms is suppressed at 4000 ms and shown
        // again at 4001 ms.
        return last + 3000 >= now;
    }
}
