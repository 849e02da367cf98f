package com.torvizo.wkcast.device.discovery

import android.content.Context
import android.text.TextUtils
import android.util.Log
import androidx.annotation.a1
import com.torvizo.wkcast.device.DeviceManager
import com.torvizo.wkcast.device.connectsdk.ConnectSdkDevice
import com.torvizo.wkcast.device.protocol.HeartBeatClient
import com.torvizo.wkcast.device.protocol.heartbeat.HeartBeatDevice
import com.torvizo.wkcast.device.protocol.RemoteVideoDevice

internal class DiscoveryManager() : f.f.b.d, HeartBeatClient.OnDeviceFoundListener {

    private var searching: Boolean = false
    private val discoveryProviders = ArrayList<f.f.b.c>()
    fun registerProvider(
        context: Context,
        deviceClass: Class<out f.f.d.d>,
        df: f.f.b.b,
        discoveryClass: Class<out f.f.b.c>
    ) {

        val serviceId = df.b()
        DeviceRegistry.register(serviceId, deviceClass)

        // Reuse a provider already created for a compatible class
        var discoveryProvider = discoveryProviders.firstOrNull {
            // A provider is reused when its class equals discoveryClass or is a supertype of it,
            // so compatible registrations share one instance.
            it.javaClass.isAssignableFrom(discoveryClass)
        }
        if (discoveryProvider == null) {
            // Provider classes must expose a public constructor taking a single Context.
            val constructor = discoveryClass.getConstructor(Context::class.java)
            try {
                // The application context is passed so providers hold no reference to a
                // shorter-lived context.
                discoveryProvider = constructor.newInstance(context.applicationContext)
                discoveryProvider.b(this)
                discoveryProviders.add(discoveryProvider)
                discoveryProvider?.c(df)
            } catch (e: Exception) {
                Log.e("QuickCast", e.message.toString())
            }
        }
        // A provider registered during an active search is started right away to join it.
        if (searching) {
            discoveryProvider!!.a()
        }
    }

    @a1
    fun startSearch() {
        // Repeated calls return early, so providers and heartbeat discovery are not started twice.
        if (searching) return
        searching = true
        discoveryProviders.forEach { it.a() }
        HeartBeatClient.getInstance().startDiscovery(this)
    }

    @a1
    fun stopSearch() {
        if (!searching) return
        searching = false
        discoveryProviders.forEach { it.stop() }
    }

    override fun d(provider: f.f.b.c, description: f.f.d.j.c) {
        if (DeviceManager.getInstance().deviceList.findByDescription(description) == null) {
            // Descriptions with no registered device class are ignored.
            val device = DeviceRegistry.deviceFor(description) ?: return
            // Null names become empty strings before building the device.
            if (TextUtils.isEmpty(description.g())) {
                description.z("")
            }
            if (TextUtils.isEmpty(description.f())) {
                description.y("unknow")
            }
            val label = description.g() + " =  " + description.f()
            DeviceManager.getInstance().deviceList.add(
                ConnectSdkDevice(
                    description.g(),
                    device
                )
            )
        }
    }

    override fun c(provider: f.f.b.c, description: f.f.d.j.c) {
        val device = DeviceManager.getInstance().deviceList.findByDescription(description)
        device?.let {
            DeviceManager.getInstance().deviceList.remove(it)
        }
    }

    override fun onDeviceFound(service: RemoteVideoDevice) {
        if (DeviceManager.getInstance().deviceList.findByService(service) == null) {
            val device = HeartBeatDevice(service)
            DeviceManager.getInstance().deviceList.add(device)
        }
    }

    @a1
    fun destroy() {
        discoveryProviders.forEach {
            // Each shutdown is guarded separately so one failure does not skip the rest.
            try {
                it.shutdown()
            } catch (e: Exception) {
            }
        }
    }

    override fun a(provider: f.f.b.c?, error: f.f.d.i.e?) {
    }
}
