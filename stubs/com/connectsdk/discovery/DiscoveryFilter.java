package com.connectsdk.discovery;

/* Part of the stand-in for LG's Connect SDK (not served here; see service/DeviceService). */
public final class DiscoveryFilter {
    private final String serviceId;

    public DiscoveryFilter(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getServiceId() {
        return serviceId;
    }
}
