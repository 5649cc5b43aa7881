package status;

import android.content.Context;
import android.os.AsyncTask;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URL;

/**
 * Asks the publisher whether a newer version exists, {"version_code": n, "force_update": bool},
 * and reports on the main thread whether n is above this app's versionCode. A failed read reports
 * no update.
 */
public class StatusFetcher extends AsyncTask<Void, Void, boolean[]> {
    private final Context context;
    private final StatusListener listener;

    public StatusFetcher(Context context, StatusListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected boolean[] doInBackground(Void... params) {
        try {
            JsonNode status = new ObjectMapper().readTree(new URL("https://www.calendar-publisher.example/menu/update-status-json"));
            int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            return new boolean[]{status.get("version_code").asInt() > versionCode, status.get("force_update").asBoolean()};
        } catch (Exception e) {
            return new boolean[]{false, false};
        }
    }

    @Override
    protected void onPostExecute(boolean[] result) {
        listener.onUpdateStatusChecked(result[0], result[1]);
    }
}
