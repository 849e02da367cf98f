/*
 * Represents one remote video service as a castable Device and sends it media by HTTP POST. Each
 * push wraps an Android Intent, serialized with Intent.toUri(0), inside a JSON payload, and posts
 * it to a URL built from the service's address and port. Results arrive asynchronously in
 * postPush's callback, which marks the service connected, logs stats and reports to the
 * CastListener. connect takes a separate path: it sends a Packet through HeartBeatClient and
 * reports success at once.
 */
package com.torvizo.wkcast.device.protocol

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.torvizo.wkcast.intl.R
import com.torvizo.wkcast.analytics.StatHelper
import com.torvizo.wkcast.device.DeviceManager
import com.torvizo.wkcast.device.discovery.Device
import com.torvizo.wkcast.device.discovery.CastListener
import com.torvizo.wkcast.device.discovery.ConnectListener
import com.torvizo.wkcast.device.media.ExtendedMedia
import com.torvizo.wkcast.device.media.ImageMedia
import com.torvizo.wkcast.device.media.Media
import com.torvizo.wkcast.device.media.Video
import com.torvizo.wkcast.network.HttpFetcher
import com.torvizo.wkcast.download.Header
import com.torvizo.wkcast.download.StringResponseCallback
import com.torvizo.wkcast.stats.PlaybackStats
import com.torvizo.wkhelper.common.Packet
import com.torvizo.wkhelper.common.ProtocolConstants
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import java.nio.charset.Charset
import org.json.JSONArray
import org.json.JSONObject

// Push endpoint of the remote service: host, port
private const val DEVICE_URI = "http://%s:%s?action=intent&from=qcast"

/**
 * The device's address and name come from the wrapped service, which also supplies the host and
 * port for every push URL and the connect packet.
 */
