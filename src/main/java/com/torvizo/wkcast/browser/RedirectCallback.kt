/*
 * Resolves a video URL in two steps. First, a JSON response carrying "progress_url" triggers a GET
 * to that URL. Then the JSON reply's "download_url" is played, saved to the public Downloads
 * directory, or opened, depending on mode (0, 1 or 2). Each stage reports a missing URL or a
 * failed request to the JSMaster through onPlayFailed with "play_redirect_failure". The nested
 * callbacks keep a reference to their outer callback to reach master, mode and fileName, and
 * VideoFileCallback reports the outcome of a mode 1 download.
 */
package com.torvizo.wkcast.browser

import android.os.Environment
import android.text.TextUtils
import com.torvizo.wkcast.network.HttpClient
import com.torvizo.wkcast.network.HttpFetcher
import com.torvizo.wkcast.network.callback.JsonCallback
import com.torvizo.wkcast.download.FileCallback
import com.torvizo.wkcast.download.Header
import com.torvizo.wkcast.util.NotificationHelper
import org.json.JSONObject
import java.io.File

/**
 * fileName is fixed when this callback is created and later serves as the play title, the saved
 * file's name and the notification label.
 */
internal class RedirectCallback(private val master: JSMaster, private val mode: Int, private val fileName: String) : JsonCallback() {
    /**
     * Handles the reply from the progress URL, the second step of the lookup.
     */
    class DownloadUrlCallback(private val redirectCallback: RedirectCallback) : JsonCallback() {
        /**
         * Receives a mode 1 download; downloadFile is stored, while the file argument is the
         * target passed to FileCallback.
         */
        class VideoFileCallback(private val downloadUrlCallback: DownloadUrlCallback, private val downloadFile: File, file: File) : FileCallback(file) {
            override fun onFailure(statusCode: Int, headers: Array<out Header>?, responseBody: ByteArray?, error: Throwable?) {
                downloadUrlCallback.redirectCallback.master.showMessage("video download failure ${error?.message}")
            }

            override fun onProgress(bytesWritten: Long, totalSize: Long) {
                super.onProgress(bytesWritten, totalSize)
                // Percentage of bytes written, truncated; for example 300 of 1200 bytes gives 25.
                val progress = (bytesWritten.toFloat() / totalSize * 100).toInt()
                "$bytesWritten, $totalSize,  $progress"
            }

            override fun onFileSuccess(statusCode: Int, headers: Array<out Header>?, file: File) {
                downloadUrlCallback.redirectCallback.master.showMessage("video was downloaded to /sdcard/Download")
                // The notification is labelled with the outer callback's fileName, not with the
                // file argument.
                NotificationHelper.showNotification(downloadUrlCallback.redirectCallback.master.webView.context, downloadUrlCallback.redirectCallback.fileName, "video was downloaded to /sdcard/Download")
            }

        }

        override fun onFailure(statusCode: Int, error: Throwable?) {
            redirectCallback.master.onPlayFailed(error?.message.toString(), "play_redirect_failure")
        }

        override fun onSuccess(response: JSONObject?) {
            val downloadUrl = response?.optString("download_url")
            // A null response gives a null downloadUrl, which isEmpty treats as empty; the "null"
            // comparison covers a JSON null value, which optString returns as that text.
            if (TextUtils.isEmpty(downloadUrl) || "null" == downloadUrl) {
                redirectCallback.master.onPlayFailed("no playable url found !", "play_redirect_failure")
            } else {
                when (redirectCallback.mode) {
                    // downloadUrl is non-null in this branch because isEmpty rejected null above.
                    0 -> redirectCallback.master.playVideo(downloadUrl!!, "", redirectCallback.fileName)
                    1 -> {
                        // 直接缓存到 sd card

                        val downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                        val downloadFile = File(downloadDir, redirectCallback.fileName)
                        // Canonical paths resolve "..", so a fileName such as "../a.mp4" falls
                        // outside Downloads and is refused.
                        if (!isInsideDir(downloadDir, downloadFile)) {
                            redirectCallback.master.onPlayFailed("invalid file name", "play_redirect_failure")
                        } else {
                            val fetcher = HttpFetcher.DefaultFetcher.get()
                            // No extra headers are sent; VideoFileCallback reports the result
                            // through this callback's outer master.
                            fetcher.download(downloadUrl!!, null, null, VideoFileCallback(this, downloadFile, downloadFile))
                        }
                    }
                    2 ->
                        redirectCallback.master.openVideo(downloadUrl!!, redirectCallback.fileName)
                }
            }
        }

        /**
         * The added separator keeps a sibling directory whose name merely starts with the same
         * text from passing; resolution errors count as outside.
         */
        private fun isInsideDir(dir: File, file: File): Boolean {
            return try {
                file.canonicalPath.startsWith(dir.canonicalPath + File.separator)
            } catch (e: Exception) {
                false
            }
        }
    }

    override fun onFailure(statusCode: Int, error: Throwable?) {
        "$statusCode , ${error?.message}"
        master.onPlayFailed(error?.message.toString(), "play_redirect_failure")
    }

    override fun onSuccess(response: JSONObject?) {
        response.toString()
        val playUrl = response?.optString("progress_url")
        // At this stage only an empty or missing value is rejected.
        if (TextUtils.isEmpty(playUrl)) {
            master.onPlayFailed("no playable url found !", "play_redirect_failure")
        } else {
            // The progress url answers with the final download url
            HttpClient.getInstance().get(master.webView.context, playUrl, HashMap(), DownloadUrlCallback(this))
        }
    }


}
