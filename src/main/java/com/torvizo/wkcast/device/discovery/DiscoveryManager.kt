/*
 * Gathers devices found by Connect SDK discovery providers and by the heartbeat client into the
 * device list held by DeviceManager. registerProvider maps a service id to a device class in
 * DeviceRegistry and creates or reuses a provider, listening to it. startSearch starts all
 * providers plus heartbeat discovery, and stopSearch stops the providers. Provider callbacks add
 * or remove ConnectSdkDevice entries, and heartbeat callbacks add WukongDevice entries, skipping
 * any already listed.
 */
package com.torvizo.wkcast.device.discovery

import android.content.Context
import android.text.TextUtils
import android.util.Log
import androidx.annotation.UiThread
import com.connectsdk.discovery.DiscoveryFilter
import com.connectsdk.discovery.DiscoveryProvider
import com.connectsdk.discovery.DiscoveryProviderListener
import com.connectsdk.service.DeviceService
import com.connectsdk.service.command.ServiceCommandError
import com.connectsdk.service.config.ServiceDescription
import com.torvizo.wkcast.device.DeviceManager
import com.torvizo.wkcast.device.connectsdk.ConnectSdkDevice
import com.torvizo.wkcast.device.protocol.HeartBeatClient
import com.torvizo.wkcast.device.protocol.RemoteVideoDevice
import com.torvizo.wkcast.device.protocol.WukongDevice

class DiscoveryManager() : DiscoveryProviderListener, HeartBeatClient.OnDeviceFoundListener {

    /**
     * Makes repeated startSearch or stopSearch calls no-ops, and tells registerProvider to start a
     * provider added mid-search.
     */
    private var searching: Boolean = false
    private val discoveryProviders = ArrayList<DiscoveryProvider>()
    fun registerProvider(
        context: Context,
        deviceClass: Class<out DeviceService>,
        df: DiscoveryFilter,
        discoveryClass: Class<out DiscoveryProvider>
    ) {

        val serviceId = df.serviceId
        DeviceRegistry.register(serviceId, deviceClass)

        // Reuse a provider already created for a compatible class
        var discoveryProvider = discoveryProviders.firstOrNull {
            // Matches when the existing provider's class equals discoveryClass or is a supertype
            // of it.
            it.javaClass.isAssignableFrom(discoveryClass)
        }
        if (discoveryProvider == null) {
            // Lookup sits outside the try, so a class without a public (Context) constructor
            // throws to the caller.
            val constructor = discoveryClass.getConstructor(Context::class.java)
            try {
                // If construction fails, the exception is logged and discoveryProvider stays null,
                // so no filter is added.
                discoveryProvider = constructor.newInstance(context.applicationContext)
                discoveryProvider.addListener(this)
                discoveryProviders.add(discoveryProvider)
            } catch (e: Exception) {
                Log.e("QuickCast", e.message.toString())
            }
        }
        // A reused provider takes this service's filter too.
        discoveryProvider?.addDeviceFilter(df)
        if (searching) {
            discoveryProvider!!.start()
        }
    }

    @UiThread
    fun startSearch() {
        if (searching) return
        searching = true
        discoveryProviders.forEach { it.start() }
        HeartBeatClient.getInstance().startDiscovery(this)
    }

    @UiThread
    fun stopSearch() {
        if (!searching) return
        searching = false
        discoveryProviders.forEach { it.stop() }
    }

    override fun onServiceAdded(provider: DiscoveryProvider, description: ServiceDescription) {
        // Services already listed are ignored; a null from DeviceRegistry.deviceFor also drops the
        // service.
        if (DeviceManager.getInstance().deviceList.findByDescription(description) == null) {
            val device = DeviceRegistry.deviceFor(description) ?: return
            // isEmpty is true for null as well as empty, so a null address becomes an empty string
            // before ConnectSdkDevice gets it.
            if (TextUtils.isEmpty(description.ipAddress)) {
                description.ipAddress = ""
            }
            if (TextUtils.isEmpty(description.friendlyName)) {
                description.friendlyName = "unknow"
            }
            DeviceManager.getInstance().deviceList.add(
                ConnectSdkDevice(
                    description.ipAddress,
                    device
                )
            )
        }
    }

    override fun onServiceRemoved(provider: DiscoveryProvider, description: ServiceDescription) {
        val device = DeviceManager.getInstance().deviceList.findByDescription(description)
        device?.let {
            DeviceManager.getInstance().deviceList.remove(it)
        }
    }

    override fun onDeviceFound(service: RemoteVideoDevice) {
        // Deduplicates by service rather than description, since heartbeat devices carry no
        // ServiceDescription.
        if (DeviceManager.getInstance().deviceList.findByService(service) == null) {
            val device = WukongDevice(service)
            DeviceManager.getInstance().deviceList.add(device)
        }
    }

    @UiThread
    fun destroy() {
        discoveryProviders.forEach {
            // Exceptions are swallowed so every provider still gets shutdown; the list and
            // searching flag are left unchanged.
            try {
                it.shutdown()
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Failures are ignored; the provider stays registered.
     */
    override fun onServiceDiscoveryFailed(provider: DiscoveryProvider, error: ServiceCommandError) {
    }
}
