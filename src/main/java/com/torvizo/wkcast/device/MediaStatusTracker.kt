package com.torvizo.wkcast.device

import android.os.Handler
import android.os.Looper
import com.torvizo.wkcast.device.protocol.RemoteVideoDevice
import f.f.d.h.e
import f.f.d.h.m
import kotlin.properties.Delegates

/**
 * A RemoteVideoDevice pushes state through onStateChanged. Any other controller is polled every
 * POLL_INTERVAL.
 */
class MediaStatusTracker : RemoteVideoDevice.StateListener {
    private var mediaController: e? = null
    var position: Long = 0
    var duration: Long = 0
    private var failureCount = 0
    /*set delegate 可看作赋值声明 语句本身不可进行访问 这就保证了 即使是在回调内部判断 playingStatus 也不会出现堆栈溢出*/
    var playingStatus: PlayStatus by Delegates.observable(PlayStatus.STOPPED) { _, old, new ->
        if (new != old) {
            // This runs only on a real change, so setting STOPPED while already STOPPED reports
            // nothing.
            DeviceManager.instance.reportPlayback(new, position, duration, mediaController is f.f.d.c)
        }
    }
    private val handler = Handler(Looper.getMainLooper())


    companion object {
        const val POLL_INTERVAL = 2000L
        const val MAX_FAILURE_TIME = 10
    }

    private fun recordFailure() {
        failureCount += 1
        // failureCount is cleared only by a non-zero progress reading. The 11th failure in a row
        // drops the controller, which ends polling.
        if (failureCount > MAX_FAILURE_TIME) {
            reset()
        }
    }

    private fun reportProgress(notify: Boolean) {
        // A reading of zero position and zero duration does not count as a success.
        if (position != 0L || duration != 0L)
            failureCount = 0
        if (notify)
            DeviceManager.instance.reportPlayback(playingStatus, position, duration, mediaController is m)
    }

    private fun registerCallbacks() {
        mediaController?.S(object : e.e {
            override fun onSuccess(positionDuration: e.b) {
                position = positionDuration.a
                duration = positionDuration.b
                reportProgress(true)
            }

            override fun b(error: f.f.d.i.e?) {
                recordFailure()
            }
        })
        mediaController?.E(object : e.c {
            override fun onSuccess(status: e.d) {
                // Codes outside 1 to 6 leave playingStatus unchanged.
                when (DeviceSwitchMap.PLAY_STATE_MAP[status.ordinal]) {
                    1 -> playingStatus = PlayStatus.PLAYING
                    2 -> playingStatus = PlayStatus.STOPPED
                    3 -> playingStatus = PlayStatus.STOPPED
                    4 -> playingStatus = PlayStatus.PAUSED
                    5 -> playingStatus = PlayStatus.PLAYING
                    6 -> playingStatus = PlayStatus.STOPPED
                }
                // Passing false only clears the failure count. A status change was already
                // reported by playingStatus.
                reportProgress(false)
            }

            override fun b(error: f.f.d.i.e?) {
                recordFailure()
            }
        })
    }

    override fun onStateChanged(status: e.d, positionDuration: e.b) {
        when (DeviceSwitchMap.PLAY_STATE_MAP[status.ordinal]) {
            1 -> playingStatus = PlayStatus.PLAYING
            2 -> playingStatus = PlayStatus.STOPPED
            3 -> playingStatus = PlayStatus.STOPPED
            4 -> playingStatus = PlayStatus.PAUSED
            5 -> playingStatus = PlayStatus.PLAYING
            6 -> playingStatus = PlayStatus.STOPPED
        }
        position = positionDuration.a
        duration = positionDuration.b
        // This reports even when the status did not change. On a change, the earlier report from
        // playingStatus still carried the old position.
        DeviceManager.instance.reportPlayback(playingStatus, position, duration, mediaController is m)
    }

    fun setMediaController(cMediaControl: e) {
        if (mediaController != cMediaControl) {
            (mediaController as? RemoteVideoDevice)?.release()
            mediaController = cMediaControl
            if (cMediaControl is RemoteVideoDevice) {
                cMediaControl.setListener(this)
            } else {
                // Cancel the loop of a previous controller so only one poll loop runs.
                handler.removeCallbacksAndMessages(null)
                handler.postDelayed(object : Runnable {
                    override fun run() {
                        // Every tick registers fresh callbacks. The loop stops once reset() clears
                        // mediaController.
                        if (mediaController != null) {
                            registerCallbacks()
                            handler.postDelayed(this, POLL_INTERVAL)
                        }
                    }
                }, POLL_INTERVAL)
            }
        }
    }

    fun unregisterStatusListener() {
        mediaController?.r0(null)
    }

    fun unregisterPositionListener() {
        mediaController?.R(null)
    }

    fun reset() {
        mediaController = null
        // The STOPPED report fires before position and duration are zeroed, so it carries the last
        // values.
        playingStatus = PlayStatus.STOPPED
        position = 0
        duration = 0
    }

    fun seek(seekTime: Long) {
        mediaController?.S0(seekTime, null)
    }


    fun unregisterListener() {
        mediaController?.C(null)
    }

    fun unregisterRemoteListener() {
        (mediaController as? m)?.J0(null)
    }

    fun unregisterRemoteStatusListener() {
        (mediaController as? m)?.i0(null)
    }
}
