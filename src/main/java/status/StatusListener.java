package status;

/**
 * Told whether a newer version of the app exists, and whether Cancel must close the app.
 */
public interface StatusListener {
    void onUpdateStatusChecked(boolean update, boolean finishOnCancel);
}
