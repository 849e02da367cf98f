/*
 * Handles a string response whose JSON "result" field holds HTML, picks out a video link from it
 * and plays, saves or opens that link depending on mode (0, 1 or 2). Request failures, JSON or
 * parsing exceptions, and file names that resolve outside the public Downloads directory are all
 * reported to the JSMaster through onPlayFailed with the "play_redirect_failure" tag. For mode 1
 * the nested ParsedVideoCallback receives the download result and reaches the same master through
 * its owning PageParseCallback.
 */
package com.torvizo.wkcast.browser

import android.annotation.SuppressLint
import android.os.Environment
import com.torvizo.wkcast.network.HttpFetcher
import com.torvizo.wkcast.network.callback.StringCallback
import com.torvizo.wkcast.download.FileCallback
import com.torvizo.wkcast.download.Header
import com.torvizo.wkcast.util.NotificationHelper
import org.json.JSONObject
import org.jsoup.Jsoup
import org.jsoup.nodes.Element
import java.io.File

internal class PageParseCallback(private val master: JSMaster, private val mode: Int) : StringCallback() {
    override fun onFailure(statusCode: Int, error: Throwable?) {
        master.hideLoading()
        master.onPlayFailed(error?.message.toString(), "play_redirect_failure")
    }

    /**
     * Receives the download started in mode 1; downloadFile is kept, while the file argument is
     * the target handed to FileCallback.
     */
    class ParsedVideoCallback(private val fileName: String, private val downloadFile: File, file: File, private val pageParseCallback: PageParseCallback) : FileCallback(file) {
        override fun onFailure(statusCode: Int, headers: Array<out Header>?, responseBody: ByteArray?, error: Throwable?) {
            pageParseCallback.master.showMessage("video download failure ${error?.message}")
        }

        override fun onProgress(bytesWritten: Long, totalSize: Long) {
            super.onProgress(bytesWritten, totalSize)
            // Percentage of bytes written, truncated; for example 512 of 2048 bytes gives 25.
            val progress = (bytesWritten.toFloat() / totalSize * 100).toInt()
            "$bytesWritten, $totalSize,  $progress"
        }

        override fun onFileSuccess(statusCode: Int, headers: Array<out Header>?, file: File) {
            pageParseCallback.master.showMessage("video was downloaded to /sdcard/Download")
            // The notification uses the webView's context and the name taken from the link's
            // download attribute.
            NotificationHelper.showNotification(pageParseCallback.master.webView.context, fileName, "video was downloaded to /sdcard/Download")
        }

    }

    @SuppressLint("SdCardPath")
    override fun onSuccess(response: String?) {
        // The loading indicator is hidden before the response is inspected, so it also goes away
        // when no link matches or parsing throws.
        master.hideLoading()
        response?.let {
            var cleanString = it.replace(Regex("/\r\n/g"), "\\n")
            try {
                // JSONObject throws on malformed text, which the catch below turns into
                // onPlayFailed; a missing "result" key gives an empty document, so no link matches
                // and nothing is reported.
                val doc = Jsoup.parse(JSONObject(cleanString).optString("result"))
                // Anchors inside any div whose id attribute contains "mp4".
                val divLinks = doc.select("div[id*=mp4]").select("a")
                // Only the first absolute http(s) link is handled
                for (element in divLinks) {
                    val link = (element as Element).attr("href")
                    // Relative links and other schemes are skipped, so the loop moves on to the
                    // next anchor.
                    if (!link.startsWith("http://") && !link.startsWith("https://")) {
                        continue
                    }
                    val fileName = element.attr("download")
                    // Any mode other than 0, 1 or 2 does nothing, but the loop still stops at the
                    // break below.
                    when (mode) {
                        0 -> master.playVideo(link, "", fileName)
                        1 -> {
                            val downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                            val downloadFile = File(downloadDir, fileName)
                            // Canonical paths resolve "..", so a name such as "../x.mp4" lands
                            // outside Downloads and is rejected here.
                            if (!isInsideDir(downloadDir, downloadFile)) {
                                master.onPlayFailed("invalid file name", "play_redirect_failure")
                            } else {
                                // Started with no extra headers; the outcome arrives in
                                // ParsedVideoCallback.
                                HttpFetcher.DefaultFetcher.get().download(link, null, null, ParsedVideoCallback(fileName, downloadFile, downloadFile, this))
                            }
                        }
                        2 -> {
                            master.openVideo(link, fileName)
                        }
                    }
                    break
                }
            } catch (e: Exception) {
                // Also catches exceptions thrown synchronously by the master calls inside the
                // loop.
                master.onPlayFailed(e.message.toString(), "play_redirect_failure")
            }
        }
    }

    /**
     * Appending the separator keeps a sibling such as "Download2" from passing the prefix test
     * against "Download"; any error while resolving paths counts as outside.
     */
    private fun isInsideDir(dir: File, file: File): Boolean {
        return try {
            file.canonicalPath.startsWith(dir.canonicalPath + File.separator)
        } catch (e: Exception) {
            false
        }
    }
}
