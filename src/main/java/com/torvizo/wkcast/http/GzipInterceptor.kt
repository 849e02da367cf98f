/*
 * Makes gzip-encoded responses readable as plain bytes. A body qualifies when it is gzipped and
 * its type is not ruled out by HttpClientHolder.isNoHtmlContentType. The request path and host are
 * then checked against the BrowserRules skip lists. If nothing matches, the body is replaced by a
 * decompressing source and the encoding headers are dropped. A missing Content-Type counts as HTML
 * here, so such bodies are decompressed.
 */
package com.torvizo.wkcast.http

import com.torvizo.wkcast.browser.BrowserRules
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.internal.http.RealResponseBody
import okhttp3.internal.http.promisesBody
import okio.GzipSource
import okio.buffer
import java.net.URL

/**
 * Decompresses gzip-encoded responses, except for non-HTML content types
 * and for paths or hosts on the browser's skip lists.
 */
object GzipInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        var originalResponse = chain.proceed(chain.request())
        if ("gzip".equals(originalResponse.header("Content-Encoding"), true)
                && originalResponse.promisesBody()
                && originalResponse.body != null
                && !HttpClientHolder.isNoHtmlContentType(originalResponse.header("Content-Type"))) {
            var url =""
            var host = ""
            try {
                val netUrl = URL(originalResponse.request.url.toString())
                url = netUrl.path.lowercase()
                try {
                    host = netUrl.host.lowercase()
                }catch (e: Exception){}
            }catch (e:Exception){}
            for(u in BrowserRules.noGzipPaths()){
                if(url.endsWith(u, true)) return originalResponse
            }
            // Substring match: a host is skipped if any listed entry appears anywhere in it, not
            // only as a suffix.
            if(host.indexOfAny(BrowserRules.noGzipHosts()) > -1) return originalResponse
            val msg = "gzip : " + originalResponse.request.url
            val builder = originalResponse.newBuilder().request(chain.request())
            val gunzippingSource = GzipSource(originalResponse.body!!.source())
            // Both headers describe the compressed bytes; keeping them would make later readers
            // decode again or expect the wrong length.
            val headers = originalResponse.headers.newBuilder()
                    .removeAll("Content-Encoding")
                    .removeAll("Content-Length")
                    .build()
            builder.headers(headers)
            // -1 marks the decompressed length as unknown.
            builder.body(RealResponseBody(headers["Content-Type"], -1L, gunzippingSource.buffer()))
            originalResponse = builder.build()

        }


        return originalResponse

    }
}
