package com.connectsdk.service;

import com.connectsdk.discovery.DiscoveryFilter;
import com.connectsdk.service.config.ServiceConfig;
import com.connectsdk.service.config.ServiceDescription;

/* Part of the stand-in for LG's Connect SDK (not served here; see DeviceService). */
public class FireTVService extends DeviceService {

    public FireTVService(ServiceDescription serviceDescription, ServiceConfig serviceConfig) {
        super(serviceDescription, serviceConfig);
    }

    public static DiscoveryFilter discoveryFilter() {
        // ID only; Connect SDK's filter adds a discovery pattern.
        return new DiscoveryFilter("FireTV");
    }
}
