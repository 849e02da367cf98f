package com.google.android.gms.ads;

/* Part of the stand-in for the AdMob SDK (not served here; see MobileAds). */
public interface MediaContent {
    VideoController getVideoController();
}
