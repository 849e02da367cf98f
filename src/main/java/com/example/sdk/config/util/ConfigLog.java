/*
 * Writes info and error lines under one fixed tag, but only after setEnabled(true). The flag is
 * static, so it covers the whole process.
 */
package com.example.sdk.config.util;

import android.util.Log;

/**
 * Log of the remote config sdk; silent until enabled.
 */
public class ConfigLog {

    private static final String TAG = "WK_CONFIG_SDK";
    private static boolean enabled = false;

    public static void setEnabled(boolean enabled) {
        ConfigLog.enabled = enabled;
    }

    public static void info(String log) {
        if (enabled) {
            Log.i(TAG, log);
        }
    }

    public static void error(String log) {
        if (enabled) {
            Log.e(TAG, log);
        }
    }
}
