/*
 * Wraps the ad SDK in static calls. Most show and load calls go ahead only when isAdFree is false
 * and the SDK reports itself available. canShowAd, recordAdShown, loadAds and isInterstitialLoaded
 * forward without checks. loadSplashAd checks only ad-free status, and destroyAd checks only
 * availability. isAdFree combines shouldHideAds, a stored reward timestamp that starts a 24-hour
 * window, and a stored VIP flag.
 */
package com.torvizo.wkcast.ad.ads;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.torvizo.wkcast.util.PreferenceStore;

import ads.AdSdk;
import ads.core.AdListener2;
import ads.core.AdOptions;

/**
 * Static wrappers around the ad SDK.
 * Most calls are skipped for ad-free users or when the SDK is not available.
 */
public class AdManager {

    // === Build flavor identifiers ===
    public static final String FLAVOR_PRO = "pro";
    public static final String FLAVOR_PORN = "porn";
    public static final String REGION_OVERSEAS = "overseas";

    // === Ad-free duration after a reward (24 hours) ===
    public static long AD_FREE_DURATION_MS = 24 * 60 * 60 * 1000L;

    // === 60 seconds ===
    public static long MIN_AD_INTERVAL_MS = 60 * 1000L;

    // === Public API ===

    public static void showBannerInGroup(Context context, ViewGroup root, int adSpaceId, String source) {
        // isAdFree is checked first, so for ad-free users the SDK is not even asked whether ads
        // are available.
        if (!isAdFree(context) && isAdAvailable()) {
            AdSdk.getInstance().showBannerInGroup(context, root, adSpaceId, source);
        }
    }

    public static void showBannerInFrame(Context context, FrameLayout frame, int adSpaceId, String source) {
        if (!isAdFree(context) && isAdAvailable()) {
            AdSdk.getInstance().showBannerInFrame(context, frame, adSpaceId, source);
        }
    }

    public static void showFrameAd(Context context, FrameLayout frame, String source) {
        if (!isAdFree(context) && isAdAvailable()) {
            AdSdk.getInstance().showFrameAd(context, frame, source);
        }
    }

    public static void showInterstitialAd(Context context, String source) {
        if (!isAdFree(context) && isAdAvailable()) {
            AdSdk.getInstance().showInterstitialAd(context, source);
        }
    }

    public static boolean canShowAd(String source, int adSpaceId) {
        // No ad-free check here, so the SDK's answer is returned even for ad-free users.
        return AdSdk.getInstance().canShowAd(source, adSpaceId);
    }

    public static void recordAdShown(String source, int adSpaceId) {
        AdSdk.getInstance().recordAdShown(source, adSpaceId);
    }

    public static void loadAds() {
        AdSdk.getInstance().loadAds();
    }

    public static boolean isInterstitialLoaded(Activity activity, String source) {
        return AdSdk.getInstance().isInterstitialLoaded(activity, source);
    }

    public static void showRewardedAd(Activity activity, String adSpaceId, AdListener2 listener) {
        if (!isAdFree(activity) && isAdAvailable()) {
            AdSdk.getInstance().showRewardedAd(activity, adSpaceId, listener);
        }
    }

    public static void loadSplashAd(Context context, AdOptions config, AdSdk.InitCallback callback) {
        if (isAdFree(context)) {
            return;
        }
        // When the user is ad-free the callback is never passed on, so a caller waiting on it must
        // handle that case itself.
        AdSdk.getInstance().loadSplashAd(context, config, callback);
    }

    public static boolean isAdAvailable() {
        return AdSdk.getInstance().isAdAvailable();
    }

