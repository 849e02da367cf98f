package com.torvizo.wkcast.device.connectsdk

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import com.connectsdk.service.DeviceService
import com.connectsdk.service.capability.MediaControl
import com.torvizo.wkcast.analytics.StatHelper
import com.torvizo.wkcast.device.DeviceManager
import com.torvizo.wkcast.device.discovery.CastListener
import com.torvizo.wkcast.device.discovery.ConnectListener
import com.torvizo.wkcast.device.discovery.Device2
import com.torvizo.wkcast.device.media.ExtendedMedia
import com.torvizo.wkcast.device.media.Media
import com.torvizo.wkcast.device.media.Video
import com.torvizo.wkcast.stats.PlaybackStats
import f.f.a.g_2
import f.f.d.h.f_2
import f.f.d.i.e_2

class ConnectSdkDevice(ipStr: String, val mainDeviceService: DeviceService) : Device2(ipStr, mainDeviceService.serviceDescription.friendlyName) {
    val handler = Handler(Looper.getMainLooper())

    /**
     * Pretty-printed with an indent of four spaces.
     */
    override fun getDescription(): String = mainDeviceService.toJSONObject().toString(4)

    override fun getServiceId(): String = mainDeviceService.serviceName

    /**
     * Equality depends only on the service description, so two instances with different IP strings
     * can still be equal.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is ConnectSdkDevice) {
            other.mainDeviceService.serviceDescription == this.mainDeviceService.serviceDescription
        } else {
            false
        }
    }

    override fun playMedia(ctx: Context, media: Media, listener: CastListener) {
        val builder = g_2.b(media.url, media.mimeType)
        if (media is ExtendedMedia) {
            builder.o(media.title).j(media.description)
        }
        val mediaInfo = builder.h()
        if (!isAvailable()) {
            listener.onFailure()
        } else {
            // Services of any other type launch nothing, and the listener gets no callback.
            if (mainDeviceService is f_2) {
                (mainDeviceService as f_2).p1(mediaInfo, false, MediaLaunchCallback(listener, media))
            }
        }
    }

    override fun playVideo(ctx: Context, video: Video, listener: CastListener, statKey: String) {
        if (!TextUtils.isEmpty(statKey)) StatHelper.logInfo(ctx, statKey)
        // The URL is recorded before the availability check, so it is stored even when playback is
        // refused.
        PlaybackStats.inst.setPlayUrl(video.url)
        val mediaInfo = g_2.b(video.url, video.mimeType).o(video.videoTitle)
                .m(video.coverUrl)
                .h()
        if (!isAvailable()) {
            listener.onFailure()
        } else {
            StatHelper.logInfo(ctx, "play_video")
            if (mainDeviceService is f_2) {
                (mainDeviceService as f_2).p1(mediaInfo, false, VideoLaunchCallback(listener, ctx, video))
                // The controller is handed over as soon as the launch is requested, without
                // waiting for the launch to succeed.
                if (mainDeviceService is MediaControl) {
                    DeviceManager.getInstance().getCastController().setMediaController(mainDeviceService as MediaControl)
                }
            }
        }
    }

    override fun connect(context: Context, listener: ConnectListener) {
        mainDeviceService.V1(object : DeviceService.e_2 {
            override fun a(device: DeviceService?) {
                disconnect(context)
                listener.onConnected()
                // Only this path registers the media controller; a pin connection does not.
                if (mainDeviceService is MediaControl) {
                    DeviceManager.getInstance().getCastController().setMediaController(mainDeviceService as MediaControl)
                }
            }

            override fun b(device: DeviceService?, pairingType: DeviceService.f_2?, data: Any?) {
                listener.onPairingRequired()
            }

            override fun c(device: DeviceService?, error: Error?) {
                listener.onConnectionFailed()
            }
        })
        // Start connecting one second after the listener is set
        handler.postDelayed(object : Runnable {
            override fun run() {
                mainDeviceService.x1(context)
            }
        }, 1000)
    }

    override fun connectWithPin(context: Context, pin: String, listener: ConnectListener) {
        mainDeviceService.V1(object : DeviceService.e_2 {
            override fun a(device: DeviceService?) {
                disconnect(context)
                listener.onConnected()
            }

            // A second pairing request while a pin is being sent is ignored.
            override fun b(device: DeviceService?, pairingType: DeviceService.f_2?, data: Any?) {
            }

            override fun c(device: DeviceService?, error: Error?) {
                listener.onConnectionFailed()
            }
        })
        // Send the pin one second after the listener is set
        handler.postDelayed(object : Runnable {
            override fun run() {
                mainDeviceService.S1(pin)
            }
        }, 1000)
    }

    override fun isAvailable(): Boolean {
        return mainDeviceService.N1()
    }

    override fun release(ctx: Context) {
        if (isAvailable() && mainDeviceService is MediaControl) (mainDeviceService as MediaControl).C(null)
    }

    override fun stopPlayback() {
        try {
            this.mainDeviceService.z1()
        } catch (e: Exception) {
            // Stop errors are logged and swallowed, so callers never see them; a null message is
            // logged as "".
            Log.e("QuickCast", e.message ?: "")
        }
    }

    private class MediaLaunchCallback(val listener: CastListener, val media: Media) : f_2.a {
        override fun onSuccess(mediaLaunchObject: f_2.c_2) {
            listener.onSuccess()
        }

        override fun b(error: e_2) {
            val cause = error.c()
            when {
                // Any other IllegalArgumentException payload is ignored
                cause is IllegalArgumentException -> {
                    // Only this exact message text reports failure, so a change in its wording
                    // silently drops the callback.
                    if (cause.message == "Input Description is null") listener.onFailure()
                }
                // This code is reported as a plain failure, without the media or message.
                error.a() == 8978 -> listener.onFailure()
                else -> listener.onError(media, error.a(), error.message ?: "")
            }
        }
    }

    private class VideoLaunchCallback(val listener: CastListener, val context: Context, val video: Video) : f_2.a {
        override fun onSuccess(mediaLaunchObject: f_2.c_2) {
            listener.onSuccess()
            StatHelper.logInfo(context, "play_video_succeed")
        }

        override fun b(error: e_2) {
            val cause = error.c()
            when {
                // Any other IllegalArgumentException payload is ignored
                cause is IllegalArgumentException -> {
                    if (cause.message == "Input Description is null") listener.onFailure()
                }
                error.a() == 8978 -> listener.onFailure()
                else -> {
                    // A "Fail connecting" message is reported as a plain failure and returns
                    // before any playback stats are recorded.
                    error.message?.let {
                        if (it.isNotEmpty() && it.contains("Fail connecting")) {
                            listener.onFailure()
                            return
                        }
                    }
                    StatHelper.logInfo(context, "play_video_failed")
                    PlaybackStats.inst.setErrorCode(error.a())
                    PlaybackStats.inst.setFailedUrl(video.url)
                    PlaybackStats.inst.setErrorMessage(error.message)
                    // A null message makes the !! throw here, so the catch reports the error with
                    // an empty string instead.
                    try {
                        listener.onError(video, error.a(), error.message!!)
                    } catch (e: Exception) {
                        listener.onError(video, error.a(), "")
                    }
                }
            }
        }
    }
}
