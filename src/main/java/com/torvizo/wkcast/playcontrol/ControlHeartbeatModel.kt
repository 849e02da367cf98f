package com.torvizo.wkcast.playcontrol

import com.torvizo.wkcast.device.PlayStatus

/**
 * One report of the playback on the TV, in milliseconds, as the control screens show it.
 */
data class ControlHeartbeatModel(
    val status: PlayStatus,
    val position: Long,
    val duration: Long,
    val isConnected: Boolean,
    val supportVolume: Boolean
)
