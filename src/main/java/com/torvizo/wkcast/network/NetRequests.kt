/*
 * Builds backend URLs from one base address and makes the backend calls. Most of them hand the URL
 * to the shared fetcher with a JSON callback, two only return a URL for the caller to request, and
 * suggestions are fetched synchronously. The base is read on every call, so a change to the
 * property takes effect from the next request.
 */
package com.torvizo.wkcast.network

import com.torvizo.wkcast.download.JsonResponseCallback
import com.torvizo.wkcast.util.SearchKeyBuilder
import org.json.JSONArray
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * The app's backend: the website list, search suggestions, and the services that find the video
 * behind a page. Its address is the system property BASE_URL_PROPERTY, or DEFAULT_BASE_URL.
 */
object NetRequests {
    const val BASE_URL_PROPERTY = "wkcast.api.base"
    private const val DEFAULT_BASE_URL = "https://api.streamly.example"
    private const val TIMEOUT_MILLIS = 8000

    private fun api(path: String, name: String? = null, value: String? = null): String {
        // A trailing slash on the base is dropped, so the path joins with exactly one slash.
        val base = System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL).trimEnd('/')
        // The value is form-encoded; for example, name q with value a b gives base/suggest?q=a+b.
        return if (name == null) "$base/$path" else "$base/$path?$name=" + URLEncoder.encode(value, "UTF-8")
    }

    /** {"title": ..., "urls": [{"id": ...}]}: the videos on a page, by their ids at the resolver. */
    fun getRedirectUrls(url: String, callback: JsonResponseCallback) {
        HttpFetcher.DefaultFetcher.get().fetch(api("redirect", "url", url), null, callback)
    }

    /** {"streams": {"360p": {"url": ..., "headers": {...}}}}: the streams of a page's video. */
    fun getVideoStreams(url: String, callback: JsonResponseCallback) {
        HttpFetcher.DefaultFetcher.get().fetch(api("streams", "url", url), null, callback)
    }

    /** Where the resolver answers {"progress_url": ...} for a video id or page. */
    fun resolveUrl(id: String): String = api("resolve", "id", id)

    /** Where the converter answers {"result": html} with the links to a page's video files. */
    fun convertUrl(url: String): String = api("convert", "url", url)

    object SuggestionSource {

        /** The typed text first, then the backend's suggestions for it; blocks, so not on the main thread. */
        fun getSuggestions(query: String): List<Pair<String, String>> = try {
            val connection = URL(api("suggest", "q", query)).openConnection() as HttpURLConnection
            connection.connectTimeout = TIMEOUT_MILLIS
            connection.readTimeout = TIMEOUT_MILLIS
            // readText loads the whole reply before parsing, and use closes the reader.
            val text = connection.inputStream.bufferedReader().use { it.readText() }
            SearchKeyBuilder.buildSearchKeyPairs(query, JSONArray(text))
        } catch (e: Exception) {
            emptyList()
        }

        /** {"data": {"website": [...]}}: the websites of the main screen. */
        fun load(callback: JsonResponseCallback) {
            HttpFetcher.DefaultFetcher.get().fetch(api("websites"), null, callback)
        }
    }
}
