/*
 * Wraps a Connect SDK DeviceService as the app's Device, so casting, connecting, PIN pairing and
 * release all act on that one service. Playback builds a MediaInfo from the app's media model and
 * hands it to the service when the service is a MediaPlayer. A launch callback then turns the
 * result into success, retry or cast-error calls on the CastListener. Connect and PIN pairing
 * first install a service listener and then post the real connect or key send to the main-thread
 * handler one second later. When the service also supports MediaControl, it is registered with
 * DeviceManager's play control after a video launch request or a successful connect.
 */
package com.torvizo.wkcast.device.connectsdk

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import com.connectsdk.core.MediaInfo
import com.connectsdk.service.DeviceService
import com.connectsdk.service.capability.MediaControl
import com.connectsdk.service.capability.MediaPlayer
import com.connectsdk.service.command.ServiceCommandError
import com.torvizo.wkcast.analytics.StatHelper
import com.torvizo.wkcast.device.DeviceManager
import com.torvizo.wkcast.device.discovery.CastListener
import com.torvizo.wkcast.device.discovery.ConnectListener
import com.torvizo.wkcast.device.discovery.Device
import com.torvizo.wkcast.device.media.ExtendedMedia
import com.torvizo.wkcast.device.media.Media
import com.torvizo.wkcast.device.media.Video
import com.torvizo.wkcast.stats.PlaybackStats

/**
 * The device name is the service description's friendly name, and ipStr is passed straight to
 * Device.
 */
class ConnectSdkDevice(ipStr: String, val mainDeviceService: DeviceService) : Device(ipStr, mainDeviceService.serviceDescription.friendlyName) {
    /**
     * Bound to the main looper, so the delayed connect and pairing runnables run on the main
     * thread.
     */
    val handler = Handler(Looper.getMainLooper())

    /**
     * Returns the service's JSON form, pretty-printed with an indent of four spaces.
     */
    override fun getDescription(): String = mainDeviceService.toJSONObject().toString(4)

    override val serviceId: String get() = mainDeviceService.serviceName

    /**
     * Only the services' descriptions are compared, so two wrappers with different ipStr values
     * are still equal when their descriptions match.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is ConnectSdkDevice) {
            other.mainDeviceService.serviceDescription == this.mainDeviceService.serviceDescription
        } else {
            false
        }
    }

    override fun playMedia(ctx: Context, media: Media, listener: CastListener) {
        val builder = MediaInfo.Builder(media.url, media.mimeType)
        if (media is ExtendedMedia) {
            builder.setTitle(media.title).setDescription(media.description)
        }
        val mediaInfo = builder.build()
        // The MediaInfo is built before the availability check; when the service is not connected,
        // the listener gets onRetry and nothing is sent.
        if (!isAvailable) {
            listener.onRetry()
        } else {
            if (mainDeviceService is MediaPlayer) {
                mainDeviceService.playMedia(mediaInfo, false, MediaLaunchCallback(listener, media))
            }
        }
    }

    override fun playVideo(ctx: Context, video: Video, listener: CastListener, statKey: String) {
        // The stat key is logged before the availability check, so attempts that end in onRetry
        // are counted too.
        if (!TextUtils.isEmpty(statKey)) StatHelper.logInfo(ctx, statKey)
        // The play URL is recorded even when the device turns out to be unavailable.
        PlaybackStats.inst.setPlayUrl(video.url)
        val mediaInfo = MediaInfo.Builder(video.url, video.mimeType).setTitle(video.videoTitle)
                .setIcon(video.coverUrl)
                .build()
        if (!isAvailable) {
            listener.onRetry()
        } else {
            StatHelper.logInfo(ctx, "play_video")
            if (mainDeviceService is MediaPlayer) {
                mainDeviceService.playMedia(mediaInfo, false, VideoLaunchCallback(listener, ctx, video))
                // The controller is registered right after the launch request, without waiting for
                // the launch callback.
                if (mainDeviceService is MediaControl) {
                    DeviceManager.getInstance().playControl.setMediaController(mainDeviceService)
                }
            }
        }
    }

    override fun connect(context: Context, listener: ConnectListener) {
        mainDeviceService.setListener(object : DeviceService.DeviceServiceListener {
            override fun onConnectionSuccess(device: DeviceService?) {
                // disconnect(context) from Device runs before onConnected is reported to the
                // caller.
                disconnect(context)
                listener.onConnected()
                if (mainDeviceService is MediaControl) {
                    DeviceManager.getInstance().playControl.setMediaController(mainDeviceService)
                }
            }

            override fun onPairingRequired(device: DeviceService?, pairingType: DeviceService.PairingType?, data: Any?) {
                listener.onPairingRequired()
            }

            override fun onConnectionFailure(device: DeviceService?, error: Error?) {
                listener.onConnectionFailed()
            }
        })
        // Start connecting one second after the listener is set
        handler.postDelayed(object : Runnable {
            override fun run() {
                // Called on the main thread through the handler.
                mainDeviceService.connect()
            }
        }, 1000)
    }

    override fun connectWithPin(context: Context, pin: String, listener: ConnectListener) {
        mainDeviceService.setListener(object : DeviceService.DeviceServiceListener {
            override fun onConnectionSuccess(device: DeviceService?) {
                disconnect(context)
                listener.onConnected()
            }

            // Pairing prompts are ignored while a PIN is being sent, so the caller hears only
            // success or failure.
            override fun onPairingRequired(device: DeviceService?, pairingType: DeviceService.PairingType?, data: Any?) {
            }

            override fun onConnectionFailure(device: DeviceService?, error: Error?) {
                listener.onConnectionFailed()
            }
        })
        // Send the pin one second after the listener is set
        handler.postDelayed(object : Runnable {
            override fun run() {
                mainDeviceService.sendPairingKey(pin)
            }
        }, 1000)
    }

    /**
     * Mirrors the service's connection state and is checked before every play request and before
     * release stops playback.
     */
    override val isAvailable: Boolean
        get() {
        return mainDeviceService.isConnected()
    }

