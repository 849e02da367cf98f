package com.torvizo.wkcast.browser

import android.text.TextUtils
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import com.torvizo.wkcast.device.discovery.CastListener
import com.torvizo.wkcast.device.DeviceManager
import com.torvizo.wkcast.device.media.Media
import com.torvizo.wkcast.device.media.Video
import com.torvizo.wkcast.network.NetRequests
import com.torvizo.wkcast.download.Header
import com.torvizo.wkcast.download.JsonResponseCallback
import com.torvizo.wkcast.intl.R
import com.torvizo.wkcast.util.PreferenceStore
import com.torvizo.wkcast.youtubedl.VideoInfo2
import com.torvizo.wkcast.youtubedl.YoutubeDlHelper
import org.json.JSONArray
import org.json.JSONObject

internal class JSMaster {

    internal inner class DelayedCastRunnable(private val video: Video) : Runnable {

        inner class CastCallback(private val activity: FragmentActivity) : CastListener {
            override fun onCastSuccess() {
                val key = "FIRST_CAST_SUCCESS"
                // The first success on this device reports a separate event, and later ones report
                // play_web_video_succeed. The flag is only stored while the fragment is still
                // attached, so a detached first success is reported again next time.
                if (!(PreferenceStore.get(activity, key, false) as Boolean)) {
                    if (webViewFragment.activity != null) {
                        PreferenceStore.put(webViewFragment.e2(), key, true)
                    }
                    reportEvent("FIRST_CAST_SUCCESSFULLY")
                } else {
                    reportEvent("play_web_video_succeed")
                }
                hideLoading()
            }

            override fun onCastError(media: Media, errorCode: Int, msg: String?) {
                hideLoading()
                // a 200 code still counts as a started playback
                if (errorCode == 200) {
                    DeviceManager.getInstance().getCastSession().onCastStarted()
                    reportEvent("play_web_video_succeed")
                } else {
                    setPlaying(false)
                    // The code and message are joined without a separator, so 500 with "timeout"
                    // gives "500timeout", and a null msg gives "500null".
                    reportFailure(errorCode.toString() + msg, "play_web_video_failed")
                }
            }

            override fun onRetry() {
                // Casting state and loading are cleared before the same Video is cast again.
                setCasting(false)
                hideLoading()
                castToDevice(video)
            }
        }

        override fun run() {
            val activity = webViewFragment.activity
            // Nothing is cast when the fragment is detached or no device is selected.
            if (activity != null) {
                val device = DeviceManager.getInstance().getCurrentDevice()
                if (device != null) {
                    device.playVideo(activity, video, CastCallback(activity), "play_web_video")
                }
            }
        }
    }

