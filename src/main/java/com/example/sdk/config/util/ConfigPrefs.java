/*
 * Writes single values into one private SharedPreferences file named by PREF_NAME.
 */
package com.example.sdk.config.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The remote config sdk's own preference file.
 */
public class ConfigPrefs {

    public static final String PREF_NAME = "config_sdk_preference";

    /**
     * Longs and ints keep their type; any other value is stored as its text.
     */
    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else {
            // A Boolean or a null ends up as text, such as "true" or "null", so readers must parse
            // it back.
            editor.putString(key, String.valueOf(value));
        }
        // apply updates memory at once and writes the file in the background without reporting
        // failure.
        editor.apply();
    }
}
