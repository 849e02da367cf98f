package com.meituan.android.walle;

import android.content.Context;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for Meituan's Walle, which is not served here: reads the distribution channel that a
 * packaging step wrote into the installed APK's signing block, under the id below, as JSON with a
 * "channel" field. With no APK, no block or no such entry, there is no channel (null).
 */
public final class WalleChannelReader {

    static final int CHANNEL_BLOCK_ID = 0x71777777;

    private WalleChannelReader() {
    }

    public static String getChannel(Context context) {
        String apkPath = context.getApplicationInfo().sourceDir;
        if (apkPath == null) {
            return null;
        }
        byte[] payload = PayloadReader.get(new File(apkPath), CHANNEL_BLOCK_ID);
        if (payload == null) {
            return null;
        }
        try {
            return new JSONObject(new String(payload, StandardCharsets.UTF_8)).optString("channel", null);
        } catch (Exception e) {
            return null;
        }
    }
}