    inner class JSInterface internal constructor() {

        internal inner class CastRunnable(private val type: Int, private val url: String) :
            Runnable {
            override fun run() {
                webViewFragment.hideCastPanel()
                // Type codes outside 1 to 5 only hide the cast panel.
                when (type) {
                    1 -> NetRequests.getRedirectUrls(url, RedirectResponseHandler())
                    2 -> castVideoRedirect(url)
                    3 -> YoutubeDlHelper.parse(url, YoutubeDlCallback())
                    4 -> parseCustomParams(url, 0)
                    5 -> NetRequests.getVideoStreams(url, StreamResponseHandler())
                }
            }

            internal inner class RedirectResponseHandler : JsonResponseCallback() {
                override fun onTextFailure(
                    statusCode: Int,
                    headers: Array<Header>?,
                    responseBody: String?,
                    error: Throwable?
                ) {
                    hideLoading()
                    // A null error reports the text "null".
                    reportFailure(error?.message.toString(), "play_redirect_failure")
                }

                override fun onJsonArray(
                    statusCode: Int,
                    headers: Array<Header>?,
                    response: JSONArray?
                ) {
                    hideLoading()
                    reportFailure("wrong response .", "play_redirect_failure")
                }

                override fun onJsonObject(
                    statusCode: Int,
                    headers: Array<Header>?,
                    response: JSONObject?
                ) {
                    hideLoading()
                    val data = response
                    val title = data!!.optString("title")
                    val candidate = data.optJSONArray("urls")
                    // Only the first entry of "urls" is used, and its "id" field is taken as the
                    // playable URL.
                    if (candidate != null && candidate.length() > 0) {
                        val video = candidate.optJSONObject(0)
                        val url = video?.optString("id")
                        if (!TextUtils.isEmpty(url)) {
                            webViewFragment.hideCastPanel()
                            castVideoRedirectInternal(url, 0, title)
                        }
                    } else {
                        // With no URLs, the server's "error" code is shown as a toast. If that
                        // field is absent, nothing is shown.
                        try {
                            val errorCode = data.optString("error")
                            if (!TextUtils.isEmpty(errorCode)) {
                                val errorFormat = webView.context.getString(R.string.error_code)
                                val errorMessage = String.format(errorFormat, errorCode)
                                Toast.makeText(webView.context, errorMessage, Toast.LENGTH_SHORT)
                                    .show()
                            }
                        } catch (e: Exception) {

                        }

                    }
                }
            }

            internal inner class StreamResponseHandler : JsonResponseCallback() {
                override fun onTextFailure(
                    statusCode: Int,
                    headers: Array<Header>?,
                    responseBody: String?,
                    error: Throwable?
                ) {
                    reportFailure(error?.message.toString(), "play_redirect_failure")
                }

                override fun onJsonArray(
                    statusCode: Int,
                    headers: Array<Header>?,
                    response: JSONArray?
                ) {
                    reportFailure("response format error", "play_redirect_failure")
                }

                override fun onJsonObject(
                    statusCode: Int,
                    headers: Array<Header>?,
                    response: JSONObject?
                ) {
                    val data = response
                    data?.also {
                        val its = data.optJSONObject("streams")
                        // Only the "360p" stream is taken. If it has no URL, this goes to
                        // onCastVideoFailure.
                        val stream = its?.optJSONObject("360p")
                        val r = stream?.optString("url")
                        if (!TextUtils.isEmpty(r)) {
                            val streamHeaders = stream?.optJSONObject("headers")
                            val keys = streamHeaders?.keys()
                            if (keys != null) {
                                val header: MutableMap<String, String> = HashMap()
                                // Header entries with an empty name or value are dropped. Headers
                                // are only registered when at least one survives.
                                keys.forEach { key ->
                                    val v = streamHeaders!!.getString(key)
                                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(v))
                                        header[key] = v
                                }
                                if (!header.isEmpty()) {
                                    webViewFragment.setVideoHeaders(r!!, header)
                                }
                            }
                            // The headers are stored before the cast is posted, so they are
                            // already in place when castStreamUrl runs.
                            handler.post(LoadUrlRunnable(r, this))
                        } else onCastVideoFailure("parse error.")
                    }
                }

                internal inner class LoadUrlRunnable constructor(
                    private val url: String?,
                    private val handler: StreamResponseHandler
                ) :
                    Runnable {
                    override fun run() {
                        castStreamUrl(url!!)
                    }
                }
            }

            internal inner class YoutubeDlCallback : YoutubeDlHelper.YoutubeDlListener {
                /**
                 * Loading stays visible until onParsed or onParseError hides it.
                 */
                override fun onStart() {}
                override fun onParsed(videoInfo: VideoInfo2) {
                    hideLoading()
                    // The parsed format URL and title go to castVideo, with an empty string as the
                    // second argument.
                    castVideo(videoInfo.formatUrl, "", videoInfo.title)
                }

                override fun onParseError(errorMsg: String?) {
                    hideLoading()
                    reportFailure(errorMsg!!, "YOUTUBE_DL_PARSING_ERROR")
                }
            }
        }
    }

}
