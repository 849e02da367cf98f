/*
 * A single process-wide holder created in the companion object. Screens share its device list,
 * discovery, current device and playback listeners through getInstance or instance.
 */
package com.torvizo.wkcast.device

import com.torvizo.wkcast.device.discovery.Device
import com.torvizo.wkcast.device.discovery.DeviceList
import com.torvizo.wkcast.device.discovery.DeviceRegistry
import com.torvizo.wkcast.device.discovery.DiscoveryManager

/**
 * The TVs found, the one the app casts to, and the playback on it.
 */
class DeviceManager private constructor() {

    val deviceList = DeviceList()
    val discoveryManager = DiscoveryManager()
    /**
     * Null until a device is set; setCurrentDevice(null) clears it again.
     */
    private var currentDevice: Device? = null

    /** The playback on the current device, as the play-control screens steer it. */
    val playControl = MediaStatusTracker()
    private val playbackListeners = ArrayList<PlaybackListener>()

    fun getCurrentDevice(): Device? = currentDevice

    fun setCurrentDevice(device: Device?) {
        currentDevice = device
    }

    fun getServiceRegistry(): DeviceRegistry = DeviceRegistry

    fun addPlaybackListener(listener: PlaybackListener) {
        // Adding the same listener twice keeps a single entry, so it is notified once.
        if (!playbackListeners.contains(listener)) {
            playbackListeners.add(listener)
        }
    }

    fun removePlaybackListener(listener: PlaybackListener) {
        playbackListeners.remove(listener)
    }

    fun reportPlayback(status: PlayStatus, position: Long, duration: Long, supportVolume: Boolean) {
        // Iterates over a copy, so a listener can add or remove listeners during its callback
        // without a ConcurrentModificationException.
        for (listener in ArrayList(playbackListeners)) {
            listener.onPlaybackStatus(status, position, duration, supportVolume)
        }
    }

    companion object {
        @JvmField
        val instance = DeviceManager()

        fun getInstance(): DeviceManager = instance
    }
}
