package com.torvizo.wkcast.browser.media

/**
 * Labels a resource by video kind, from specific formats to none.
 */
enum class VideoType {
    IS_VIDEO_MP4, IS_VIDEO_FLV, IS_VIDEO_M3U8, IS_VIDEO_OTHER, POSSIBlE_VIDEO, NOT_VIDEO
}
