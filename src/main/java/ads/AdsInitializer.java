package ads;

import android.content.Context;

import com.google.android.gms.ads.MobileAds;

import callbacks.AdInitListener;

/**
 * Starts the ad SDK for a screen, reporting to the given listener.
 */
public class AdsInitializer {
    public static void initialize(Context context, AdInitListener listener) {
        MobileAds.initialize(context, listener);
    }
}
