package com.connectsdk.discovery.provider;

import android.content.Context;

/* Part of the stand-in for LG's Connect SDK (not served here; see service/DeviceService). */
public class FireTVDiscoveryProvider extends QuietDiscoveryProvider {
    /**
     * Context ignored, unlike Connect SDK's provider, which searches with it.
     */
    public FireTVDiscoveryProvider(Context context) {
    }
}
