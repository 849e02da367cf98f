package com.google.android.gms.ads.initialization;

/* Part of the stand-in for the AdMob SDK (not served here; see MobileAds). */
public interface AdapterStatus {
    String getDescription();

    int getLatency();
}
