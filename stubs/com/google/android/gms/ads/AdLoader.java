package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

import java.util.ArrayList;
import java.util.List;

/** Part of the stand-in for the AdMob SDK (see MobileAds): loads placeholder native ads. */
public final class AdLoader {

    private final List<NativeAd.OnNativeAdLoadedListener> nativeListeners;
    private final AdListener adListener;

    private AdLoader(Builder builder) {
        nativeListeners = builder.nativeListeners;
        adListener = builder.adListener;
    }

    /** Each ad goes to the first native listener, as the real loader hands one ad to one listener. */
    public void loadAds(AdRequest request, final int count) {
        Placeholder.post(() -> {
            for (int i = 0; i < count; i++) {
                if (!nativeListeners.isEmpty()) {
                    nativeListeners.get(0).onNativeAdLoaded(new NativeAd());
                }
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
    }

    public static final class Builder {
        private final List<NativeAd.OnNativeAdLoadedListener> nativeListeners = new ArrayList<>();
        private AdListener adListener;

        /**
         * The context and ad unit ID are ignored here, while the real builder loads ads for that
         * unit.
         */
        public Builder(Context context, String adUnitId) {
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            nativeListeners.add(listener);
            return this;
        }

        /**
         * The options are dropped here, while the real builder applies them to the ads it loads.
         */
        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
