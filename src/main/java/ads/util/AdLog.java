/*
 * Static logging switch for the ad SDK: a single flag, off by default, gates output, and only the
 * error methods write to the Android log.
 */
package ads.util;

import android.util.Log;

public class AdLog {

    private static boolean enabled = false;
    private static final String TAG = "WK_AD_SDK";

    public static void verbose(String log) {
        isEnabled();
    }

    public static void verboseTagged(String TAG, String log) {
        isEnabled();
    }

    public static void error(String log) {
        if (isEnabled()) {
            Log.e(TAG, log);
        }
    }

    /**
     * The TAG parameter shadows the class constant, so this logs under the caller's tag.
     */
    public static void errorTagged(String TAG, String log) {
        if (isEnabled()) {
            Log.e(TAG, log);
        }
    }

    /**
     * String.valueOf turns a null message into the text "null"; a null throwable itself would
     * throw.
     */
    public static void errorThrowable(Throwable throwable) {
        if (isEnabled()) {
            Log.e(TAG, String.valueOf(throwable.getMessage()));
        }
    }

    /**
     * Unboxing the Boolean means a null argument throws NullPointerException.
     */
    public static void setEnabled(Boolean enabled) {
        AdLog.enabled = enabled;
    }

    public static void debug(String log) {
        isEnabled();
    }

    public static void debugTagged(String TAG, String log) {
        isEnabled();
    }

    private static boolean isEnabled() {
        return enabled;
    }

    public static void info(String log) {
        isEnabled();
    }

    public static void infoTagged(String TAG, String log) {
        isEnabled();
    }

    public static void warn(String log) {
        isEnabled();
    }

    public static void warnTagged(String TAG, String log) {
        isEnabled();
    }


}
