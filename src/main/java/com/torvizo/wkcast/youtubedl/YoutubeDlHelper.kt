package com.torvizo.wkcast.youtubedl

import android.os.Handler
import android.os.Looper
import org.jsoup.Jsoup

/**
 * Finds the video on a web page. youtube-dl isn't part of the app, so this does its plain part:
 * the video that the page's og:video meta tag, or else its first video or source tag, names.
 */
object YoutubeDlHelper {

    interface YoutubeDlListener {
        fun onStart()
        fun onParsed(videoInfo: VideoInfo2)
        fun onParseError(errorMsg: String?)
    }

    private const val TIMEOUT_MILLIS = 15000

    /** Reads the page off the main thread; the listener hears back on the main thread. */
    fun parse(url: String, listener: YoutubeDlListener) {
        val handler = Handler(Looper.getMainLooper())
        listener.onStart()
        Thread {
            try {
                val doc = Jsoup.connect(url).timeout(TIMEOUT_MILLIS).get()
                val video = doc.selectFirst("meta[property=og:video]")?.absUrl("content").orEmpty()
                    .ifEmpty { doc.selectFirst("video[src]")?.absUrl("src").orEmpty() }
                    .ifEmpty { doc.selectFirst("video source[src]")?.absUrl("src").orEmpty() }
                if (video.isEmpty()) {
                    handler.post { listener.onParseError("no video found on $url") }
                } else {
                    handler.post { listener.onParsed(VideoInfo2(video, doc.title())) }
                }
            } catch (e: Exception) {
                handler.post { listener.onParseError(e.message) }
            }
        }.start()
    }
}
