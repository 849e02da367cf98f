package com.connectsdk.discovery.provider;

import com.connectsdk.discovery.DiscoveryFilter;
import com.connectsdk.discovery.DiscoveryProvider;
import com.connectsdk.discovery.DiscoveryProviderListener;

/**
 * Part of the stand-in for LG's Connect SDK (see service/DeviceService): what its discovery
 * providers share. Looking for DLNA, AirPlay, Fire TV or Cast devices is the real SDK's network
 * work, which is not rebuilt here, so a search finds nothing and its listeners hear nothing.
 */
abstract class QuietDiscoveryProvider implements DiscoveryProvider {

    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }

    @Override
    public void shutdown() {
    }

    @Override
    public void addListener(DiscoveryProviderListener listener) {
    }

    @Override
    public void addDeviceFilter(DiscoveryFilter filter) {
    }
}
