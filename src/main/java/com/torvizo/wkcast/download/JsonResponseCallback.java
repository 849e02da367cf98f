/*
 * Parses the decoded response text as JSON and routes it to onJsonObject or onJsonArray. A 204
 * status, an empty body, text not starting with a brace or bracket, or a parse error all end in
 * onFailure, which decodes the bytes back and calls onTextFailure.
 */
package com.torvizo.wkcast.download;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public abstract class JsonResponseCallback extends StringResponseCallback {

    @Override
    public final void onTextSuccess(int statusCode, Header[] headers, String responseBody) {
        // 204 means no content, so it fails before any parsing is tried.
        if (statusCode != 204) {
            try {
                Object jsonResponse = parseJson(responseBody);
                if (null != jsonResponse) {
                    if (jsonResponse instanceof JSONObject) {
                        onJsonObject(statusCode, headers, (JSONObject) jsonResponse);
                    } else if (jsonResponse instanceof JSONArray) {
                        onJsonArray(statusCode, headers, (JSONArray) jsonResponse);
                    } else {
                        // onFailure is called directly, not posted, because this already runs on
                        // the main thread from the posted onSuccess.
                        onFailure(statusCode, headers, responseBody.getBytes(), new RuntimeException("Parse json failed"));
                    }
                } else {
                    onFailure(statusCode, headers, responseBody.getBytes(), new RuntimeException("Parse json failed"));
                }
            } catch (JSONException e) {
                onFailure(statusCode, headers, responseBody.getBytes(), e);
            }
        } else {
            onFailure(statusCode, headers, responseBody.getBytes(), new RuntimeException("Response has no content"));
        }
    }

    private Object parseJson(String responseBody) throws JSONException {
        if (TextUtils.isEmpty(responseBody)) {
            return null;
        }

        Object result = null;
        responseBody = responseBody.trim();

        // trim does not remove U+FEFF, so a mark that followed leading whitespace is stripped
        // here.
        if (responseBody.startsWith(BOM_MARKER)) {
            responseBody = responseBody.substring(1);
        }
        if (responseBody.startsWith("{") || responseBody.startsWith("[")) {
            try {
                // Parse errors are swallowed, so a malformed body reaches the null branch above.
                result = new JSONTokener(responseBody).nextValue();
            } catch (Exception e) {
                // Ignored
            }
        }

        return result;
    }

    public abstract void onJsonObject(int statusCode, Header[] headers, JSONObject jsonObject);

    public abstract void onJsonArray(int statusCode, Header[] headers, JSONArray jsonArray);

    public abstract void onTextFailure(int statusCode, Header[] headers, String responseBody, Throwable throwable);
}
