/*
 * Maps integer status codes of the ad SDK to fixed message strings, with one fallback message for
 * any code it does not know.
 */
package ads.core;

import android.util.SparseArray;

/**
 * Error codes for ad sdk
 */
public class AdErrorCodes {

    private static final SparseArray<String> MESSAGES = new SparseArray<>();

    public static int UNKNOWN_CODE = 10000;
    public static int INIT_ERROR = 10001;
    public static int INIT_SUCCESS = 10002;
    public static int INIT_NULL_CONTEXT = 10003;

    static {
        MESSAGES.put(UNKNOWN_CODE, "no such code or message.");
        MESSAGES.put(INIT_ERROR, "sdk init error.");
        MESSAGES.put(INIT_SUCCESS, "sdk init successfully.");
        MESSAGES.put(INIT_NULL_CONTEXT, "sdk init with null context.");
    }


    /**
     * Any code at or below UNKNOWN_CODE, or missing from the map, gets the unknown-code message;
     * e.g. 10003 returns the null-context text, while 5 or 10099 return the fallback.
     */
    public static String getMessage(int i) {
        if (i <= UNKNOWN_CODE) {
            return MESSAGES.get(UNKNOWN_CODE);
        } else if (containsCode(i)) {
            return MESSAGES.get(i);
        } else {
            return MESSAGES.get(UNKNOWN_CODE);
        }
    }

    private static boolean containsCode(int code) {
        return MESSAGES.indexOfKey(code) >= 0;
    }

}
