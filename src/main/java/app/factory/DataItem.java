package app.factory;

import android.content.Context;

/**
 * One item that ItemFactory builds: a context, a name and a value.
 */
public class DataItem {
    public final Context context;
    public final String name;
    public final int value;

    public DataItem(Context context, String name, int value) {
        this.context = context;
        this.name = name;
        this.value = value;
    }
}
