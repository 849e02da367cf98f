package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.Placeholder;

/* Part of the stand-in for the AdMob SDK (not served here; see MobileAds). */
public final class InterstitialAd extends Placeholder {

    private InterstitialAd() {
    }

    /**
     * The load never fails here and ignores the unit and request, while a real load can.
     */
    public static void load(Context context, String adUnitId, AdRequest request, final InterstitialAdLoadCallback loadCallback) {
        post(() -> loadCallback.onAdLoaded(new InterstitialAd()));
    }

    public void show(Activity activity) {
        showOnce(null);
    }
}
