package com.torvizo.wkcast.device

import android.content.Context
import com.torvizo.wkcast.device.discovery.DiscoveryManager

object DiscoveryInitializer {

    /**
     * Each call pairs a provider class and its instance with a service class; only the last
     * pairing depends on a runtime check.
     */
    fun registerServices(discoveryManager: DiscoveryManager, context: Context) {
        // Providers are registered in this fixed order, each one unconditionally.
        discoveryManager.registerProvider(
            context,
            f.f.d.c::class.java,
            f.f.d.c.l2(),
            f.f.b.f.a::class.java
        )
        discoveryManager.registerProvider(
            context,
            f.f.d.a::class.java,
            f.f.d.a.r2(),
            f.f.b.f.b::class.java
        )
        discoveryManager.registerProvider(
            context,
            f.f.d.e::class.java,
            f.f.d.e.g2(),
            f.f.b.f.d::class.java
        )
        discoveryManager.registerProvider(
            context,
            f.f.d.f::class.java,
            f.f.d.f.b2(),
            f.f.b.e::class.java
        )
        // Cast discovery is registered only when Google Play services report 0
        if (com.google.android.gms.common.f.x().j(context) == 0) {
            discoveryManager.registerProvider(
                context,
                f.f.d.b::class.java,
                f.f.d.b.d2(),
                f.f.b.f.c::class.java
            )
        }
    }
}
