/*
 * Routes every ad request in the app through one shared AdSdk, which passes each call to the
 * instance AdManager.getInstance returns. loadSplashAd runs first: it starts the manager and keeps
 * the application context that loadAds later reuses. The class keeps two pieces of state of its
 * own. One is the last show time per source and space, which canShowAd reads and recordAdShown
 * writes. The other is the set of units whose interstitials are kept preloaded. Full-screen ads go
 * through load, cache, then show, and a listener's onAdMessage marks the moment an ad is ready.
 */
package ads;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import ads.admob.AdManager;
import ads.core.AdListener2;
import ads.core.AdOptions;

/**
 * The app's ad facade over the AdMob manager. Ads are asked for by ad unit id (the source or
 * category), and an int space or size is the native ad layout to render into (0 for the default).
 */
public class AdSdk {

    /**
     * Outcome of loadSplashAd, relayed one to one from the manager's callback, with code and
     * message passed through unchanged.
     */
    public interface InitCallback {
        void onSuccess();

        void onFailure(int code, String message);
    }

    private static AdSdk instance;

    private final AdManager admob = AdManager.getInstance();
    /**
     * Last show time in epoch milliseconds per key "source:adSpaceId". It lives in memory only, so
     * after a restart every space may show again.
     */
    private final Map<String, Long> shownTimes = new HashMap<>();
    /**
     * Units handed to preloadAdUnitList. The set drops repeats, keeps first-added order and only
     * ever grows.
     */
    private final Set<String> preloadedUnits = new LinkedHashSet<>();
    /**
     * Application context rather than a screen's, so holding it keeps no activity alive. It stays
     * null until loadSplashAd or preloadAdUnitList runs.
     */
    private Context appContext;

    public static synchronized AdSdk getInstance() {
        if (instance == null) {
            instance = new AdSdk();
        }
        return instance;
    }

