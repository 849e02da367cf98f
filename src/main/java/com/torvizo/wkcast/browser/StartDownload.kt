/*
 * Downloads a URL with the given headers into a file; on success it asks the JSMaster to play the
 * same URL as web video, and on failure it reports the HTTP status code with
 * "play_web_video_failed". Because it is a () -> Unit, invoking it as a plain function starts the
 * download.
 */
package com.torvizo.wkcast.browser

import com.torvizo.wkcast.network.HttpFetcher
import com.torvizo.wkcast.download.FileCallback
import com.torvizo.wkcast.download.Header
import java.io.File
import java.util.ArrayList

internal class StartDownload(private val master: JSMaster, private val url: String,
                             private val headers: ArrayList<Header>,
                             private val file: File) : () -> Unit {

    class WebVideoCallback(private val startDownload: StartDownload, file: File) : FileCallback(file) {

        override fun onFailure(statusCode: Int, headers: Array<out Header>?, responseBody: ByteArray?, error: Throwable?) {

            startDownload.master.onPlayFailed(statusCode.toString(), "play_web_video_failed")

        }

        override fun onFileSuccess(statusCode: Int, headers: Array<out Header>?, file: File) {
            // Passes the original URL, not the saved file.
            startDownload.master.playWebVideo(startDownload.url)
        }
    }

    fun download() {
        HttpFetcher.DefaultFetcher.get().download(url, headers, null, WebVideoCallback(this, file))
    }

    override fun invoke() {
        download()
    }

}