    /**
     * True for VIP users and within the ad-free window after a reward.
     */
    public static boolean isAdFree(Context context) {
        if (shouldHideAds(context)) {
            return true;
        }
        if (context == null) {
            return false;
        }
        // Holds the millisecond time of the last reward under the key as spelled; the default 0
        // means no reward has been recorded.
        long longValue = (Long) PreferenceStore.get(context, "REWQRD_NO_AD_TIME", 0L);
        // With a reward at time T, a check at T + 23 h is under 86,400,000 ms and returns true; at
        // T + 25 h it falls through to the VIP flag.
        if (longValue > 0L && System.currentTimeMillis() - longValue < AD_FREE_DURATION_MS) {
            return true;
        }
        try {
            // The try makes a missing or non-Boolean VIP value count as not VIP.
            return (Boolean) PreferenceStore.get(context, "IS_VIP", Boolean.FALSE);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * True if a Google Play store package is installed.
     */
    public static boolean hasGooglePlay(Context context) {
        if (context == null) {
            return false;
        }
        PackageManager packageManager = context.getApplicationContext().getPackageManager();
        if (packageManager != null) {
            try {
                // GET_UNINSTALLED_PACKAGES also lists packages that were removed but kept their
                // data; either of the two store package names counts, and any exception gives
                // false.
                for (PackageInfo info : packageManager.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES)) {
                    if ("com.google.market".equals(info.packageName) || "com.android.vending".equals(info.packageName)) {
                        return true;
                    }
                }
            } catch (Exception e) {
            }
        }
        return false;
    }

    public static boolean isPornBuild(Context context) {
        if (context == null) {
            return false;
        }
        return REGION_OVERSEAS.toLowerCase().equals(FLAVOR_PORN);
    }

    public static void showNativeAd(Context context, ViewGroup group, String adCategory, AdListener2 listener) {
        if (!isAdFree(context) && isAdAvailable()) {
            AdSdk.getInstance().showNativeAd(context, group, adCategory, listener);
        }
    }

    public static void destroyAd(Context context, String adCategory) {
        // An ad shown before the user went ad-free is still released.
        if (isAdAvailable()) {
            AdSdk.getInstance().destroyAd(context, adCategory);
        }
    }

    public static void loadNativeAd(Context context, String adCategory, AdListener2 listener) {
        if (!isAdFree(context) && isAdAvailable()) {
            AdSdk.getInstance().loadNativeAd(context, adCategory, listener);
        }
    }

    public static void preloadAdUnits(Context context, String... adCategories) {
        if (!isAdFree(context) && isAdAvailable()) {
            AdSdk.getInstance().preloadAdUnits(context, adCategories);
        }
    }

    public static void preloadAdUnitList(Context context, String[] adCategories) {
        if (!isAdFree(context) && isAdAvailable()) {
            AdSdk.getInstance().preloadAdUnitList(context, adCategories);
        }
    }

    public static void showAdInGroup(Context context, ViewGroup root, int adSpaceId, String source) {
        if (!isAdFree(context) && isAdAvailable()) {
            AdSdk.getInstance().showAdInGroup(context, root, adSpaceId, source);
        }
    }

    public static void showNativeAdInGroup(Context context, ViewGroup root, int adSpaceId, String source, AdListener2 listener) {
        if (!isAdFree(context) && isAdAvailable()) {
            AdSdk.getInstance().showNativeAdInGroup(context, root, adSpaceId, source, listener);
        }
    }

    public static void showNativeBanner(Context context, ViewGroup group, String adCategory) {
        if (!isAdFree(context) && isAdAvailable()) {
            AdSdk.getInstance().showNativeBanner(context, group, adCategory);
        }
    }

    public static void showNativeBannerWithListener(Context context, ViewGroup group, String adCategory, AdListener2 listener) {
        if (!isAdFree(context) && isAdAvailable()) {
            AdSdk.getInstance().showNativeBannerWithListener(context, group, adCategory, listener);
        }
    }

    public static void showNativeBannerWithSizes(Context context, ViewGroup group, String adCategory,
                                                  AdListener2 listener, int... adSizes) {
        if (!isAdFree(context) && isAdAvailable()) {
            AdSdk.getInstance().showNativeBannerWithSizes(context, group, adCategory, listener, adSizes);
        }
    }

    public static void showInterstitialWithListener(Context context, String adCategory, AdListener2 listener) {
        if (!isAdFree(context) && isAdAvailable()) {
            AdSdk.getInstance().showInterstitialWithListener(context, adCategory, listener);
        }
    }

    public static void showOpenAd(Context context, String adCategory) {
        if (!isAdFree(context) && isAdAvailable()) {
            AdSdk.getInstance().showOpenAd(context, adCategory);
        }
    }

    public static void loadRewardedAd(Context context, String adCategory, AdListener2 listener) {
        if (!isAdFree(context) && isAdAvailable()) {
            AdSdk.getInstance().loadRewardedAd(context, adCategory, listener);
        }
    }

    public static void loadInterstitialAd(Context context, String adCategory, AdListener2 listener) {
        if (!isAdFree(context) && isAdAvailable()) {
            AdSdk.getInstance().loadInterstitialAd(context, adCategory, listener);
        }
    }

    /**
     * Checked first by isAdFree; a true result here turns every gated show and load call into a
     * no-op.
     */
    public static boolean shouldHideAds(Context context) {
        return false;
    }
}
