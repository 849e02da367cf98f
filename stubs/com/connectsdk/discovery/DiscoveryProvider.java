package com.connectsdk.discovery;

/* Part of the stand-in for LG's Connect SDK (not served here; see service/DeviceService). */
public interface DiscoveryProvider {
    void start();

    void stop();

    void shutdown();

    void addListener(DiscoveryProviderListener listener);

    /**
     * The filter is dropped; Connect SDK's providers keep it to match services.
     */
    void addDeviceFilter(DiscoveryFilter filter);
}
