package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Collections;
import java.util.Map;

/**
 * Stand-in for the AdMob SDK, which is not served here and is an ad service: nothing is fetched.
 * Every load completes on the main thread with a plain placeholder ad (a native ad of plain words,
 * a banner that is a plain view, full-screen ads that show and close at once), so the app's own
 * rendering, caching and callbacks run.
 */
public final class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context, final OnInitializationCompleteListener listener) {
        Placeholder.post(() -> listener.onInitializationComplete(new InitializationStatus() {
            @Override
            public Map<String, AdapterStatus> getAdapterStatusMap() {
                return Collections.emptyMap();
            }
        }));
    }

    /**
     * These three do nothing here, while the real SDK applies the configuration, mutes ads or
     * opens its debug menu.
     */
    public static void setRequestConfiguration(RequestConfiguration configuration) {
    }

    public static void setAppMuted(boolean muted) {
    }

    public static void openDebugMenu(Context context, String adUnitId) {
    }
}
