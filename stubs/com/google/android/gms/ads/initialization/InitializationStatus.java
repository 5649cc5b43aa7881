// Stand-in for the Google Mobile Ads SDK's start status; it holds nothing.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
