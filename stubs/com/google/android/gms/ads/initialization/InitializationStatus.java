package com.google.android.gms.ads.initialization;

import java.util.Map;

/* Part of the stand-in for the AdMob SDK (not served here; see MobileAds). */
public interface InitializationStatus {
    Map<String, AdapterStatus> getAdapterStatusMap();
}
