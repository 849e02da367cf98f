package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

/* Part of the stand-in for the AdMob SDK (not served here; see MobileAds). */
public interface OnUserEarnedRewardListener {
    void onUserEarnedReward(RewardItem rewardItem);
}
