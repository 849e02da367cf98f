package com.google.android.gms.ads.rewarded;

/* Part of the stand-in for the AdMob SDK (not served here; see MobileAds). */
public interface RewardItem {
    int getAmount();
}
