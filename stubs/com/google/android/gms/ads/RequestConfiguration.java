package com.google.android.gms.ads;

import java.util.List;

/* Part of the stand-in for the AdMob SDK (not served here; see MobileAds). */
public final class RequestConfiguration {

    private RequestConfiguration() {
    }

    public static final class Builder {
        /**
         * The IDs are dropped, while the real builder keeps them.
         */
        public Builder setTestDeviceIds(List<String> testDeviceIds) {
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration();
        }
    }
}
