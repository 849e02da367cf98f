/*
 * Keeps an ordered list of discovered devices without duplicates and tells registered listeners
 * whenever it changes. An add reports the new device, while a removal or clear reports null, so
 * listeners learn only that the list changed. Lookups walk the list to match a ConnectSdkDevice by
 * its main service's description or a WukongDevice by its service.
 */
package com.torvizo.wkcast.device.discovery

import com.connectsdk.service.config.ServiceDescription
import com.torvizo.wkcast.device.connectsdk.ConnectSdkDevice
import com.torvizo.wkcast.device.protocol.RemoteVideoDevice
import com.torvizo.wkcast.device.protocol.WukongDevice

class DeviceList : Iterable<Device> {

    private val deviceList = ArrayList<Device>()
    private var deviceListChangeListeners = ArrayList<DeviceListener>()

    /**
     * Listeners are notified with null even when the list was already empty.
     */
    fun clear() {
        this.deviceList.clear()
        for (cl in this.deviceListChangeListeners) {
            cl.onDeviceChanged(null)
        }
    }

    fun add(device: Device) {
        if (!this.deviceList.contains(device)) {
            this.deviceList.add(device)
            for (cl in this.deviceListChangeListeners) {
                cl.onDeviceChanged(device)
            }
        }
    }

    /**
     * Listeners hear nothing if the device was absent, and a removal passes null rather than the
     * removed device.
     */
    fun remove(device: Device) {
        if (this.deviceList.contains(device)) {
            this.deviceList.remove(device)
            for (cl in this.deviceListChangeListeners) {
                cl.onDeviceChanged(null)
            }
        }
    }

    /**
     * Returns a new array, so later changes to the list do not alter it.
     */
    fun toArray(): Array<Device> {
        return deviceList.toTypedArray()
    }

    override fun iterator(): Iterator<Device> {
        return deviceList.iterator()
    }

    fun findByDescription(serviceDescription: ServiceDescription): Device? {
        for (device in this) {
            if (device is ConnectSdkDevice
                    && device.mainDeviceService.serviceDescription == serviceDescription) {
                return device
            }
        }
        return null
    }

    fun findByService(service: RemoteVideoDevice): Device? {
        for (device in this) {
            if (device is WukongDevice) {
                if (device.wkService == service) {
                    return device
                }
            }
        }
        return null
    }

    fun addListener(listener: DeviceListener) {
        if (!this.deviceListChangeListeners.contains(listener)) {
            this.deviceListChangeListeners.add(listener)
        }
    }

    fun removeListener(listener: DeviceListener) {
        this.deviceListChangeListeners.remove(listener)
    }
}
