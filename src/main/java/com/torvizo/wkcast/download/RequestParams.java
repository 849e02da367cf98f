/*
 * Holds query parameters in a private ordered copy and renders them as a URL-encoded query string.
 */
package com.torvizo.wkcast.download;

import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Query parameters of a request, in the order they were given.
 */
public class RequestParams {

    private final Map<String, String> params = new LinkedHashMap<>();

    public RequestParams(Map<String, String> params) {
        // A null map gives no parameters, so getParamString returns an empty string; the copy
        // keeps later changes to the caller's map out of this object.
        if (null != params) {
            this.params.putAll(params);
        }
    }

    /**
     * The parameters as an encoded query string without the leading "?", such as "a=1&b=x%20y".
     */
    public String getParamString() {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (builder.length() > 0) {
                builder.append('&');
            }
            // Because keys and values are encoded, a '&' or '=' inside them can't split the query.
            builder.append(Uri.encode(entry.getKey())).append('=').append(Uri.encode(entry.getValue()));
        }
        return builder.toString();
    }
}
