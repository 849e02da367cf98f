/*
 * Static debug helpers gated by the shared enabled flag, which setEnabled writes and isEnabled
 * reads. logDebug, logDebugWithTag and both toast methods act only while the flag is true, while
 * logError writes regardless of it.
 */
package com.torvizo.wkcast.g.util;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class Logger {
    public static final String TAG = "devtag";
    /**
     * Starts false, so gated output stays off until setEnabled(true) is called.
     */
    public static boolean enabled;

    public static void logInfo(String s) {
        isEnabled();
    }

    public static void logInfoTagged(String tag, String s) {
        isEnabled();
    }

    public static void showToast(Context context, String text) {
        if (isEnabled()) {
            try {
                // Exceptions from creating or showing the toast are discarded.
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
            }
        }
    }

    public static void logDebug(String message) {
        if (isEnabled()) {
            // Written at error priority under TAG, whatever the message's severity.
            Log.e(TAG, message);
        }
    }

    public static void logDebugWithTag(String tag, String message) {
        if (isEnabled()) {
            Log.e(tag, message);
        }
    }

    public static void logError(Throwable t) {
        // Not gated by enabled, and uses its own fixed tag rather than TAG.
        Log.e("language.chat.meet", "", t);
    }

    /**
     * A null argument throws NullPointerException when it is unboxed.
     */
    public static void setEnabled(Boolean enabled) {
        Logger.enabled = enabled;
    }

    public static void logWarning(String message) {
        isEnabled();
    }

    public static void logWarningTagged(String tag, String message) {
        isEnabled();
    }

    private static boolean isEnabled() {
        return enabled;
    }

    public static void showToastSafe(Context context, String text) {
        if (isEnabled()) {
            try {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
            }
        }
    }

    public static void logVerbose(String message) {
        isEnabled();
    }

    public static void logVerboseTagged(String tag, String message) {
        isEnabled();
    }

    public static void logWtf(String message) {
        isEnabled();
    }

    public static void logWtfTagged(String tag, String message) {
        isEnabled();
    }
}
