/*
 * Fetches a URL and classifies the response as a kind of video, then builds a VideoInfo2 from it.
 * createVideoInfo and detectType both fetch through the default HttpFetcher and pass the content
 * type and body to detectTypeFromBytes. Recognised formats skip probing, while a possible video is
 * probed with the shared MediaMetadataRetriever.
 */
package com.torvizo.wkcast.browser.media

import android.annotation.SuppressLint
import android.media.MediaMetadataRetriever
import android.text.TextUtils
import com.torvizo.wkcast.network.HttpFetcher
import com.torvizo.wkcast.util.VideoSignatures

class VideoInfo2(
  val url: String,
  val duration: Long,
  val mimeType: String,
  val type: VideoType
) {

  companion object {

    /**
     * Every createVideoInfo call shares this one instance, so each probe replaces the previous
     * data source.
     */
    val retriever = MediaMetadataRetriever()

    fun createVideoInfo(url: String, referer: String?): VideoInfo2? {
      val response = HttpFetcher.DefaultFetcher.instance.fetch(url, referer)
      val type = detectTypeFromBytes(response.contentType, response.body)
      var videoInfo: VideoInfo2? = null
      when (type) {
        VideoType.IS_VIDEO_FLV, VideoType.IS_VIDEO_M3U8, VideoType.IS_VIDEO_MP4, VideoType.IS_VIDEO_OTHER -> {
          // Recognised formats get a fixed duration and mime type without probing
          videoInfo = VideoInfo2(url, 0xffff, "video/mp4", type)
        }

        // A missing duration falls back to an empty string, whose toLong throws; the catch then
        // leaves the result null, as NOT_VIDEO does through the else branch.
        VideoType.POSSIBlE_VIDEO -> try {
          retriever.setDataSource(url, HashMap())
          val duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION) ?: ""
          val mime = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE) ?: ""
          videoInfo = VideoInfo2(url, duration.toLong(), mime, type)
        } catch (e: Exception) {
          e.printStackTrace()
        }
        else -> {}
      }
      return videoInfo
    }

    fun detectType(url: String): VideoType  {
      val response = HttpFetcher.DefaultFetcher.instance.fetch(url, null)
      return detectTypeFromBytes(response.contentType, response.body)
    }

    /**
     * Byte signatures are checked before the #EXTM3U header, and the header before contentType.
     * For example, "text/html" gives NOT_VIDEO, while "Application/json" lowercases to contain
     * "application" and gives POSSIBlE_VIDEO.
     */
    @SuppressLint("DefaultLocale")
    private fun detectTypeFromBytes(contentType: String?, partResponse: ByteArray): VideoType {
      if (VideoSignatures.isMp4(partResponse)) {
        return VideoType.IS_VIDEO_MP4
      }

      if (VideoSignatures.isFlv(partResponse)) {
        return VideoType.IS_VIDEO_FLV
      }

      if (VideoSignatures.isOtherVideo(partResponse)) {
        return VideoType.IS_VIDEO_OTHER
      }

      val header = String(partResponse, Charsets.UTF_8)
      if (!TextUtils.isEmpty(header) && header.startsWith("#EXTM3U")) {
        return VideoType.IS_VIDEO_M3U8
      }

      contentType?.let {
        val lowerType = it.lowercase()
        if (lowerType.contains("video") || lowerType.contains("mpeg") || lowerType.contains("application")) {
          return VideoType.POSSIBlE_VIDEO
        }
        return VideoType.NOT_VIDEO
      }

      // With no content type to rule it out, the body is still treated as possibly video.
      return VideoType.POSSIBlE_VIDEO
    }
  }
}
