package com.connectsdk.discovery.provider;

import android.content.Context;

/* Part of the stand-in for LG's Connect SDK (not served here; see service/DeviceService). */
public class CastDiscoveryProvider extends QuietDiscoveryProvider {
    /**
     * Context ignored, unlike Connect SDK's provider, which searches with it.
     */
    public CastDiscoveryProvider(Context context) {
    }
}
