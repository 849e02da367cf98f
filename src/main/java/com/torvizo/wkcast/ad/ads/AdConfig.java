/*
 * Holds the string keys for ad placements, two groups of ad unit IDs, and small preference
 * helpers. getString and putString return the default or do nothing for a null context or empty
 * key, so callers need no checks of their own. isAdMobUnit tells unit IDs apart by their
 * "ca-app-pub" marker, which both groups contain.
 */
package com.torvizo.wkcast.ad.ads;

import android.content.Context;
import android.text.TextUtils;

import com.torvizo.wkcast.util.PreferenceStore;

/**
 * Ad placement keys, AdMob ad unit IDs and preference helpers.
 */
public class AdConfig {

    // === Ad placement keys ===
    public static final String KEY_APP_OPEN_SPLASH = "APP_OPEN_SPLASH";
    public static final String KEY_NATIVE_DEVICE_CONNECTED = "NATIVE_DEVICE_CONNECTED";
    public static final String KEY_NATIVE_DEVICE_DETECTION_LAST_CONNECTED = "NATIVE_DEVICE_DETECTION_LAST_CONNECTED";
    public static final String KEY_NATIVE_VIDEO_SENT_TO_DEVICE = "NATIVE_VIDEO_SENT_TO_DEVICE";
    public static final String KEY_INTERSTITIALS_AFTER_SPLASH = "INTERSTITIALS_AFTER_SPLASH";
    public static final String KEY_INTERSTITIALS_CAST_AND_PLAY_BUTTON = "INTERSTITIALS_CAST_AND_PLAY_BUTTON";
    public static final String KEY_INTERSTITIAL_TO_DEVICE_LIST = "INTERSTITIAL_TO_DEVICE_LIST";

    /**
     * AdMob ad unit IDs.
     */
    public static final class AdUnitIds {
        // === Test ad unit IDs ===
        public static final String TEST_UNIT_ID_1 = "ca-app-pub-3940256099942544/3419835294";
        public static final String TEST_UNIT_ID_2 = "ca-app-pub-3940256099942544/6300978111";
        public static final String TEST_UNIT_ID_3 = "ca-app-pub-3940256099942544/1033173712";
        public static final String TEST_UNIT_ID_4 = "ca-app-pub-3940256099942544/8691691433";
        public static final String TEST_UNIT_ID_5 = "ca-app-pub-3940256099942544/5224354917";
        public static final String TEST_UNIT_ID_6 = "ca-app-pub-3940256099942544/5354046379";
        public static final String TEST_UNIT_ID_7 = "ca-app-pub-3940256099942544/2247696110";
        public static final String TEST_UNIT_ID_8 = "ca-app-pub-3940256099942544/1044960115";
        public static final String TEST_UNIT_ID_9 = "ca-app-pub-3940256099942544/3419835294";

        // === Production ad unit IDs ===
        public static final String AD_UNIT_ID_1 = "ca-app-pub-0000000000000000/0000000001";
        public static final String AD_UNIT_ID_2 = "ca-app-pub-0000000000000000/0000000002";
        public static final String AD_UNIT_ID_3 = "ca-app-pub-0000000000000000/0000000003";
        public static final String AD_UNIT_ID_4 = "ca-app-pub-0000000000000000/0000000004";
        public static final String AD_UNIT_ID_5 = "ca-app-pub-0000000000000000/0000000005";
        public static final String AD_UNIT_ID_6 = "ca-app-pub-0000000000000000/0000000006";
        public static final String AD_UNIT_ID_7 = "ca-app-pub-0000000000000000/0000000007";
        public static final String AD_UNIT_ID_8 = "ca-app-pub-0000000000000000/0000000008";
        public static final String AD_UNIT_ID_9 = "ca-app-pub-0000000000000000/0000000009";
    }

    // === Helper methods ===
    public static boolean isAdMobUnit(String adUnitId) {
        if (TextUtils.isEmpty(adUnitId)) {
            return false;
        }
        // A substring test, so the marker may appear anywhere in the ID, not only at the start.
        return adUnitId.contains("ca-app-pub");
    }

    public static String getString(Context context, String key, String defaultValue) {
        if (context == null || TextUtils.isEmpty(key)) {
            // Returns early without touching storage, so a missing context gives the default
            // rather than an exception.
            return defaultValue;
        }
        // The cast requires the stored value under this key to be a String.
        return (String) PreferenceStore.get(context, key, defaultValue);
    }

    public static void putString(Context context, String key, String value) {
        if (context == null || TextUtils.isEmpty(key)) {
            // A null context or empty key is ignored, so nothing is written.
            return;
        }
        PreferenceStore.put(context, key, value);
    }

    public static boolean isAdEnabled() {
        // Returns a constant false, so no context or stored value changes the result.
        return false;
    }
}
