package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.MediaContent;

/**
 * Part of the stand-in for the AdMob SDK (see MobileAds): a placeholder native ad whose headline,
 * body and call to action are plain words, with no other assets.
 */
public final class NativeAd {

    public NativeAd() {
    }

    public String getHeadline() {
        return "Sponsored";
    }

    public String getBody() {
        return "An ad would be shown here.";
    }

    public String getCallToAction() {
        return "Open";
    }

    public Image getIcon() {
        return null;
    }

    public String getPrice() {
        return null;
    }

    public String getStore() {
        return null;
    }

    public Double getStarRating() {
        return null;
    }

    public String getAdvertiser() {
        return null;
    }

    public MediaContent getMediaContent() {
        return null;
    }

    /**
     * This does nothing here, while the real destroy frees the ad's resources.
     */
    public void destroy() {
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }

    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