    /**
     * Starts the ad SDK at launch; the callback, if any, hears whether it is ready.
     */
    public void loadSplashAd(Context context, AdOptions config, final InitCallback callback) {
        // Stored before the manager starts, so loadAds can preload later without being given a
        // context.
        appContext = context.getApplicationContext();
        admob.initWithCallback(context, config, new AdManager.InitCallback() {
            @Override
            public void onSuccess2() {
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailure(int code, String message) {
                if (callback != null) {
                    callback.onFailure(code, message);
                }
            }
        });
    }

    /**
     * True once the manager reports it is initialised; it says nothing about whether any ad is
     * cached.
     */
    public boolean isAdAvailable() {
        return admob.isInitialized();
    }

    /**
     * An ad space may show again once AdManager.MIN_AD_INTERVAL_MS has passed since it last did.
     */
    public boolean canShowAd(String source, int adSpaceId) {
        // The key joins source and space: source "home" with space 2 gives "home:2". A key never
        // recorded allows a show.
        Long last = shownTimes.get(source + ":" + adSpaceId);
        // A gap exactly equal to the interval already allows a show.
        return last == null
                || System.currentTimeMillis() - last >= com.torvizo.wkcast.ad.ads.AdManager.MIN_AD_INTERVAL_MS;
    }

    /**
     * Callers must record shows themselves, because no show method here calls this; canShowAd only
     * knows about shows reported to it.
     */
    public void recordAdShown(String source, int adSpaceId) {
        shownTimes.put(source + ":" + adSpaceId, System.currentTimeMillis());
    }

    /**
     * Both banner methods hand their container and source to the same loadBanner; they differ only
     * in the container type the caller holds.
     */
    public void showBannerInGroup(Context context, ViewGroup root, int adSpaceId, String source) {
        admob.loadBanner(context, root, source, null);
    }

    public void showBannerInFrame(Context context, FrameLayout frame, int adSpaceId, String source) {
        admob.loadBanner(context, frame, source, null);
    }

    /** Renders the native ad already cached for the unit, or hides the frame. */
    public void showFrameAd(Context context, FrameLayout frame, String source) {
        admob.renderNativeAdInFrameDefault(context, frame, source);
    }

    public void showAdInGroup(Context context, ViewGroup root, int adSpaceId, String source) {
        admob.loadNativeAd(context, root, adSpaceId, source);
    }

    public void showNativeAdInGroup(Context context, ViewGroup root, int adSpaceId, String source, AdListener2 listener) {
        admob.loadNativeAdInto(context, root, adSpaceId, source, listener);
    }

    public void showNativeAd(Context context, ViewGroup group, String adCategory, AdListener2 listener) {
        admob.loadNativeAdWithCallback(context, group, adCategory, listener);
    }

    public void showNativeBanner(Context context, ViewGroup group, String adCategory) {
        admob.loadNativeAdDefault(context, group, adCategory);
    }

    public void showNativeBannerWithListener(Context context, ViewGroup group, String adCategory, AdListener2 listener) {
        admob.loadNativeAdWithCallback(context, group, adCategory, listener);
    }

    public void showNativeBannerWithSizes(Context context, ViewGroup group, String adCategory, AdListener2 listener, int... adSizes) {
        admob.loadNativeAdRandomSize(context, group, adCategory, listener, adSizes);
    }

    /** Caches a native ad for the unit without showing it. */
    public void loadNativeAd(Context context, String adCategory, AdListener2 listener) {
        admob.preloadNativeAdWithCallback(context, adCategory, listener);
    }

    public void destroyAd(Context context, String adCategory) {
        admob.clearCachedAd(adCategory, AdManager.TYPE_NATIVE);
    }

    public void loadInterstitialAd(Context context, String adCategory, AdListener2 listener) {
        admob.loadInterstitial(context, adCategory, listener);
    }

    /**
     * Answers from the manager's cache alone and starts no load. InterstitialLoadListener fills
     * that cache and empties it on close or on a failed load.
     */
    public boolean isInterstitialLoaded(Activity activity, String source) {
        return admob.hasCachedAd(source, AdManager.TYPE_INTERSTITIAL);
    }

    /** Shows the unit's interstitial as soon as it is ready. */
    public void showInterstitialAd(Context context, String source) {
        admob.loadAndShowInterstitial(context, source);
    }

    /** Shows the unit's interstitial as soon as it is ready, telling the listener it is. */
    public void showInterstitialWithListener(final Context context, String adCategory, final AdListener2 listener) {
        // A context that is not an activity ends the call before any load, and the listener is
        // never called.
        if (!(context instanceof Activity)) {
            return;
        }
        admob.loadInterstitial(context, adCategory, new AdListener2() {
            @Override
            public void onAdFailed(int error) {
                if (listener != null) {
                    listener.onAdFailed(error);
                }
            }

            @Override
            public void onAdMessage(String adUnitId) {
                if (listener != null) {
                    listener.onAdMessage(adUnitId);
                }
                // This runs after the caller hears the ad is ready. The load listener caches the
                // ad before it reports the unit id, so the show finds the ad in the cache.
                admob.showInterstitialAd((Activity) context, adUnitId);
            }
        });
    }

    /** Interstitials for these units are loaded now, and again by loadAds once spent. */
    public void preloadAdUnits(Context context, String... adCategories) {
        preloadAdUnitList(context, adCategories);
    }

    public void preloadAdUnitList(Context context, String[] adCategories) {
        // Also set here, so loadAds works even if loadSplashAd never ran.
        appContext = context.getApplicationContext();
        Collections.addAll(preloadedUnits, adCategories);
        admob.preloadInterstitialsFromArray(context, adCategories);
    }

    /**
     * Reloads every remembered unit at once; it does nothing before the first preload has recorded
     * a unit.
     */
    public void loadAds() {
        if (appContext != null && !preloadedUnits.isEmpty()) {
            admob.preloadInterstitialsFromArray(appContext, preloadedUnits.toArray(new String[0]));
        }
    }

    /** Shows the unit's app-open ad: the cached one at once, else as soon as one is loaded. */
    public void showOpenAd(Context context, String adCategory) {
        if (!(context instanceof Activity)) {
            return;
        }
        final Activity activity = (Activity) context;
        // A false return means nothing was shown, so a load starts and its ready report shows the
        // ad.
        if (!admob.showAppOpenAd(activity, adCategory, null)) {
            admob.loadAppOpenAd(activity, adCategory, new AdListener2() {
                @Override
                public void onAdMessage(String adUnitId) {
                    admob.showAppOpenAd(activity, adUnitId, null);
                }
            });
        }
    }

    /**
     * Rewarded ads split load from show: call this first, then showRewardedAd with the same unit
     * once the listener hears the ad is ready.
     */
    public void loadRewardedAd(Context context, String adCategory, AdListener2 listener) {
        admob.loadRewardedAd(context, adCategory, listener);
    }

    public void showRewardedAd(Activity activity, String adSpaceId, AdListener2 listener) {
        admob.showRewardedAd(activity, adSpaceId, listener);
    }
}
