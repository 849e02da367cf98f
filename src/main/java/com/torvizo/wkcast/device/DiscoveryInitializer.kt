/*
 * Registers each supported streaming service with a discovery manager, pairing a service class
 * with its discovery filter and the provider class that finds it. DLNA and Roku both go through
 * the SSDP provider, AirPlay through Zeroconf and Fire TV through its own provider, while Cast is
 * registered only when the Play services check passes.
 */
package com.torvizo.wkcast.device

import android.content.Context
import com.connectsdk.discovery.provider.CastDiscoveryProvider
import com.connectsdk.discovery.provider.FireTVDiscoveryProvider
import com.connectsdk.discovery.provider.SSDPDiscoveryProvider
import com.connectsdk.discovery.provider.ZeroconfDiscoveryProvider
import com.connectsdk.service.AirPlayService
import com.connectsdk.service.CastService
import com.connectsdk.service.DLNAService
import com.connectsdk.service.FireTVService
import com.connectsdk.service.RokuService
import com.google.android.gms.common.GoogleApiAvailability
import com.torvizo.wkcast.device.discovery.DiscoveryManager

object DiscoveryInitializer {

    /**
     * Registration order is DLNA, AirPlay, Fire TV, Roku, then Cast if the check passes, and the
     * same context is passed to every registration call.
     */
    fun registerServices(discoveryManager: DiscoveryManager, context: Context) {
        discoveryManager.registerProvider(
            context,
            DLNAService::class.java,
            DLNAService.discoveryFilter(),
            SSDPDiscoveryProvider::class.java
        )
        discoveryManager.registerProvider(
            context,
            AirPlayService::class.java,
            AirPlayService.discoveryFilter(),
            ZeroconfDiscoveryProvider::class.java
        )
        discoveryManager.registerProvider(
            context,
            FireTVService::class.java,
            FireTVService.discoveryFilter(),
            FireTVDiscoveryProvider::class.java
        )
        // Roku reuses the SSDP provider class already given for DLNA, but with its own filter.
        discoveryManager.registerProvider(
            context,
            RokuService::class.java,
            RokuService.discoveryFilter(),
            SSDPDiscoveryProvider::class.java
        )
        // Cast discovery is registered only when Google Play services report 0
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == 0) {
            discoveryManager.registerProvider(
                context,
                CastService::class.java,
                CastService.discoveryFilter(),
                CastDiscoveryProvider::class.java
            )
        }
    }
}
