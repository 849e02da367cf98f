/*
 * Reads a successful response body as UTF-8 text and delivers it through notifySuccess, while
 * cancelled calls stay silent and other outcomes go to notifyFailure.
 */
package com.torvizo.wkcast.network.callback;

import okhttp3.Call;
import okhttp3.Response;

import java.io.IOException;

public abstract class StringCallback extends ResultCallback<String> {

    private static final String BOM_MARKER = "\uFEFF";

    /**
     * Decodes as UTF-8 and drops one leading byte order mark; any error yields an empty string
     * instead of failing.
     */
    private String decodeBody(@org.jetbrains.annotations.NotNull byte[] bytes) {
        try {
            String result = new String(bytes, "UTF-8");
            if (result.startsWith(BOM_MARKER)) {
                result = result.substring(1);
            }
            return result;
        } catch (Throwable e) {
            return "";
        }
    }

    @Override
    public void onResponse(Call call, Response response) {
        if (call.isCanceled()) {
            return;
        }
        if (null == response) {
            // A null response is reported as 404.
            notifyFailure(404, new IOException("empty response"));
        } else {
            if (response.isSuccessful()) {
                try {
                    String result = decodeBody(response.body().bytes());
                    notifySuccess(result);
                } catch (Exception e) {
                    // A body read error is reported with the real status code.
                    notifyFailure(response.code(), e);
                }
            } else {
                notifyFailure(response.code(), new IOException("unexpected response code"));
            }
        }
    }
}
