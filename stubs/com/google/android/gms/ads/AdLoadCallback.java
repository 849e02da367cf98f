package com.google.android.gms.ads;

/* Part of the stand-in for the AdMob SDK (not served here; see MobileAds). */
public abstract class AdLoadCallback<T> {
    public void onAdLoaded(T ad) {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
