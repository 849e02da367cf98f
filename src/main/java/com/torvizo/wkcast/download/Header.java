/*
 * Holds one response header as a name and value pair, handing back an empty string for a null or
 * empty part.
 */
package com.torvizo.wkcast.download;

import android.text.TextUtils;
import android.util.Pair;

public class Header {
    private Pair<String, String> pair;

    public Header(String name, String value) {
        pair = new Pair<>(name, value);
    }

    public String getName() {
        if (!TextUtils.isEmpty(pair.first)) {
            return pair.first;
        }
        return "";
    }

    public String getValue() {
        if (!TextUtils.isEmpty(pair.second)) {
            return pair.second;
        }
        return "";
    }

}
