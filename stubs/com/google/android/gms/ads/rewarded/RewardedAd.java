package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.Placeholder;

/** Part of the stand-in for the AdMob SDK (see MobileAds): watching earns a reward of 1. */
public final class RewardedAd extends Placeholder {

    private RewardedAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest request, final RewardedAdLoadCallback loadCallback) {
        post(() -> loadCallback.onAdLoaded(new RewardedAd()));
    }

    /**
     * The reward, always 1, is granted at once before dismissal, with no video watched.
     */
    public void show(Activity activity, final OnUserEarnedRewardListener rewardListener) {
        showOnce(() -> rewardListener.onUserEarnedReward(() -> 1));
    }
}
