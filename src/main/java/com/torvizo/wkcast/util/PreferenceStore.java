/*
 * Wraps the private SharedPreferences file "preference" in a typed get/put pair. The runtime class
 * of the default or value passed in picks the typed getter or setter. The JSON readers call get
 * with a string default and parse the stored text. The two popup counters read an integer through
 * get and write it back through put, but only when a companion "_OL" entry is positive. A stored
 * value whose type does not match the default, or JSON text that fails to parse, comes back as the
 * default or null rather than as an exception.
 */
package com.torvizo.wkcast.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreferenceStore {
    /**
     * This is the preferences file name; get and put spell out the same name as a literal, so
     * renaming the file means changing all three places.
     */
    static final String preferenceFileName = "preference";
    /**
     * Entries are identified by the stored string, not by the field name, so changing a constant's
     * value leaves data saved under the old string unreachable.
     */
    public static final String lastShowDialogTime = "LAST_SHOW_DIALOG_TIME";
    public static final String historyHostInfo = "HISTORY_HOST_INFO";
    public static final String searchHotWords = "SEARCH_HOT_WORDS";
    public static final String mediaSearchPath = "MEDIA_SEARCH_PATH";
    public static final String debugModeSwitch = "DEBUG_MODE_SWITCH";
    public static final String adBlockedCounts = "AD_BLOCKED_COUNTS";
    public static final String appLaunchCounts = "APP_LAUNCH_COUNTS";
    public static final String shareAfterCastNTimes = "SHARE_AFTER_CAST_N_TIMES";
    public static final String savedCastDomain = "SAVED_CAST_DOMAIN";
    public static final String lastActiveUserSentTime = "LAST_ACTIVE_USER_SENT_TIME";
    public static final String firstOpenApp = "FIRST_OPEN_APP";
    public static final String showCastGuide = "SHOW_CAST_GUIDE";
    public static final String showLaunchGuide = "SHOW_LAUNCH_GUIDE";
    public static final String firstConnect = "FIRST_CONNECT";
    public static final String firstCastSuccess = "FIRST_CAST_SUCCESS";
    public static final String rewardNoAdTime = "REWQRD_NO_AD_TIME";
    public static final String lotteryCounts = "LOTTERY_COUNTS";
    public static final String isFirstLaunch = "IS_FIRST_LAUNCH";
    public static final String openWebSiteUserGuidePopup = "OPEN_WEB_SITE_USER_GUIDE_POPUP";
    public static final String webCastPopupTimes = "WEB_CAST_POPUP_TIMES";
    public static final String localPlayPopupTimes = "LOCAL_PLAY_POPUP_TIMES";
    public static final String listRemovedWebsite = "LIST_REMOVED_WEBSITE";
    public static final String listOnTopWebsite = "LIST_ON_TOP_WEBSITE";
    public static final String tracelessMode = "MODE_TRACELESS";
    public static final String emergencyTipsDialog = "EMERGENCY_TIPS_DIALOG";
    public static final String videoRecmdSwitch = "VIDEO_RECMD_SWITCH";
    public static final String onlineVersionCodeFromGoogle = "ONLINE_VERSION_CODE_FORM_GOOGLE";
    public static final String apkChannel = "apkchannel";
    public static final String lastVisitVideoPage = "lastvisitvidoepage";
    public static final String lastVisitVideoPageTitle = "lastvisitvideopagetitle";
    public static final String lastConnectedIp = "lastconnectedip";
    public static final String lastUsedServiceId = "lastusedserviceid";
    public static final String lastUsedDeviceName = "lastuseddevicename";
    public static final String refreshDevice = "refresh_device";
    public static final String productId = "product_id";
    public static final String qcAdFreePlan = "qc_ad_free_plan";
    public static final String isVip = "IS_VIP";
    public static final String tipRequestShowProbability2 = "TIP_REQUEST_SHOW_PROBABILITY2";
    public static final String tipRequestShowPredicate = "TIP_REQUEST_SHOW_PREDICATE";
    public static final String successfulCastCount = "SUCCESSFUL_CAST_COUNT";
    public static final String showTipDialogTime = "SHOW_TIP_DIALOG_TIME";
    public static final String tippedAmount = "TIPPED_AMOUNT";
    public static final String clickYindaoStepThree = "click_yindao_step_three";
    public static final String urlScheme = "URL_SCHEME";
    public static final String pushVideoSuccess = "PUSH_VIDEO_SUCCESS";
    public static final String tipDialogShowTime = "TIP_DIALOG_SHOW_TIME";
    public static final String scoreDialogShowTime = "SCORE_DIALOG_SHOW_TIME";
    public static final String wgzAdSwitch = "WGZ_AD_SWITCH";
    public static final String currentEngineKey = "CURRENT_ENGINE_KEY";
    public static final String tipTimeInterval = "TIP_TIME_INTERVAL";
    public static final String localLogSwitch = "LOCAL_LOG_SWITCH";

    public PreferenceStore() {
    }

    /**
     * Reads the entry as a string and parses it as a JSON array. It returns null when the context
     * is null, when the entry is missing or empty, or when the text is not a valid array; the
     * parse error is only printed.
     */
    @Nullable
    public static JSONArray getJsonArray(Context context, String key) {
        if (context != null) {
            String result = (String) get(context, key, "");
            if (!TextUtils.isEmpty(result)) {
                try {
                    return new JSONArray(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Follows the same steps as getJsonArray but parses a JSON object; for example, stored text
     * {"a":1} yields an object with key a, while [1] fails to parse and yields null.
     */
    @Nullable
    public static JSONObject getJsonObject(Context context, String key) {
        if (context != null) {
            String result = (String) get(context, key, "");
            if (!TextUtils.isEmpty(result)) {
                try {
                    return new JSONObject(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * The runtime type of the default selects the getter: get(ctx, k, 0) reads an int and get(ctx,
     * k, "") reads a string. A default of any other type is returned without reading, and an empty
     * key also returns the default directly.
     */
    @NonNull
    public static Object get(@NonNull Context context, @NonNull String key, @NonNull Object defaultObject) {
        if (TextUtils.isEmpty(key)) {
            return defaultObject;
        } else {
            SharedPreferences sp = context.getSharedPreferences("preference", Context.MODE_PRIVATE);

            try {
                if (defaultObject instanceof String) {
                    return sp.getString(key, (String) defaultObject);
                } else if (defaultObject instanceof Integer) {
                    return sp.getInt(key, (Integer) defaultObject);
                } else if (defaultObject instanceof Boolean) {
                    return sp.getBoolean(key, (Boolean) defaultObject);
                } else if (defaultObject instanceof Float) {
                    return sp.getFloat(key, (Float) defaultObject);
                } else {
                    return defaultObject instanceof Long ? sp.getLong(key, (Long) defaultObject) : defaultObject;
                }
            } catch (Exception e) {
                return defaultObject;
            }
        }
    }

    /**
     * Adds one to the stored web-cast popup count, but only while the entry under this key plus
     * "_OL" holds a positive integer. For example, a count of 4 with an _OL entry of 1 becomes 5;
     * with the _OL entry at 0 or absent, the count stays at 4.
     */
    public static void increaseWebCastPopupTimes(Context context) {
        if (context != null) {
            int times = (Integer)get(context, webCastPopupTimes, 0);
            // Stopping at Integer.MAX_VALUE keeps the increment below from wrapping the count to a
            // negative number.
            if (times == Integer.MAX_VALUE) {
                return;
            }

            if ((Integer)get(context, webCastPopupTimes + "_OL", 0) > 0) {
                times +=1;
                PreferenceStore.put(context, webCastPopupTimes, times);
            }
        }
    }

    /**
     * Applies the same rule as increaseWebCastPopupTimes to the local-play popup count and its
     * "_OL" companion entry.
     */
    public static void increaseLocalPlayPopupTimes(Context context) {
        if (context != null) {
            int times = (Integer)get(context, localPlayPopupTimes, 0);
            if (times == Integer.MAX_VALUE) {
                return;
            }

            if ((Integer)get(context, localPlayPopupTimes + "_OL", 0) > 0) {
                times +=1;
                PreferenceStore.put(context, localPlayPopupTimes, times);
            }
        }
    }

    /**
     * Writes the value with the editor method that matches its runtime type. A value of any other
     * type, such as Double, writes nothing, and an empty key skips the editor entirely.
     */
    public static void put(@NonNull Context context, @NonNull String key, @NonNull Object object) {
        if (!TextUtils.isEmpty(key)) {
            SharedPreferences sp = context.getSharedPreferences("preference", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();

            try {
                if (object instanceof String) {
                    editor.putString(key, (String) object);
                } else if (object instanceof Integer) {
                    editor.putInt(key, (Integer) object);
                } else if (object instanceof Boolean) {
                    editor.putBoolean(key, (Boolean) object);
                } else if (object instanceof Float) {
                    editor.putFloat(key, (Float) object);
                } else if (object instanceof Long) {
                    editor.putLong(key, (Long) object);
                }
            } catch (Exception e) {
                // When a typed put fails, the key is queued for removal instead, so the apply
                // below deletes the entry.
                editor.remove(key);
            }

            // apply() persists asynchronously; a get right after put sees the new value through
            // the in-memory copy, but the disk write may lag.
            editor.apply();
        }
    }
}
