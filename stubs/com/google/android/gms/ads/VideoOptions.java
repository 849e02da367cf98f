package com.google.android.gms.ads;

/* Part of the stand-in for the AdMob SDK (not served here; see MobileAds). */
public final class VideoOptions {

    private VideoOptions() {
    }

    public static final class Builder {
        /**
         * The flag is ignored here, unlike in the real builder.
         */
        public Builder setStartMuted(boolean startMuted) {
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}
