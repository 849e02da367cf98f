/*
 * Callback for a device's playback state, position, duration and volume support.
 */
package com.torvizo.wkcast.device

interface PlaybackListener {

    fun onPlaybackStatus(status: PlayStatus, position: Long, duration: Long, supportVolume: Boolean)
}
