/*
 * Receives the added device, or null when devices were removed or cleared.
 */
package com.torvizo.wkcast.device.discovery

interface DeviceListener {

    fun onDeviceChanged(device: Device?)
}
