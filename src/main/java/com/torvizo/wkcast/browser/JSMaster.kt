/*
 * Turns cast requests from a web page into playback on the current TV. Page script calls
 * JSInterface.cast with a type and an address, and CastRunnable picks a resolver for it: a
 * redirect lookup, the resolver service, YoutubeDlHelper, the custom-params parser or a stream
 * lookup. Their callbacks lead on to castVideoRedirectInternal, castVideo or castStreamUrl, and
 * the play paths end in castToDevice. castToDevice either opens the TV list first or posts
 * DelayedCastRunnable, whose CastCallback reports the result. The casting flag drops overlapping
 * casts and is cleared by hideLoading, while loading holds the one LoadingDialog shown during the
 * work.
 */
package com.torvizo.wkcast.browser

import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import com.torvizo.wkcast.analytics.StatHelper
import com.torvizo.wkcast.device.DeviceDialog
import com.torvizo.wkcast.device.discovery.CastListener
import com.torvizo.wkcast.device.DeviceManager
import com.torvizo.wkcast.device.media.Media
import com.torvizo.wkcast.device.media.Video
import com.torvizo.wkcast.network.NetRequests
import com.torvizo.wkcast.download.Header
import com.torvizo.wkcast.download.JsonResponseCallback
import com.torvizo.wkcast.dialog.GuideStepThreeDialog
import com.torvizo.wkcast.dialog.LoadingDialog
import com.torvizo.wkcast.intl.R
import com.torvizo.wkcast.network.HttpClient
import com.torvizo.wkcast.util.PreferenceStore
import com.torvizo.wkcast.youtubedl.VideoInfo2
import com.torvizo.wkcast.youtubedl.YoutubeDlHelper
import org.json.JSONArray
import org.json.JSONObject
import java.io.File

/**
 * The web page's cast controller: it finds the video behind what the page or the cast panel
 * hands it and casts that to the current TV, asking for one first when none is connected.
 */
internal class JSMaster(val webViewFragment: WebViewFragment) {

    /**
     * Read anew on each access, so it always follows the WebView the fragment holds now.
     */
    val webView: WebView
        get() = webViewFragment.webView
    /**
     * cast posts through this handler to show the dialog and then to run CastRunnable, in that
     * order.
     */
    private val handler = MainHandlerProvider()
    /**
     * Null when no dialog is up; showLoading creates at most one, and hideLoading clears it.
     */
    private var loading: LoadingDialog? = null
    /**
     * Set by castToDevice when a cast starts. While it is true, any further castToDevice call
     * returns at once; hideLoading and onRetry clear it.
     */
    private var casting = false
    private var playing = false

    fun showLoading() {
        val activity = webViewFragment.activity ?: return
        // Skipped once the fragment manager has saved its state, since showing a dialog then would
        // throw; loading then stays null.
        if (loading == null && !activity.supportFragmentManager.isStateSaved) {
            loading = LoadingDialog.newInstance().also { it.show(activity.supportFragmentManager, "loading") }
        }
    }

    /** Also ends the cast in flight, whose callbacks all come here. */
    fun hideLoading() {
        // Allowing state loss lets network and cast callbacks dismiss the dialog even after the
        // activity has saved its state.
        loading?.dismissAllowingStateLoss()
        loading = null
        casting = false
    }

    fun setPlaying(playing: Boolean) {
        this.playing = playing
    }

    fun setCasting(casting: Boolean) {
        this.casting = casting
    }

    fun reportEvent(event: String) {
        StatHelper.logInfo(webView.context, event)
    }

    /** Tells the user; the first failures also offer the guide page on failed casts. */
    fun reportFailure(message: String, event: String) {
        // Coming first, this also clears the casting flag, so a failure never blocks the next
        // cast.
        hideLoading()
        StatHelper.logEventWithValue(webView.context, event, message)
        showMessage(message)
        val activity = webViewFragment.activity ?: return
        // The guide dialog is offered only while the stored flag under clickYindaoStepThree is
        // still false, and only while the fragment manager can still show dialogs.
        if (!(PreferenceStore.get(activity, PreferenceStore.clickYindaoStepThree, false) as Boolean)
            && !activity.supportFragmentManager.isStateSaved) {
            GuideStepThreeDialog.newInstance().showOnce(activity.supportFragmentManager, "guide_step_three")
        }
    }

