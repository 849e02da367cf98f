/*
 * Defines the app's plain HTTP calls and one OkHttp implementation that everyone shares as a
 * singleton. The callback methods enqueue their calls, so they return at once and the callback
 * runs later on OkHttp's threads. The probe fetch blocks until it has read at most PROBE_BYTES.
 * All calls share one client, with an 8-second connect timeout and a 30-second read timeout.
 */
package com.torvizo.wkcast.network

import com.torvizo.wkcast.download.BytesCallback
import com.torvizo.wkcast.download.FileCallback
import com.torvizo.wkcast.download.Header
import com.torvizo.wkcast.download.RequestParams
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import java.util.concurrent.TimeUnit

/**
 * Plain HTTP for the TV helpers and the web videos: requests answered through the download
 * callbacks, and a first look at what a URL serves.
 */
interface HttpFetcher {

    /** The first bytes a URL serves (at most PROBE_BYTES), and their type; empty when it fails. */
    class Probe(val contentType: String?, val body: ByteArray)

    fun fetch(url: String, headers: List<Header>?, callback: BytesCallback)

    fun fetch(url: String, referer: String?): Probe

    fun post(url: String, body: RequestBody, callback: BytesCallback)

    fun download(url: String, headers: List<Header>?, params: RequestParams?, callback: FileCallback)

    class DefaultFetcher private constructor() : HttpFetcher {

        private val client = OkHttpClient.Builder()
            .connectTimeout(8, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build()

        // Starts a request with the given headers added; addHeader keeps repeated names rather
        // than replacing them.
        private fun request(url: String, headers: List<Header>?): Request.Builder {
            val builder = Request.Builder().url(url)
            headers?.forEach { builder.addHeader(it.name, it.value) }
            return builder
        }

        override fun fetch(url: String, headers: List<Header>?, callback: BytesCallback) {
            client.newCall(request(url, headers).build()).enqueue(callback)
        }

        override fun fetch(url: String, referer: String?): Probe {
            // The Range header asks for bytes 0 to 1023 only; if the server sends more, only the
            // first 1024 bytes are read.
            val builder = request(url, null).header("Range", "bytes=0-${PROBE_BYTES - 1}")
            if (referer != null) {
                builder.header("Referer", referer)
            }
            return try {
                // use closes the response, and with it the connection, even after a partial read.
                client.newCall(builder.build()).execute().use { response ->
                    val source = response.body?.source() ?: return Probe(null, ByteArray(0))
                    // request waits until 1024 bytes are buffered or the body ends, so a shorter
                    // body gives fewer bytes.
                    source.request(PROBE_BYTES.toLong())
                    val size = minOf(source.buffer.size, PROBE_BYTES.toLong())
                    Probe(response.header("Content-Type"), source.buffer.readByteArray(size))
                }
            } catch (e: Exception) {
                // Any failure, from the network or elsewhere, gives an empty probe with no type.
                Probe(null, ByteArray(0))
            }
        }

        override fun post(url: String, body: RequestBody, callback: BytesCallback) {
            client.newCall(Request.Builder().url(url).post(body).build()).enqueue(callback)
        }

        /** The query parameters, if any, go after the URL. */
        override fun download(url: String, headers: List<Header>?, params: RequestParams?, callback: FileCallback) {
            val query = params?.paramString.orEmpty()
            // The query is joined with & when the URL already has one. For example, path?x=1 with
            // a=1 gives path?x=1&a=1, while path alone gives path?a=1.
            val full = if (query.isEmpty()) url else url + (if (url.contains("?")) "&" else "?") + query
            client.newCall(request(full, headers).build()).enqueue(callback)
        }

        companion object {
            const val PROBE_BYTES = 1024

            /**
             * get, getInstance and createDefaultFetcher all return this one instance, so every
             * caller shares the same client.
             */
            @JvmField
            val instance = DefaultFetcher()

            @JvmStatic
            fun get(): DefaultFetcher = instance

            @JvmStatic
            fun getInstance(): DefaultFetcher = instance
        }
    }

    companion object {
        @JvmStatic
        fun createDefaultFetcher(): HttpFetcher = DefaultFetcher.instance
    }
}