    override fun release(ctx: Context) {
        // A stop is sent only when the service is connected and supports MediaControl; the null
        // listener means its result is ignored.
        if (isAvailable && mainDeviceService is MediaControl) mainDeviceService.stop(null)
    }

    override fun stopPlayback() {
        try {
            // Ends playback by disconnecting the whole service rather than sending a stop command.
            this.mainDeviceService.disconnect()
        } catch (e: Exception) {
            // A null exception message is logged as an empty string.
            Log.e("QuickCast", e.message ?: "")
        }
    }

    /**
     * Reports a plain media launch and sorts its errors into retry or cast-error outcomes.
     */
    private class MediaLaunchCallback(val listener: CastListener, val media: Media) : MediaPlayer.LaunchListener {
        override fun onSuccess(mediaLaunchObject: MediaPlayer.MediaLaunchObject) {
            listener.onCastSuccess()
        }

        override fun onError(error: ServiceCommandError) {
            val cause = error.payload
            when {
                // Any other IllegalArgumentException payload falls through to the branches below.
                cause is IllegalArgumentException && cause.message == "Input Description is null" -> listener.onRetry()
                // Error code 8978 is also handled as retryable, in the same way as in
                // VideoLaunchCallback.
                error.code == 8978 -> listener.onRetry()
                else -> listener.onCastError(media, error.code, error.message ?: "")
            }
        }
    }

    /**
     * Like MediaLaunchCallback, but it also logs success and failure stats and stores failure
     * details in PlaybackStats.
     */
    private class VideoLaunchCallback(val listener: CastListener, val context: Context, val video: Video) : MediaPlayer.LaunchListener {
        override fun onSuccess(mediaLaunchObject: MediaPlayer.MediaLaunchObject) {
            listener.onCastSuccess()
            StatHelper.logInfo(context, "play_video_succeed")
        }

        override fun onError(error: ServiceCommandError) {
            val cause = error.payload
            when {
                // Any other IllegalArgumentException payload falls through to the branches below.
                cause is IllegalArgumentException && cause.message == "Input Description is null" -> listener.onRetry()
                error.code == 8978 -> listener.onRetry()
                else -> {
                    error.message?.let {
                        // A message that contains "Fail connecting" leads to a retry, and the
                        // return leaves onError before any failure stats are written.
                        if (it.isNotEmpty() && it.contains("Fail connecting")) {
                            listener.onRetry()
                            return
                        }
                    }
                    // Failure stats are recorded only for errors that were not routed to onRetry.
                    StatHelper.logInfo(context, "play_video_failed")
                    PlaybackStats.inst.setErrorCode(error.code)
                    PlaybackStats.inst.setFailedUrl(video.url)
                    PlaybackStats.inst.setErrorMessage(error.message)
                    try {
                        // A null message makes the !! throw, and the catch then reports the same
                        // error with an empty message.
                        listener.onCastError(video, error.code, error.message!!)
                    } catch (e: Exception) {
                        listener.onCastError(video, error.code, "")
                    }
                }
            }
        }
    }
}
