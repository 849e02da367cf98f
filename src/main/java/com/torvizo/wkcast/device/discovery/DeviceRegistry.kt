/*
 * Maps discovered service ids to the Connect SDK service classes that handle them, and builds a
 * service for each description by reflection. Classes must be registered before discovery looks
 * them up, and a later register for the same id replaces the earlier class. It also hands the
 * connected TV helper to the play control, which then follows that helper's heartbeats.
 */
package com.torvizo.wkcast.device.discovery

import com.connectsdk.service.DeviceService
import com.connectsdk.service.config.ServiceConfig
import com.connectsdk.service.config.ServiceDescription
import com.torvizo.wkcast.device.DeviceManager
import com.torvizo.wkcast.device.protocol.RemoteVideoDevice

/**
 * Which Connect SDK service class speaks each discovered service id, and which TV helper the app
 * is connected to.
 */
object DeviceRegistry {

    private val deviceClasses = HashMap<String, Class<out DeviceService>>()

    fun register(serviceId: String, deviceClass: Class<out DeviceService>) {
        deviceClasses[serviceId] = deviceClass
    }

    /**
     * A service for the description, or null when no class is registered for its id or it can't
     * be built.
     */
    fun deviceFor(description: ServiceDescription): DeviceService? {
        val deviceClass = deviceClasses[description.serviceID] ?: return null
        return try {
            // The class needs a public (ServiceDescription, ServiceConfig) constructor; a missing
            // one, or one that throws, ends in the catch and gives null.
            deviceClass.getConstructor(ServiceDescription::class.java, ServiceConfig::class.java)
                .newInstance(description, ServiceConfig(description.serviceID))
        } catch (e: ReflectiveOperationException) {
            null
        }
    }

    /**
     * The app is connected to this TV helper: its heartbeats are now the playback followed.
     */
    fun markConnected(service: RemoteVideoDevice) {
        DeviceManager.getInstance().playControl.setMediaController(service)
    }
}
