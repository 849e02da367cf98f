package com.google.android.gms.ads.nativead;

import com.google.android.gms.ads.VideoOptions;

/* Part of the stand-in for the AdMob SDK (not served here; see MobileAds). */
public final class NativeAdOptions {

    private NativeAdOptions() {
    }

    public static final class Builder {
        /**
         * The video options are dropped, unlike in the real builder.
         */
        public Builder setVideoOptions(VideoOptions videoOptions) {
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
