// Stand-in for the Google Mobile Ads SDK's start callback; the stand-in SDK never calls it.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}
