package com.google.android.gms.ads;

/** Part of the stand-in for the AdMob SDK (see MobileAds): placeholder ads have no video. */
public final class VideoController {

    public boolean hasVideoContent() {
        return false;
    }

    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
    }

    public abstract static class VideoLifecycleCallbacks {
        public void onVideoEnd() {
        }
    }
}
