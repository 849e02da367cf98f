package com.torvizo.wkcast.device.discovery

import android.content.Context
import com.connectsdk.service.CastService
import com.torvizo.wkcast.device.DeviceManager
import com.torvizo.wkcast.device.connectsdk.ConnectSdkDevice
import com.torvizo.wkcast.device.media.Media
import com.torvizo.wkcast.device.media.Video
import com.torvizo.wkcast.util.PreferenceStore
import java.net.InetAddress

abstract class Device(ipStr: String, name: String) {

    val name: String
    val ip: InetAddress

    init {
        // getByName throws UnknownHostException if ipStr cannot be resolved, so construction then
        // fails.
        this.ip = InetAddress.getByName(ipStr)
        this.name = name
    }

    /**
     * Only a ConnectSdkDevice whose main service is a CastService returns true.
     */
    fun isCastService(): Boolean {
        return this is ConnectSdkDevice && this.mainDeviceService is CastService
    }

    // Makes this the current device and stores it as the last used one
    fun saveAsLastConnected(context: Context) {
        DeviceManager.getInstance().setCurrentDevice(this)
        // Saved as numeric address text, so reading it back needs no name lookup.
        PreferenceStore.put(context, "lastconnectedip", ip.hostAddress)
        // serviceId is abstract, so the subclass must have it set before this is called.
        PreferenceStore.put(context, "lastusedserviceid", serviceId)
        PreferenceStore.put(context, "lastuseddevicename", name)
    }

    abstract fun connect(context: Context, cl: ConnectListener)

    abstract fun connectWithPin(context: Context, pin: String, cl: ConnectListener)

    /**
     * Lets go of the device that was current before this one, which stops what it was playing.
     */
    open fun disconnect(context: Context) {
        val previous = DeviceManager.getInstance().getCurrentDevice()
        if (previous != null && previous != this) {
            previous.release(context)
        }
    }

    /**
     * Stops what this device plays for the app; a device with nothing to release does nothing.
     */
    open fun release(ctx: Context) {
    }

    abstract fun playVideo(context: Context, v: Video, cl: CastListener, statKey: String)

    abstract fun playMedia(context: Context, v: Media, cl: CastListener)

    abstract fun stopPlayback()

    abstract fun getDescription(): String

    abstract val serviceId: String

    abstract val isAvailable: Boolean
}
