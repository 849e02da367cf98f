package com.torvizo.wkcast.youtubedl

/**
 * The video a page holds: the address of the file to play and the page's title.
 */
data class VideoInfo2(val formatUrl: String, val title: String)
