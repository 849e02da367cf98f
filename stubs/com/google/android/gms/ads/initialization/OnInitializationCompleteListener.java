package com.google.android.gms.ads.initialization;

/* Part of the stand-in for the AdMob SDK (not served here; see MobileAds). */
public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}
