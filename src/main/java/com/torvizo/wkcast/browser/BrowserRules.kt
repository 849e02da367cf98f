/*
 * Fixed lists exposed through getters; because the host list is empty, only path endings can ever
 * match.
 */
package com.torvizo.wkcast.browser

/**
 * Responses the browser's HTTP client passes on still gzipped: media files, by the end of their
 * path, and hosts, by a fragment of their name.
 */
object BrowserRules {
    private val noGzipPathList = listOf(".m3u8", ".ts", ".mp4", ".mp3")
    private val noGzipHostList = listOf<String>()

    fun noGzipPaths(): List<String> = noGzipPathList

    fun noGzipHosts(): List<String> = noGzipHostList
}