    fun onPlayFailed(message: String, event: String) = reportFailure(message, event)

    fun onCastVideoFailure(message: String) = reportFailure(message, StatHelper.EventName.PLAY_WEB_VIDEO_FAILED)

    fun showMessage(message: String) {
        Toast.makeText(webView.context, message, Toast.LENGTH_SHORT).show()
    }

    /** With no TV connected, the TV list comes first, and the video is cast once one connects. */
    fun castToDevice(video: Video) {
        val activity = webViewFragment.activity ?: return
        if (casting) {
            return
        }
        // With no device, the casting flag is cleared and the dialog's callback re-enters this
        // method, which then finds the chosen TV and casts.
        if (DeviceManager.getInstance().getCurrentDevice() == null) {
            hideLoading()
            DeviceDialog.showThen(activity) { castToDevice(video) }
            return
        }
        // Set before posting, so a second request that arrives before the runnable runs is dropped
        // by the check above.
        setCasting(true)
        setPlaying(true)
        showLoading()
        handler.post(DelayedCastRunnable(video))
    }

    fun playVideo(url: String, ext: String, name: String) {
        castToDevice(Video(url, name))
    }

    fun castVideo(url: String, ext: String, title: String) = playVideo(url, ext, title)

    /**
     * The page title becomes the video name, or an empty name when the WebView has none.
     */
    fun playWebVideo(url: String) {
        castToDevice(Video(url, webView.title.orEmpty()))
    }

