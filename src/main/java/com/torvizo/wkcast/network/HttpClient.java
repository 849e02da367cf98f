package com.torvizo.wkcast.network;

import android.content.Context;
import android.text.TextUtils;

import com.torvizo.wkcast.network.callback.ResultCallback;
import com.torvizo.wkcast.download.RequestParams;
import com.torvizo.wkcast.util.CacheDirectory;

import i.c0;
import i.c_2;
import i.d0;
import i.d_2;
import i.e0;
import i.u;
import i.w;
import i.z;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/**
 * Holds one shared client. It is built on the first get or post from that call's context, and
 * later contexts are not used to rebuild it.
 */
public class HttpClient {

    private static final int TIMEOUT_SECONDS = 30;
    private z client;
    private static HttpClient instance;

    /**
     * Double-checked creation, so the lock is taken only while instance is still null.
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

    /**
     * prepare() runs before the existence check, so the disk cache is attached only when the
     * directory is actually there. Without it, requests run with no disk cache.
     */
    private z buildClient(Context context) {

        CacheDirectory cacheDirectory = new CacheDirectory(context);
        cacheDirectory.prepare();
        File mCacheFile = cacheDirectory.getCacheFile();

        final z.b builder = new z.b()
                .h(TIMEOUT_SECONDS, TimeUnit.SECONDS);

        if (isNetworkInterceptorEnabled()) {
            builder.a(createCacheInterceptor());
        }

        if (null != mCacheFile && mCacheFile.exists()) {
            // 30 MiB, which is 31,457,280 bytes.
            int cacheSize = 30 * 1024 * 1024;
            c_2 cache = new c_2(mCacheFile, cacheSize);
            builder.e(cache);
        }

        return builder.d();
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

    private w createCacheInterceptor() {
        return new w() {
            @Override
            public e0 a(w.a chain) throws IOException {
                c0 request = chain.d();
                request = request.h().c(d_2.n).b();
                return chain.a(request);
            }
        };
    }

    /**
     * Any exception from building or submitting the request reaches callback.onFailure directly on
     * the calling thread with status 404, not through the main-thread executor. A null callback
     * silences it.
     */
    public void get(Context context, String url, HashMap<String, String> params, ResultCallback callback) {
        if (null == client) {
            client = buildClient(context);
        }
        try {
            c0 request = new c0.a()
                    .i(u.g(params))
                    .p(url)
                    .f()
                    .b();
            client.a(request).L(callback);
        } catch (Exception e) {
            if (null != callback) {
                callback.onFailure(404, e);
            }
        }
    }

    /**
     * Same failure rule as get: status 404 on the calling thread, and nothing if callback is null.
     */
    public void post(Context context, String url, d0 requestBody, HashMap<String, String> params, ResultCallback callback) {
        if (null ==client) {
            client = buildClient(context);
        }
        try {
            c0 request = new c0.a()
                    .i(u.g(params))
                    .p(url)
                    .l(requestBody)
                    .b();
            client.a(request).L(callback);
        } catch (Exception e) {
            if (null != callback) {
                callback.onFailure(404, e);
            }
        }
    }

}
