/*
 * Tracks the play state, position and duration of the media on the current cast device and
 * forwards them to DeviceManager. A RemoteVideoDevice pushes its state through onStateChanged,
 * while any other MediaControl is polled every two seconds on the main looper, each tick asking
 * for both position and play state. Failed queries are counted, and too many in a row end polling
 * through reset. Playback commands go to whichever controller is current and do nothing when there
 * is none.
 */
package com.torvizo.wkcast.device

import android.os.Handler
import android.os.Looper
import com.connectsdk.service.DLNAService
import com.connectsdk.service.capability.MediaControl
import com.connectsdk.service.capability.MediaControl.PlayStateStatus
import com.connectsdk.service.capability.VolumeControl
import com.connectsdk.service.command.ServiceCommandError
import com.torvizo.wkcast.device.protocol.RemoteVideoDevice
import kotlin.properties.Delegates

class MediaStatusTracker : RemoteVideoDevice.StateListener {
    /**
     * Null means no device, and the poll loop checks this before each tick and stops once it is
     * null.
     */
    private var mediaController: MediaControl? = null
    var position: Long = 0
    var duration: Long = 0
    /**
     * Counts failed position and play-state queries, and each tick makes two queries, so one bad
     * tick can add two.
     */
    private var failureCount = 0
    /*set delegate 可看作赋值声明 语句本身不可进行访问 这就保证了 即使是在回调内部判断 playingStatus 也不会出现堆栈溢出*/
    var playingStatus: PlayStatus by Delegates.observable(PlayStatus.STOPPED) { _, old, new ->
        if (new != old) {
            // Reports only real changes, so polls that return the same state send nothing from
            // here.
            DeviceManager.instance.reportPlayback(new, position, duration, mediaController is DLNAService)
        }
    }
    private val handler = Handler(Looper.getMainLooper())

    companion object {
        // Delay in milliseconds before the first poll and between polls.
        const val POLL_INTERVAL = 2000L
        const val MAX_FAILURE_TIME = 10
    }

    private fun recordFailure() {
        failureCount += 1
        // failureCount is cleared by a non-zero progress reading and by reset(). The 11th failure
        // in a row drops the controller, which ends polling.
        if (failureCount > MAX_FAILURE_TIME) {
            reset()
        }
    }

    private fun reportProgress(notify: Boolean) {
        // A reading of 0 and 0 counts as no progress and leaves earlier failures counted.
        if (position != 0L || duration != 0L)
            failureCount = 0
        if (notify)
            // Only the position callback asks for a report, while the play-state callback leaves
            // reporting to the status observer.
            DeviceManager.instance.reportPlayback(playingStatus, position, duration, mediaController is VolumeControl)
    }

    private fun applyPlayState(status: PlayStateStatus) {
        // Buffering is shown as playing, and Unknown, Idle and Finished all as stopped, so Playing
        // followed by Buffering changes nothing and sends no report.
        when (status) {
            PlayStateStatus.Playing -> playingStatus = PlayStatus.PLAYING
            PlayStateStatus.Unknown -> playingStatus = PlayStatus.STOPPED
            PlayStateStatus.Idle -> playingStatus = PlayStatus.STOPPED
            PlayStateStatus.Paused -> playingStatus = PlayStatus.PAUSED
            PlayStateStatus.Buffering -> playingStatus = PlayStatus.PLAYING
            PlayStateStatus.Finished -> playingStatus = PlayStatus.STOPPED
        }
    }

    private fun registerCallbacks() {
        // Both requests go out on every tick, and each has its own success and error handling.
        mediaController?.getPositionInfo(object : MediaControl.PositionInfoListener {
            override fun onSuccess(positionDuration: MediaControl.PositionInfo) {
                position = positionDuration.position
                duration = positionDuration.duration
                reportProgress(true)
            }

            override fun onError(error: ServiceCommandError) {
                recordFailure()
            }
        })
        mediaController?.getPlayState(object : MediaControl.PlayStateListener {
            override fun onSuccess(status: PlayStateStatus) {
                applyPlayState(status)
                reportProgress(false)
            }

            override fun onError(error: ServiceCommandError) {
                recordFailure()
            }
        })
    }

    /**
     * Setting the status may already report through the observer, and then a second report carries
     * the new position and duration.
     */
    override fun onStateChanged(status: PlayStateStatus, positionDuration: MediaControl.PositionInfo) {
        applyPlayState(status)
        position = positionDuration.position
        duration = positionDuration.duration
        DeviceManager.instance.reportPlayback(playingStatus, position, duration, mediaController is VolumeControl)
    }

    fun setMediaController(controller: MediaControl) {
        // Passing the current controller again does nothing, so neither the listener nor the loop
        // is restarted.
        if (mediaController != controller) {
            (mediaController as? RemoteVideoDevice)?.release()
            mediaController = controller
            // Cancel the loop of a previous controller so only one poll loop runs, or none for a
            // device that pushes its state.
            handler.removeCallbacksAndMessages(null)
            if (controller is RemoteVideoDevice) {
                controller.setListener(this)
            } else {
                // Each run re-posts itself only while a controller is set, so reset() ends the
                // loop after its current tick.
                handler.postDelayed(object : Runnable {
                    override fun run() {
                        if (mediaController != null) {
                            registerCallbacks()
                            handler.postDelayed(this, POLL_INTERVAL)
                        }
                    }
                }, POLL_INTERVAL)
            }
        }
    }

    fun pause() {
        // No callback is given, so the outcome of this and the other commands is not checked here.
        mediaController?.pause(null)
    }

    fun resume() {
        mediaController?.play(null)
    }

    /** The TV took the video, though its answer didn't say so. */
    fun onCastStarted() {
        playingStatus = PlayStatus.PLAYING
    }

    fun reset() {
        // Dropping the controller stops polling, and setting the status afterwards reports STOPPED
        // if it was not already, while position and duration still hold their old values.
        mediaController = null
        failureCount = 0
        playingStatus = PlayStatus.STOPPED
        position = 0
        duration = 0
    }

    fun seekTo(seekTime: Long) {
        mediaController?.seek(seekTime, null)
    }


    fun stop() {
        mediaController?.stop(null)
    }

    /**
     * Volume commands are sent only when the controller also implements VolumeControl, otherwise
     * the cast yields null and nothing happens.
     */
    fun volumeUp() {
        (mediaController as? VolumeControl)?.volumeUp(null)
    }

    fun volumeDown() {
        (mediaController as? VolumeControl)?.volumeDown(null)
    }
}
