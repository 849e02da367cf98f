/*
 * Finds the distribution channel name by trying, in order, a static cache, a saved preference and
 * the channel that Walle reads from the installed package, and falls back to "google". A Walle
 * result is written back to preferences, so later starts find it there first. getChannel only
 * reads the static cache and never triggers the lookup. It returns "google" until getChannelFrom
 * or setChannel has filled the cache.
 */
package com.torvizo.wkcast.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.meituan.android.walle.WalleChannelReader;

public class ChannelManager {

    private static final String DEFAULT_CHANNEL = "google";

    private static String sChannel;
    private static String sWalleChannel;

    /**
     * Clears the cache and saves an empty string, which readSavedChannel treats as absent. The
     * next lookup then goes to Walle again, unless sWalleChannel already holds a value.
     */
    public static void resetChannel(Context context) {
        sChannel = null;
        saveChannel(context, "");
    }

    public static String getChannel() {
        return TextUtils.isEmpty(sChannel) ? DEFAULT_CHANNEL : sChannel;
    }

    public static String getChannelFrom(Context context) {
        return context == null
                ? DEFAULT_CHANNEL
                : resolveChannel(context, DEFAULT_CHANNEL);
    }

    private static String resolveChannel(Context context, String defaultChannel) {
        if (context == null) {
            return DEFAULT_CHANNEL;
        }

        //内存缓存
        if (!TextUtils.isEmpty(sChannel)) {
            return sChannel;
        }

        //preference本地缓存
        sChannel = readSavedChannel(context);
        if (!TextUtils.isEmpty(sChannel)) {
            return sChannel;
        }

        //walle文件
        sChannel = getWalleChannel(context);
        if (!TextUtils.isEmpty(sChannel)) {
            saveChannel(context, sChannel);
            return sChannel;
        }

        //google
        return defaultChannel;
    }


    public static String getWalleChannel(Context context) {
        // This is a null check, not an empty check, so an empty Walle result is cached too and the
        // package is read at most once.
        if (sWalleChannel != null) {
            return sWalleChannel;
        } else {
            sWalleChannel = readWalleChannel(context);
            return sWalleChannel;
        }
    }

    private static String readSavedChannel(Context context) {
        if (context == null) {
            return "";
        } else {
            SharedPreferences preferences = context.getSharedPreferences("preference", Context.MODE_PRIVATE);
            return preferences.getString("apkchannel", "");
        }
    }

    private static String readWalleChannel(Context context) {
        String channel = WalleChannelReader.getChannel(context.getApplicationContext());
        return TextUtils.isEmpty(channel) ? "" : channel;
    }

    private static void saveChannel(Context context, String channel) {
        if (context == null) {
            return;
        } else {
            PreferenceStore.put(context, "apkchannel", channel);
        }
    }

    public static void setChannel(String channel) {
        sChannel = channel;
    }
}
