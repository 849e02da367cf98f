/*
 * Keeps one process-wide OkHttpClient and sends GET and POST requests through it, delivering
 * results to a ResultCallback. The client is built lazily on the first get or post from that
 * call's Context, with a 30-second connect timeout and a 30 MiB disk cache when the cache
 * directory exists; later Contexts are not used. Both request methods put the params map into
 * request headers and enqueue the call, so the response arrives on an OkHttp thread and the
 * callback posts its results to the main thread.
 */
package com.torvizo.wkcast.network;

import android.content.Context;
import android.text.TextUtils;

import com.torvizo.wkcast.network.callback.ResultCallback;
import com.torvizo.wkcast.download.RequestParams;
import com.torvizo.wkcast.util.CacheDirectory;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class HttpClient {

    private static final int TIMEOUT_SECONDS = 30;
    private OkHttpClient client;
    private static HttpClient instance;

    /**
     * Double-checked locking creates the singleton once; the lock is taken only while no instance
     * exists yet.
     */
    public static HttpClient getInstance() {
        if (null == instance) {
            synchronized (HttpClient.class) {
                if (null == instance) {
                    instance = new HttpClient();
                }
            }
        }
        return instance;
    }

    private OkHttpClient buildClient(Context context) {

        CacheDirectory cacheDirectory = new CacheDirectory(context);
        // The directory is prepared before its file is read, and the cache is added only if that
        // file exists afterwards.
        cacheDirectory.prepare();
        File mCacheFile = cacheDirectory.getCacheFile();

        final OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS);

        // isNetworkInterceptorEnabled returns false, so the forcing-cache interceptor is not
        // installed.
        if (isNetworkInterceptorEnabled()) {
            builder.addNetworkInterceptor(createCacheInterceptor());
        }

        if (null != mCacheFile && mCacheFile.exists()) {
            int cacheSize = 30 * 1024 * 1024;
            Cache cache = new Cache(mCacheFile, cacheSize);
            builder.cache(cache);
        }

        return builder.build();
    }

    private String buildUrl(String endUrl, RequestParams requestParams){
        if (TextUtils.isEmpty(endUrl)) {
            return "";
        }
        endUrl = endUrl.replace(" ", "%20");
        if (null != requestParams) {
            String requestUrl = requestParams.getParamString().trim();
            if (!requestUrl.equals("") && !requestUrl.equals("?")) {
                if (endUrl.contains("?")) {
                    endUrl = endUrl + "&" + requestUrl;
                } else {
                    endUrl = endUrl + "?" + requestUrl;
                }
            }

        }
        return endUrl;
    }

    private boolean isNetworkInterceptorEnabled () {
        return false;
    }

    private Interceptor createCacheInterceptor() {
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                // FORCE_CACHE makes each request be answered from the cache only, without the
                // network.
                request = request.newBuilder().cacheControl(CacheControl.FORCE_CACHE).build();
                return chain.proceed(request);
            }
        };
    }

    public void get(Context context, String url, HashMap<String, String> params, ResultCallback callback) {
        if (null == client) {
            client = buildClient(context);
        }
        try {
            // params become request headers here, not URL query parameters.
            Request request = new Request.Builder()
                    .headers(Headers.of(params))
                    .url(url)
                    .get()
                    .build();
            client.newCall(request).enqueue(callback);
        } catch (Exception e) {
            // A failure while building or enqueuing the request, such as a malformed url, is
            // reported as 404 directly on the calling thread, not posted to the main thread.
            if (null != callback) {
                callback.onFailure(404, e);
            }
        }
    }

    public void post(Context context, String url, RequestBody requestBody, HashMap<String, String> params, ResultCallback callback) {
        if (null ==client) {
            client = buildClient(context);
        }
        try {
            Request request = new Request.Builder()
                    .headers(Headers.of(params))
                    .url(url)
                    .post(requestBody)
                    .build();
            client.newCall(request).enqueue(callback);
        } catch (Exception e) {
            // As in get, a request that cannot be built is reported as 404 on the calling thread.
            if (null != callback) {
                callback.onFailure(404, e);
            }
        }
    }

}
