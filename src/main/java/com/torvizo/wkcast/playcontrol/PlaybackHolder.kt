/*
 * Turns DeviceManager's playback callbacks into ControlHeartbeatModel objects.
 */
package com.torvizo.wkcast.playcontrol

import com.torvizo.wkcast.device.DeviceManager
import com.torvizo.wkcast.device.PlayStatus
import com.torvizo.wkcast.device.PlaybackListener
import com.torvizo.wkcast.event.EventBus

/**
 * The latest playback report from DeviceManager, kept for the screens that open later and posted
 * on the event bus for those already open.
 */
class PlaybackHolder private constructor() : PlaybackListener {

    var controlModel: ControlHeartbeatModel? = null
        private set

    override fun onPlaybackStatus(status: PlayStatus, position: Long, duration: Long, supportVolume: Boolean) {
        // Whether the TV is connected is judged when the report arrives, from whether a current
        // device exists.
        val connected = DeviceManager.getInstance().getCurrentDevice() != null
        val model = ControlHeartbeatModel(status, position, duration, connected, supportVolume)
        // The model is stored before it is posted, so a screen that reads controlModel while
        // handling the event sees the same model.
        controlModel = model
        EventBus.getInstance().post(model)
    }

    companion object {
        /**
         * Built and registered with DeviceManager when the class is first used, so reports sent
         * before that are not kept.
         */
        private val holder = PlaybackHolder().also { DeviceManager.getInstance().addPlaybackListener(it) }

        @JvmStatic
        fun getInstance(): PlaybackHolder = holder
    }
}
