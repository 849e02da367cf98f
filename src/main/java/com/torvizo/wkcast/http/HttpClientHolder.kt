/*
 * Builds the two shared OkHttp clients; both lateinit properties throw if read before initClients,
 * and each call replaces them.
 */
package com.torvizo.wkcast.http

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import java.net.Proxy
import java.util.concurrent.TimeUnit

object HttpClientHolder {
    private val contentTypeNoHtml = listOf("javascript", "css", "video", "image", "audio", "font", "application", "text/plain")
    fun isNoHtmlContentType(contentType: String?): Boolean {
        if (contentType == null) {
            return false
        }
        // Substring match, so "application/xhtml+xml" counts as non-HTML while "text/html" does
        // not.
        return contentType.lowercase().indexOfAny(contentTypeNoHtml) > -1
    }

    @JvmStatic
    lateinit var okHttpClient: OkHttpClient
        private set
    lateinit var pureHttpClient: OkHttpClient

    /**
     * okHttpClient bypasses proxies, never follows redirects itself and gunzips through
     * GzipInterceptor, with the optional interceptor added at network level.
     */
    fun initClients(interceptor: Interceptor?) {
        val builder = OkHttpClient.Builder()
                .proxy(Proxy.NO_PROXY)
                .followRedirects(false)
                .followSslRedirects(false)
                .addInterceptor(GzipInterceptor)
        if (interceptor != null) {
            builder.addNetworkInterceptor(interceptor)
        }
        okHttpClient = builder.build()
        pureHttpClient = OkHttpClient.Builder()
                .connectTimeout(8000, TimeUnit.MILLISECONDS)
                .readTimeout(0, TimeUnit.MILLISECONDS)
                .writeTimeout(0, TimeUnit.MILLISECONDS)
                .build()
    }
}
