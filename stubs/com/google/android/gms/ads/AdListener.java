// Stand-in for the Google Mobile Ads SDK's banner events; the stand-in view never sends one.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