    /** Opens the video in another app on the phone. */
    fun openVideo(url: String, name: String) {
        val intent = Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(url), "video/*")
        try {
            webView.context.startActivity(intent.putExtra(Intent.EXTRA_TITLE, name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (e: Exception) {
            showMessage(webView.context.getString(R.string.no_app_for_link))
        }
    }

    /**
     * Mode 0 plays the result; the name starts empty, so the resolver's response supplies it.
     */
    fun castVideoRedirect(url: String) = castVideoRedirectInternal(url, 0, "")

    /** Resolves a video id (or page) through the resolver, then plays (0), saves (1) or opens (2) it. */
    fun castVideoRedirectInternal(url: String?, mode: Int, name: String) {
        // The dialog is shown before the request, and RedirectCallback gets the mode and name to
        // act on.
        showLoading()
        HttpClient.getInstance().get(webView.context, NetRequests.resolveUrl(url.orEmpty()), HashMap(), RedirectCallback(this, mode, name))
    }

    fun parseCustomParams(url: String, mode: Int) {
        // Unlike castVideoRedirectInternal, this shows no loading dialog of its own.
        HttpClient.getInstance().get(webView.context, NetRequests.convertUrl(url), HashMap(), PageParseCallback(this, mode))
    }

    /** A stream that needs its own headers is fetched with them before it is cast. */
    fun castStreamUrl(url: String) {
        // Headers are those stored by setVideoHeaders under this exact address; null means the
        // stream can be cast directly.
        val headers = webViewFragment.getVideoHeaders(url)
        if (headers == null) {
            playWebVideo(url)
        } else {
            // Each map entry becomes one Header, so a map with two headers gives a list of two.
            val list = ArrayList(headers.map { Header(it.key, it.value) })
            // The trailing call runs the download at once, with the app cache folder web_video as
            // its target.
            StartDownload(this, url, list, File(webView.context.cacheDir, "web_video"))()
        }
    }

    /**
     * Does the actual cast once castToDevice has set up the state; its listener reports back to
     * the enclosing JSMaster.
     */
    internal inner class DelayedCastRunnable(private val video: Video) : Runnable {

        inner class CastCallback(private val activity: FragmentActivity) : CastListener {
            override fun onCastSuccess() {
                val key = "FIRST_CAST_SUCCESS"
                // The first success on this install is logged under its own event, and later ones
                // under play_web_video_succeed.
                if (!(PreferenceStore.get(activity, key, false) as Boolean)) {
                    // requireContext would throw once the fragment is detached, so the flag is
                    // written only while an activity is attached.
                    if (webViewFragment.activity != null) {
                        PreferenceStore.put(webViewFragment.requireContext(), key, true)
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
                    // Tells the play control that playback began, as in the success path.
                    DeviceManager.getInstance().playControl.onCastStarted()
                    reportEvent("play_web_video_succeed")
                } else {
                    setPlaying(false)
                    // The code and message are joined with no separator: 500 with "timeout" gives
                    // "500timeout", and a null msg gives "500null".
                    reportFailure(errorCode.toString() + msg, "play_web_video_failed")
                }
            }

            override fun onRetry() {
                // Cleared before castToDevice is called again; otherwise the casting guard would
                // drop the retry.
                setCasting(false)
                hideLoading()
                castToDevice(video)
            }
        }

        override fun run() {
            // The activity and device are checked again, since either may be gone by the time the
            // posted runnable runs.
            val activity = webViewFragment.activity
            if (activity != null) {
                val device = DeviceManager.getInstance().getCurrentDevice()
                if (device != null) {
                    device.playVideo(activity, video, CastCallback(activity), "play_web_video")
                }
            }
        }
    }

    inner class JSInterface internal constructor() {

        /** The page's (and the cast panel's) way in: an API_TYPE_* and the address it concerns. */
        @JavascriptInterface
        fun cast(type: Int, url: String) {
            // JavaScript interface methods run on a WebView background thread, so UI work is
            // posted through the handler.
            handler.post { showLoading() }
            handler.post(CastRunnable(type, url))
        }

        internal inner class CastRunnable(private val type: Int, private val url: String) :
            Runnable {
            override fun run() {
                // The cast panel is closed before any type is handled.
                webViewFragment.hideCastPanel()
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
                    // optString gives an empty title when the field is missing; a null response
                    // fails on the !! here.
                    val title = data!!.optString("title")
                    val candidate = data.optJSONArray("urls")
                    // Only the first entry's id is used. When that id is empty, nothing further
                    // happens.
                    if (candidate != null && candidate.length() > 0) {
                        val video = candidate.optJSONObject(0)
                        val url = video?.optString("id")
                        if (!TextUtils.isEmpty(url)) {
                            webViewFragment.hideCastPanel()
                            // Mode 0 plays the resolved video under the title from this response.
                            castVideoRedirectInternal(url, 0, title)
                        }
                    } else {
                        try {
                            // A non-empty error value is put into the error_code string and shown
                            // as a toast. A missing one shows nothing.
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
                    // No separate hideLoading is needed here, because reportFailure calls it.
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
                        // Only the 360p stream is read. A missing streams object, 360p entry or
                        // url ends in the parse error failure.
                        val stream = its?.optJSONObject("360p")
                        val r = stream?.optString("url")
                        if (!TextUtils.isEmpty(r)) {
                            val streamHeaders = stream?.optJSONObject("headers")
                            val keys = streamHeaders?.keys()
                            if (keys != null) {
                                val header: MutableMap<String, String> = HashMap()
                                keys.forEach { key ->
                                    val v = streamHeaders!!.getString(key)
                                    // Entries with an empty name or value are skipped, and the map
                                    // is stored only if at least one remains.
                                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(v))
                                        header[key] = v
                                }
                                if (!header.isEmpty()) {
                                    // Stored under the stream address, so castStreamUrl later
                                    // finds the headers and downloads with them.
                                    webViewFragment.setVideoHeaders(r!!, header)
                                }
                            }
                            // Posted after the headers are stored, so castStreamUrl sees them when
                            // it looks them up.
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
                override fun onStart() {}
                override fun onParsed(videoInfo: VideoInfo2) {
                    hideLoading()
                    // The extension is passed empty, and the parsed title becomes the video name.
                    castVideo(videoInfo.formatUrl, "", videoInfo.title)
                }

                override fun onParseError(errorMsg: String?) {
                    hideLoading()
                    // reportFailure logs the message as the event value and shows it to the user.
                    reportFailure(errorMsg!!, "YOUTUBE_DL_PARSING_ERROR")
                }
            }
        }
    }

}
