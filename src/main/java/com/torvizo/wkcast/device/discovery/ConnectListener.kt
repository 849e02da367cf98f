/*
 * Callbacks for the three ways a device connection attempt can end.
 */
package com.torvizo.wkcast.device.discovery

/**
 * The outcome of Device.connect.
 */
interface ConnectListener {
    fun onConnected()

    fun onPairingRequired()

    fun onConnectionFailed()
}