class WukongDevice(service: RemoteVideoDevice) : Device(
        ipStr = service.address.hostAddress,
        name = service.name) {
    val wkService: RemoteVideoDevice = service

    override val serviceId: String get() {
        return "wukong"
    }

    override fun getDescription(): String {
        return "wukong"
    }

    /**
     * These codes are sent under key w, both as an Intent extra and as a top-level payload field;
     * Video and ExtendedMedia both send CAST_VIDEO.
     */
    val CAST_IMAGE = 0x111
    val CAST_VIDEO = 0x112
    val CAST_STOP = 0x113
    val CAST_MUSIC = 0x115

    /**
     * Builds a payload with only p, an empty n, vf and the is array, with no top-level w. The stop
     * code travels only inside the serialized Intent.
     */
    private fun buildStopPayload(): String {
        val intent = Intent().apply {
            component = ComponentName("com.cetusplay.remoteservice",
                    "com.torvizo.wkhelper.pushscreen.PushScreenNewActivity")
            putExtra("w", CAST_STOP)
            putExtra("vf", "qcast")
        }
        val payload = JSONObject().apply {
            put("p", "com.cetusplay.remoteservice")
            put("n", "")
            put("vf", "qcast")
        }
        payload.put("is", JSONArray().put(JSONObject().apply {
            put("m", 1)
            put("i", intent.toUri(0))
        }))
        return payload.toString(0)
    }

    /**
     * The JSON and the Intent repeat most fields, but some exist only in the Intent: Video's cover
     * h, and ExtendedMedia's position 0 and type 279. Video also sends its timestamp in both. An
     * ImageMedia gets an empty name. A Media of any other type gets only p and an is entry holding
     * an empty Intent with no component.
     */
    private fun buildPushPayload(media: Media): String {
        val intent = Intent()
        val payload = JSONObject()
        payload.put("p", "com.cetusplay.remoteservice")
        when (media) {
            is Video -> {
                intent.apply {
                    component = ComponentName("com.cetusplay.remoteservice",
                            "com.torvizo.wkhelper.pushscreen.PushScreenNewActivity")
                    putExtra("w", CAST_VIDEO)
                    putExtra("v", media.url)
                    putExtra("ts", media.timestamp)
                    putExtra("n", media.name)
                    putExtra("vf", "qcast")
                    // The cover extra is left out entirely when the cover URL is empty, rather
                    // than sent as an empty string.
                    if (media.coverUrl.isNotEmpty()) {
                        putExtra("h", media.coverUrl)
                    }
                }

                payload.put("w", CAST_VIDEO)
                payload.put("v", media.url)
                payload.put("ts", media.timestamp)
                payload.put("n", media.name)
                payload.put("vf", "qcast")
            }
            is ImageMedia -> {
                intent.apply {
                    component = ComponentName("com.cetusplay.remoteservice",
                            "com.torvizo.wkhelper.pushscreen.PushScreenNewActivity")
                    putExtra("w", CAST_IMAGE)
                    putExtra("v", media.url)
                    putExtra("vf", "qcast")
                }
                payload.put("w", CAST_IMAGE)
                payload.put("v", media.url)
                payload.put("n", "")
                payload.put("vf", "qcast")
            }
            is ExtendedMedia -> {
                intent.apply {
                    component = ComponentName("com.cetusplay.remoteservice",
                            "com.torvizo.wkhelper.pushscreen.PushScreenNewActivity")
                    putExtra("w", CAST_VIDEO)
                    putExtra("v", media.url)
                    putExtra("n", media.name)
                    putExtra("position", 0)
                    putExtra("type", 279)
                    putExtra("vf", "qcast")
                }
                payload.put("w", CAST_VIDEO)
                payload.put("v", media.url)
                payload.put("n", media.name)
                payload.put("vf", "qcast")
            }
        }

        // The is array always holds exactly one entry: m set to 1 and the Intent as a URI string.
        payload.put("is", JSONArray().put(JSONObject().apply {
            put("m", 1)
            put("i", intent.toUri(0))
        }))
        return payload.toString(0)
    }

    /**
     * Fills the two %s slots in DEVICE_URI with the host address and then the port, so the fixed
     * query string follows them.
     */
    private fun buildUrl(): String {
        return String.format(DEVICE_URI, wkService.address.hostAddress, wkService.port)
    }

    private fun postPush(url: String,
                         postData: String,
                         listener: CastListener?,
                         media: Media?,
                         context: Context) {
        // The body is sent as text/json with UTF-8; nothing here retries a failed request.
        val requestBody = postData.toRequestBody("text/json;charset=utf-8".toMediaType())
        HttpFetcher.createDefaultFetcher().post(url, requestBody, object : StringResponseCallback() {
            override fun onTextFailure(statusCode: Int, headers: Array<Header>?, text: String?, error: Throwable?) {
                // Release posts pass a null media, so a transport failure on them is reported to
                // nobody.
                if (media != null) {
                    listener?.onCastError(media, statusCode, error?.message ?: "cast error")
                }
            }

            override fun onTextSuccess(statusCode: Int, headers: Array<Header>?, text: String?) {
                // The service is marked connected on any successful HTTP response, even when the
                // body then counts as a failure below.
                DeviceManager.getInstance().getServiceRegistry().markConnected(wkService)
                // Only a body containing "success" counts as a cast; any other body goes to
                // onCastError with that text.
                if (text != null && text.contains("success")) {
                    // A stat event is logged per media type; any other media type logs nothing but
                    // still reaches onCastSuccess.
                    when(media) {
                        is Video -> StatHelper.logInfo(context, "push_video_to_wkserver_succeed2")
                        is ExtendedMedia -> StatHelper.logInfo(context, "push_audio_to_wkserver_succeed")
                        is ImageMedia -> StatHelper.logInfo(context, "push_iamge_to_wkserver_succeed")
                    }
                    listener?.onCastSuccess()
                } else {
                    if (media != null) {
                        when(media) {
                            is Video -> StatHelper.logInfo(context, "push_video_to_wkserver_failed2")
                            is ExtendedMedia -> StatHelper.logInfo(context, "push_audio_to_wkserver_failed")
                            is ImageMedia -> StatHelper.logInfo(context, "push_iamge_to_wkserver_failed")
                        }
                        listener?.onCastError(media, statusCode, text!!)
                    }
                }
            }
        })
    }

    override fun connect(context: Context, listener: ConnectListener) {
        // The packet goes to HeartBeatClient's port at the service address, with operation 2086
        // and the next heartbeat sequence as param1.
        val packet = Packet.obtain(wkService.address, HeartBeatClient.port)
        packet.setOperation(2086)
        packet.setParam1(HeartBeatClient.getSequence())
        try {
            val payloadObject = JSONObject()
            payloadObject.put(ProtocolConstants.KEY_NAME, context.getString(R.string.app_name))
            payloadObject.put(ProtocolConstants.KEY_CHANNEL, "quickcast")
            payloadObject.put(ProtocolConstants.KEY_DEV, "android")
            val payload = payloadObject.toString()
            // If building the JSON throws, the exception is swallowed and the packet is still
            // sent, without a payload.
            packet.setPayload(payload.toByteArray(Charset.forName("UTF-8")))
        } catch (ignore: Exception) { /* no-op */
        }

        // The listener hears onConnected right after the send, with no reply awaited; the service
        // is marked connected afterwards.
        HeartBeatClient.getInstance().sendPacket(packet)
        disconnect(context)
        listener.onConnected()
        DeviceManager.getInstance().getServiceRegistry().markConnected(wkService)
    }

    override fun connectWithPin(context: Context, pin: String, listener: ConnectListener) {
    }

    /**
     * Availability is always reported as true, whatever the service's state.
     */
    override val isAvailable: Boolean get() {
        return true
    }

    override fun playVideo(ctx: Context, video: Video, listener: CastListener, statKey: String) {
        // statKey is logged only when non-empty. The URL is recorded in PlaybackStats before the
        // request starts, so it is set even if the push later fails.
        if (!TextUtils.isEmpty(statKey))
            StatHelper.logInfo(ctx, statKey)
        PlaybackStats.inst.setPlayUrl(video.url)
        val payload = buildPushPayload(video)
        postPush(buildUrl(), payload, listener, video, ctx)
    }

    override fun stopPlayback() {
    }

    override fun playMedia(ctx: Context, media: Media, listener: CastListener) {
        // Unlike playVideo, this path logs no caller stat key and does not touch PlaybackStats.
        postPush(buildUrl(), buildPushPayload(media), listener, media, ctx)
    }

    /**
     * Two devices are equal when their service addresses match; port and name are ignored.
     */
    override fun equals(other: Any?): Boolean {
        if (other is WukongDevice) {
            return other.wkService.address == wkService.address
        }

        return false
    }

    override fun hashCode(): Int {
        return super.hashCode()
    }

    override fun release(ctx: Context) {
        // The stop payload is posted with no listener or media, so neither success nor failure is
        // reported back to the caller.
        postPush(buildUrl(), buildStopPayload(), null, null, ctx)
    }

}
