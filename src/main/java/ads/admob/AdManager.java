/*
 * Wraps the Google Mobile Ads SDK behind one lazily created instance. It initializes the SDK,
 * loads banner, native, interstitial, app-open and rewarded ads, keeps loaded ads per ad unit id,
 * and renders or shows them. Initialization must run on the main thread through initWithCallback
 * or its two wrappers. The initialized flag turns true only when the SDK's completion listener
 * fires, and most loaders return early until then. Loaded ads go into four per-type HashMaps keyed
 * by ad unit id, which hasCachedAd, getRandomNativeAd, the show methods and clearCachedAd read.
 * Native ads are drawn by inflating a NativeAdView layout and binding its assets, and SDK events
 * are forwarded to an AdListener2.
 */
package ads.admob;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import com.torvizo.wkcast.intl.R;

import ads.core.AdErrorCodes;
import ads.core.AdListener2;
import ads.core.AdOptions;
import ads.util.AdLog;
import ads.util.AdPrefs;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class AdManager {

    /**
     * Ad type codes accepted by hasCachedAd and clearCachedAd. BANNER and CUSTOM have no cache, so
     * hasCachedAd returns false for them and clearCachedAd does nothing.
     */
    public static final int TYPE_NATIVE = 1;
    public static final int TYPE_BANNER = 2;
    public static final int TYPE_CUSTOM = 3;
    public static final int TYPE_INTERSTITIAL = 4;
    public static final int TYPE_APP_OPEN = 5;
    public static final int TYPE_REWARDED = 6;

    /**
     * Private so that getInstance is the only way to obtain a manager, and all callers share the
     * same caches and initialized flag.
     */
    private AdManager() {

    }

    /**
     * Set to true in one place only: the SDK's initialization-complete callback. Every init
     * failure path that is reached resets it to false. loadBanner, loadNativeAdInto, loadAppOpenAd
     * and loadRewardedAd return early while it is false.
     */
    private boolean initialized = false;
    /**
     * How many native ads one loadAds call requests. It starts at 1 and is replaced, without range
     * checks, by options.getPageSize() in initWithCallback.
     */
    private int adLoadCount = 1;

    /**
     * Maps each ad unit id to its list of loaded native ads. cacheNativeAd is the only writer, and
     * it always stores a new one-element list. As a result, each list holds at most one ad, and a
     * later load for the same id replaces the earlier one.
     */
    private final HashMap<String, LinkedList<NativeAd>> nativeAdCache = new HashMap<>();
    /**
     * One loaded ad per ad unit id for each full-screen format. A put for an existing id
     * overwrites the stored ad.
     */
    private final HashMap<String, InterstitialAd> interstitialCache = new HashMap<>();
    private final HashMap<String, RewardedAd> rewardedCache = new HashMap<>();
    private final HashMap<String, AppOpenAd> appOpenCache = new HashMap<>();

    /**
     * Created on the first getInstance call and never cleared afterwards.
     */
    private static AdManager instance;

    /**
     * Assigned in initWithCallback once the thread, context and options checks pass, even if the
     * app id check then fails. It stays null before that, so getOptions returns null.
     */
    private AdOptions options;

    /**
     * Binds each asset view found in the inflated layout to the NativeAdView, fills it from the
     * ad, then registers the ad. Assets missing from the layout are skipped, and assets the ad
     * lacks are hidden. The casts assume TextViews for the headline, body, price and store, an
     * ImageView for the icon and a RatingBar for the stars. Any other view type throws
     * ClassCastException, which renderNativeAd catches and turns into a hidden container.
     */
    private void populateNativeAdView(NativeAd nativeAd, NativeAdView adView) {

        adView.setMediaView(adView.findViewById(R.id.nativeAdMedia));

        View t = adView.findViewById(R.id.nativeAdTitle);
        if (t != null) {
            adView.setHeadlineView(t);
        }

        View b = adView.findViewById(R.id.nativeAdBody);
        if (b != null) {
            adView.setBodyView(b);
        }

        View ctv = adView.findViewById(R.id.nativeAdCallToAction);
        if (ctv != null) {
            adView.setCallToActionView(ctv);
        }

        View i = adView.findViewById(R.id.nativeAdIcon);
        if (i != null) {
            adView.setIconView(i);
        }

        View p = adView.findViewById(R.id.nativeAdPrice);
        if (p != null) {
            adView.setPriceView(p);
        }

        View s = adView.findViewById(R.id.nativeAdStars);
        if (s != null) {
            adView.setStarRatingView(s);
        }

        View st = adView.findViewById(R.id.nativeAdStore);
        if (st != null) {
            adView.setStoreView(st);
        }

        View a = adView.findViewById(R.id.nativeAdAdvertiser);
        if (a != null) {
            adView.setAdvertiserView(a);
        }

        // setSelected(true) starts marquee scrolling on a TextView whose layout sets ellipsize to
        // marquee. Long headlines then scroll instead of being cut off.
        if (adView.getHeadlineView() != null) {
            TextView textView = (TextView) adView.getHeadlineView();
            textView.setSelected(true);
            textView.setText(nativeAd.getHeadline());
        }

        if (adView.getBodyView() != null) {
            // INVISIBLE keeps the view's space in the layout so neighbouring assets do not shift.
            // Only the icon below uses GONE and collapses its space.
            if (nativeAd.getBody() == null) {
                adView.getBodyView().setVisibility(View.INVISIBLE);
            } else {
                TextView textView = (TextView) adView.getBodyView();
                textView.setVisibility(View.VISIBLE);
                textView.setSelected(true);
                textView.setText(nativeAd.getBody());
            }
        }

        if (adView.getCallToActionView() != null) {
            if (nativeAd.getCallToAction() == null) {
                adView.getCallToActionView().setVisibility(View.INVISIBLE);
            } else {
                adView.getCallToActionView().setVisibility(View.VISIBLE);
                View btn = adView.getCallToActionView();
                String userCta = nativeAd.getCallToAction();
                // isRandomChance passes for 6 of the 10 values randomInt(10) can return. So
                // roughly six renders in ten show the learn_more string instead of the ad's own
                // call-to-action text.
                if (isRandomChance()) {
                    userCta = adView.getContext().getResources().getString(R.string.learn_more);
                }
                // Button extends TextView, so for a Button both this branch and the next one run
                // and set the same text.
                if (btn instanceof Button) {
                    ((Button) adView.getCallToActionView()).setText(userCta);
                }
                if (btn instanceof TextView) {
                    ((TextView) adView.getCallToActionView()).setText(userCta);
                }
            }
        }

        if (adView.getIconView() != null) {
            // When the ad has no icon, GONE removes the icon's space entirely, so adjacent views
            // can take its place in the layout.
            if (nativeAd.getIcon() == null) {
                adView.getIconView().setVisibility(View.GONE);
            } else {
                ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
                adView.getIconView().setVisibility(View.VISIBLE);
            }
        }

        if (adView.getPriceView() != null) {
            if (nativeAd.getPrice() == null) {
                adView.getPriceView().setVisibility(View.INVISIBLE);
            } else {
                adView.getPriceView().setVisibility(View.VISIBLE);
                ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
            }
        }

        if (adView.getStoreView() != null) {
            if (nativeAd.getStore() == null) {
                adView.getStoreView().setVisibility(View.INVISIBLE);
            } else {
                adView.getStoreView().setVisibility(View.VISIBLE);
                ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
            }
        }

        // getStarRating returns a Double and RatingBar takes a float, hence floatValue(). A null
        // rating hides the bar instead of showing zero stars.
        if (adView.getStarRatingView() != null) {
            if (nativeAd.getStarRating() == null) {
                adView.getStarRatingView().setVisibility(View.INVISIBLE);
            } else {
                ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
                adView.getStarRatingView().setVisibility(View.VISIBLE);
            }
        }

        // Advertiser text is only written when the view is a TextView. Any other view type keeps
        // whatever visibility the layout gave it.
        if (adView.getAdvertiserView() != null) {
            if (nativeAd.getAdvertiser() == null) {
                if (adView.getAdvertiserView() != null) {
                    adView.getAdvertiserView().setVisibility(View.INVISIBLE);
                }
            } else {
                if (adView.getAdvertiserView() instanceof TextView) {
                    ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
                    adView.getAdvertiserView().setVisibility(View.VISIBLE);
                }
            }
        }

        // Called after every asset view has been assigned and filled, so the ad is registered
        // against the complete set of views.
        adView.setNativeAd(nativeAd);

        // Forces CENTER_CROP on an image that the SDK placed as the media view's first child.
        // getChildAt(0) returns null when there is no child, which the instanceof test rejects.
        // Any exception is swallowed so image scaling cannot stop the rendering.
        if (adView.getMediaView() != null) {
            try {
                View mediaChild = adView.getMediaView().getChildAt(0);
                if (mediaChild instanceof ImageView) {
                    ((ImageView) mediaChild).setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
            } catch (Exception ignore) {

            }
        }

        // The video controller is only used to log: a callback when playback ends, or a note when
        // the ad has no video asset.
        MediaContent mediaContent = nativeAd.getMediaContent();

        if (mediaContent != null) {
            VideoController vc = mediaContent.getVideoController();

            if (vc.hasVideoContent()) {
                vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                    @Override
                    public void onVideoEnd() {
                        AdLog.verbose("Video status: Video playback has ended.");
                        super.onVideoEnd();
                    }
                });
            } else {
                AdLog.verbose("Video status: Ad does not contain a video asset.");
            }
        }
    }

    /**
     * Logs one labelled line for the four AdRequest error codes it knows. Any other code produces
     * no output.
     */
    private void logLoadError(String logTag, int i) {
        switch (i) {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                AdLog.verbose(logTag + " ERROR_CODE_INTERNAL_ERROR code: " + i);
                break;
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                AdLog.verbose(logTag + " ERROR_CODE_INVALID_REQUEST code: " + i);
                break;
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                AdLog.verbose(logTag + " ERROR_CODE_NETWORK_ERROR code: " + i);
                break;
            case AdRequest.ERROR_CODE_NO_FILL:
                AdLog.verbose(logTag + " ERROR_CODE_NO_FILL code: " + i);
                break;
        }
    }

    /**
     * Empty ids and null ads are ignored. A second ad for the same id replaces the first in the
     * map.
     */
    private void cacheAppOpenAd(String adUnitId, AppOpenAd ad) {
        if (!TextUtils.isEmpty(adUnitId) && ad != null) {
            appOpenCache.put(adUnitId, ad);
        }
    }

    /**
     * Package-visible, unlike the other cache helpers, so other classes in ads.admob can store a
     * loaded interstitial under its ad unit id.
     */
    final void cacheInterstitialAd(String adUnitId, InterstitialAd ad) {
        if (!TextUtils.isEmpty(adUnitId) && ad != null) {
            interstitialCache.put(adUnitId, ad);
        }
    }

    /**
     * Always builds a fresh one-element list, so the newest ad for the id becomes the only cached
     * one. The list previously stored for that id is dropped from the map without destroy being
     * called on its ad.
     */
    private void cacheNativeAd(String adUnitId, NativeAd nativeAd) {
        if (!TextUtils.isEmpty(adUnitId) && nativeAd != null) {
            LinkedList<NativeAd> ads = new LinkedList<>();
            AdLog.verbose("native title: " + nativeAd.getHeadline() + " , " + adUnitId);
            ads.add(nativeAd);
            nativeAdCache.put(adUnitId, ads);
        }
    }

    private void cacheRewardedAd(String adUnitId, RewardedAd ad) {
        if (!TextUtils.isEmpty(adUnitId) && ad != null) {
            rewardedCache.put(adUnitId, ad);
        }
    }

    /**
     * Writes the app id and app key to AdPrefs when they are non-empty. The test-device entry
     * follows options.isAutoRefresh(). When that flag is false, the entry is stored as an empty
     * string and the method returns. When it is true and the test-device string is non-empty, the
     * string is parsed into an IdList and its toString is stored. When it is true but the string
     * is empty, any earlier stored value is left untouched.
     */
    private void persistSettings(Context context, AdOptions options) {

        String appId = options.getAppId();
        if (!TextUtils.isEmpty(appId)) {
            AdPrefs.put(context, "SP_KEY_SDK_APP_ID", appId);
        }

        String appKey = options.getAppKey();
        if (!TextUtils.isEmpty(appKey)) {
            AdPrefs.put(context, "SP_KEY_SDK_APP_KEY", appKey);
        }

        boolean sdkLog = options.isAutoRefresh();
        if (!sdkLog) {
            AdPrefs.put(context, "SP_KEY_TEST_DEVICE", "");
            return;
        }

        String testDevice = options.getTestDevicesString();
        if (!TextUtils.isEmpty(testDevice)) {
            AdOptions.IdList list = AdOptions.IdList.parse(testDevice);
            AdPrefs.put(context, "SP_KEY_TEST_DEVICE", list.toString());
        }
    }

    /**
     * randomInt(10) yields 0 to 9, and values 0 to 5 pass. That gives 6 chances in 10, so this
     * returns true about 60% of the time.
     */
    private static boolean isRandomChance() {
        return randomInt(10) <= 5;
    }

    /**
     * Casts the context to Activity, so any other non-null context throws ClassCastException.
     * Returns false for null. Otherwise the activity counts as alive only when it is neither
     * finishing nor changing configuration. On API 17 and above it must also not be destroyed,
     * because isDestroyed does not exist below that level.
     */
    private boolean isActivityAlive(Context context) {
        boolean accepted = true;

        if (context == null) {
            return false;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            accepted = !((Activity) context).isDestroyed();
        }
        boolean notFinished = !((Activity) context).isFinishing();
        boolean notPending = !((Activity) context).isChangingConfigurations();

        return accepted && notFinished && notPending;
    }

    /**
     * Builds the same labelled text as logLoadError but returns it. An unrecognized code returns
     * only its digits, without the tag.
     */
    private String describeLoadError(String logTag, int i) {
        switch (i) {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                return logTag + " ERROR_CODE_INTERNAL_ERROR code: " + i;
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                return logTag + " ERROR_CODE_INVALID_REQUEST code: " + i;
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                return logTag + " ERROR_CODE_NETWORK_ERROR code: " + i;
            case AdRequest.ERROR_CODE_NO_FILL:
                return logTag + " ERROR_CODE_NO_FILL code: " + i;
        }
        return Integer.toString(i);
    }

    /**
     * Reads the app id from the manifest meta-data under the key the Mobile Ads SDK uses. If the
     * key is missing, getString returns null. If the meta-data bundle is missing, the resulting
     * exception is caught and an empty string is returned. initWithCallback treats both null and
     * empty, through TextUtils.isEmpty, as a failed init.
     */
    private String readAppId(Context context) {
        try {
            ApplicationInfo ai = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bd = ai.metaData;
            return bd.getString("com.google.android.gms.ads.APPLICATION_ID");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Creates the shared instance on the first call and returns that same object afterwards. The
     * second null check inside the lock stops a caller that waited on the lock from replacing an
     * instance created in the meantime.
     */
    public static AdManager getInstance() {
        if (instance == null) {
            synchronized (AdManager.class) {
                if (instance == null) {
                    instance = new AdManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the cached list for the id only when hasCachedAd confirms it is non-empty, otherwise
     * null.
     */
    private LinkedList<NativeAd> getNativeAds(String adUnitId) {
        if (!TextUtils.isEmpty(adUnitId) && hasCachedAd(adUnitId, AdManager.TYPE_NATIVE)) {
            return nativeAdCache.get(adUnitId);
        }
        return null;
    }

    /**
     * Returns a value from 0 to upperBound - 1 using a new Random on each call. nextInt throws
     * IllegalArgumentException for a bound of 0 or less, which is why every caller shown passes 10
     * or a size already checked to be above zero.
     */
    private static int randomInt(int upperBound) {
        Random rand = new Random();
        return rand.nextInt(upperBound);
    }

    /**
     * Builds a fresh AdView on each call and attaches it to the container only when the SDK
     * reports a load; a failed load hides the container. It needs an initialized SDK, a non-null
     * Activity context (which is cast), a container and a valid id. Any missing argument makes it
     * return silently without calling the listener.
     */
    public void loadBanner(Context context, final ViewGroup container, final String adUnitId, final AdListener2 listener) {

        if (!isInitialized()) {
            AdLog.verbose("Ad sdk not init.");
            return;
        }

        if (context != null && !TextUtils.isEmpty(adUnitId) && container != null) {
            if (!isValidAdUnitId(adUnitId)) {
                AdLog.verbose("Ad unit not legal with id:  " + adUnitId + " .");
                return;
            }

            final Activity activity = (Activity) context;

            final AdView adView = new AdView(activity);

            AdSize adSize = AdSize.BANNER;

            // A String tag on the container picks the size, matched case-insensitively. For
            // example, the tag "large" becomes LARGE after toUpperCase and selects LARGE_BANNER.
            // An unrecognised text falls through to FULL_BANNER, while a missing, empty or
            // non-String tag keeps the BANNER default.
            if (container.getTag() instanceof String) {
                String bannerType = (String) container.getTag();
                if (!TextUtils.isEmpty(bannerType)) {
                    AdLog.verbose(adUnitId + " banner type from tag: " + bannerType);

                    switch (bannerType.toUpperCase()) {
                        case "BANNER": {
                            adSize = AdSize.BANNER;
                            break;
                        }
                        case "LARGE": {
                            adSize = AdSize.LARGE_BANNER;
                            break;
                        }
                        case "SMART": {
                            adSize = AdSize.SMART_BANNER;
                            break;
                        }
                        case "LEADERBOARD": {
                            adSize = AdSize.LEADERBOARD;
                            break;
                        }
                        case "FLUID": {
                            adSize = AdSize.FLUID;
                            break;
                        }
                        case "MEDIUM_RECTANGLE": {
                            adSize = AdSize.MEDIUM_RECTANGLE;
                            break;
                        }
                        case "WIDE_SKYSCRAPER": {
                            adSize = AdSize.WIDE_SKYSCRAPER;
                            break;
                        }
                        case "FULL":
                        default: {
                            adSize = AdSize.FULL_BANNER;
                            break;
                        }
                    }
                }
            }

            adView.setAdSize(adSize);
            adView.setAdUnitId(adUnitId);

            AdRequest adRequest = new AdRequest.Builder().build();

            // Events are forwarded to the listener as follows: a load goes to
            // onAdMessage(adUnitId), an impression to onAdOpened, and the SDK's open event to
            // onAdReward. A failed load only hides the container and does not call the listener.
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    container.setVisibility(View.GONE);
                    AdLog.verbose(" banner onAdFailedToLoad: " + loadAdError.getMessage() + " " + adUnitId);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    AdLog.verbose(adUnitId + " banner onAdLoaded: in listener.");

                    // Clearing the container first means only one banner is shown when loadBanner
                    // runs again for the same container.
                    container.removeAllViews();
                    container.addView(adView);
                    container.setVisibility(View.VISIBLE);

                    if (listener != null) {
                        listener.onAdMessage(adUnitId);
                    }
                }

                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                    AdLog.verbose(adUnitId + " banner onAdClicked: ");

                    if (listener != null) {
                        listener.onAdClicked();
                    }
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    AdLog.verbose(adUnitId + " banner onAdClosed: ");

                    if (listener != null) {
                        listener.onAdClosed();
                    }
                }

                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                    AdLog.verbose(adUnitId + " banner onAdImpression: ");

                    if (listener != null) {
                        listener.onAdOpened();
                    }
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    AdLog.verbose(adUnitId + " banner onAdOpened: ");

                    if (listener != null) {
                        listener.onAdReward();
                    }
                }
            });

            adView.loadAd(adRequest);

        }
    }

    /**
     * Fills the interstitial cache using a listener whose overrides only call super, so the caller
     * learns nothing about the outcome.
     */
    public void preloadInterstitial(Context context, String adUnitId) {
        loadInterstitial(context, adUnitId, new AdListener2() {
            @Override
            public void onAdFailed(int error) {
                super.onAdFailed(error);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdMessage(String message) {
                super.onAdMessage(message);
            }
        });
    }

    /**
     * Load an interstitial.
     *
     * @param context  context
     * @param adUnitId adUnitId
     * @param listener callback
     */
    public void loadInterstitial(Context context, String adUnitId, AdListener2 listener) {
        // Unlike the other loaders, this one runs without the isInitialized and isValidAdUnitId
        // checks. A null context or an empty id makes it do nothing.
        if (context != null && !TextUtils.isEmpty(adUnitId)) {
            InterstitialAd interstitialAd = interstitialCache.get(adUnitId);

            // If an ad is already cached, the listener gets onAdMessage at once and no request is
            // sent. If an ad is cached but the listener is null, nothing happens, because the
            // request branch below also requires the cache to be empty.
            if (interstitialAd != null && listener != null) {
                listener.onAdMessage(adUnitId);
                return;
            }

            // The SDK's result goes to InterstitialLoadListener, which receives this manager, the
            // id and the caller's listener.
            if (interstitialAd == null) {
                AdRequest adRequest = new AdRequest.Builder().build();
                InterstitialAd.load(context,
                        adUnitId,
                        adRequest,
                        new InterstitialLoadListener(this, adUnitId, listener));
            }
        }
    }

    /**
     * adUnits.length is read before any element is checked, so a null array throws
     * NullPointerException. Empty or null entries are skipped, and each remaining id goes through
     * preloadInterstitial.
     */
    public void preloadInterstitials(Context context, String... adUnits) {
        if (context != null && adUnits.length > 0) {
            for (String adUnit : adUnits) {
                if (!TextUtils.isEmpty(adUnit)) {
                    preloadInterstitial(context, adUnit);
                }
            }
        }
    }

    /**
     * Behaves exactly like preloadInterstitials but takes a plain array, with the same rules for
     * null arrays and empty entries.
     */
    public void preloadInterstitialsFromArray(Context context, String[] adUnits) {
        if (context != null && adUnits.length > 0) {
            for (String adUnit : adUnits) {
                if (!TextUtils.isEmpty(adUnit)) {
                    preloadInterstitial(context, adUnit);
                }
            }
        }
    }

    /**
     * Loads and renders into the container with the given layout, using a listener whose overrides
     * only call super.
     */
    public void loadNativeAd(Context context, ViewGroup container, int layout, String adUnitId) {
        loadNativeAdInto(context, container, layout, adUnitId, new AdListener2() {
            @Override
            public void onAdFailed(int error) {
                super.onAdFailed(error);
            }

            @Override
            public void onAdMessage(String message) {
                super.onAdMessage(message);
            }
        });
    }

    /**
     * Serves from the cache when it can, otherwise requests adLoadCount new ads. A cached ad is
     * rendered only when container is non-null; with a null container the cache is bypassed and a
     * request is made. In renderNativeAd a layout above 0 is used as the layout resource. Any
     * other value falls back to view_ad_unified, except in the load callback, where a negative
     * layout hides the container and the ad is only cached.
     */
    public void loadNativeAdInto(final Context context, final ViewGroup container, final int layout, final String adUnitId, final AdListener2 listener) {
        if (!isInitialized()) {
            AdLog.verbose("Ad sdk not init.");
            return;
        }

        if (context != null && !TextUtils.isEmpty(adUnitId)) {

            if (!isValidAdUnitId(adUnitId)) {
                AdLog.verbose("Ad unit not legal with id:  " + adUnitId + " .");
                return;
            }

            // On a cache hit, getRandomNativeAd picks a cached ad for this id and the listener
            // gets onAdMessage as if a load had just succeeded. The ad stays cached, so later
            // calls can render the same ad again.
            if (!nativeAdCache.isEmpty() && hasCachedAd(adUnitId, AdManager.TYPE_NATIVE)) {
                if (container != null) {
                    NativeAd nativeAd = getRandomNativeAd(adUnitId);
                    // The context is cast to Activity here and in the load callbacks, so a
                    // non-Activity context throws ClassCastException.
                    renderNativeAd((Activity) context, container, layout, nativeAd);
                    AdLog.verbose("Render cache native ad : " + adUnitId);

                    if (listener != null) {
                        listener.onAdMessage(adUnitId);
                    }
                    return;
                }
            }

            AdLoader.Builder builder = new AdLoader.Builder(context, adUnitId);

            // Each delivered ad is first checked against the activity's state. If the activity is
            // finishing, destroyed or changing configuration, the ad is destroyed and neither
            // cached nor rendered. Otherwise it replaces the cache entry for this id and, when a
            // container was given, is rendered into it.
            builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                @Override
                public void onNativeAdLoaded(@NonNull NativeAd nativeAd) {

                    Activity activity = (Activity) context;
                    boolean isDestroyed = !isActivityAlive(activity);
                    if (isDestroyed) {
                        nativeAd.destroy();
                        return;
                    }

                    AdLog.verbose(adUnitId + " onUnifiedNativeAdLoaded:");

                    cacheNativeAd(adUnitId, nativeAd);

                    AdLog.verbose(adUnitId + " onAdLoaded: in onUnifiedNativeAdLoaded.");

                    if (container != null) {

                        if (layout < 0) {
                            container.setVisibility(View.GONE);
                            return;
                        }
                        renderNativeAd(activity, container, layout, nativeAd);
                    }
                }
            });

            builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                @Override
                public void onNativeAdLoaded(@NonNull NativeAd nativeAd) {

                    Activity activity = (Activity) context;
                    boolean isDestroyed = !isActivityAlive(activity);
                    if (isDestroyed) {
                        nativeAd.destroy();
                        return;
                    }

                    AdLog.verbose(adUnitId + " onUnifiedNativeAdLoaded:");

                    cacheNativeAd(adUnitId, nativeAd);

                    AdLog.verbose(adUnitId + " onAdLoaded: in onUnifiedNativeAdLoaded.");

                    if (container != null) {

                        if (layout < 0) {
                            container.setVisibility(View.GONE);
                            return;
                        }
                        renderNativeAd(activity, container, layout, nativeAd);
                    }
                }
            });

            // Video assets in native ads start muted.
            VideoOptions videoOptions = new VideoOptions.Builder()
                    .setStartMuted(true)
                    .build();

            NativeAdOptions adOptions = new NativeAdOptions.Builder()
                    .setVideoOptions(videoOptions)
                    .build();

            builder.withNativeAdOptions(adOptions);

            // Events are forwarded the same way as for banners: a load goes to onAdMessage, an
            // impression to onAdOpened, and the SDK's open event to onAdReward. A failed load
            // hides the container but does not call onAdFailed.
            builder.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);

                    if (container != null) {
                        container.setVisibility(View.GONE);
                    }
                    AdLog.verbose(" native onAdFailedToLoad: " + loadAdError.getMessage() + " " + adUnitId);
                }

                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                    AdLog.verbose(adUnitId + " native onAdClicked: ");

                    if (listener != null) {
                        listener.onAdClicked();
                    }
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    AdLog.verbose(adUnitId + " native onAdClosed: ");

                    if (listener != null) {
                        listener.onAdClosed();
                    }
                }

                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                    AdLog.verbose(adUnitId + " native onAdImpression: ");

                    if (listener != null) {
                        listener.onAdOpened();
                    }
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    AdLog.verbose(adUnitId + " native onAdLoaded: in listener.");

                    if (listener != null) {
                        listener.onAdMessage(adUnitId);
                    }
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    AdLog.verbose(adUnitId + " native onAdOpened: ");

                    if (listener != null) {
                        listener.onAdReward();
                    }
                }
            });

            AdLoader adLoader = builder.build();

            AdRequest adRequest = new AdRequest.Builder().build();

            // With a page size of 3, up to three ads arrive one by one through the loaded
            // callback. Because cacheNativeAd replaces the list each time, only the last ad to
            // arrive stays cached for the id.
            adLoader.loadAds(adRequest, adLoadCount);

        }
    }

    /**
     * Layout 0 makes renderNativeAd use the default view_ad_unified layout.
     */
    public void loadNativeAdDefault(Context context, ViewGroup container, String adUnitId) {
        loadNativeAdInto(context, container, 0, adUnitId, new AdListener2() {
            @Override
            public void onAdFailed(int error) {
                super.onAdFailed(error);
            }

            @Override
            public void onAdMessage(String message) {
                super.onAdMessage(message);
            }
        });
    }

    public void loadNativeAdWithCallback(Context context, ViewGroup container, String adUnitId, AdListener2 listener) {
        loadNativeAdInto(context, container, 0, adUnitId, listener);
    }

    /**
     * Picks one layout uniformly from the given layouts. For example, with three layouts
     * randomInt(3) returns index 0, 1 or 2. With no layouts the value stays 0, which selects the
     * default layout.
     */
    public void loadNativeAdRandomSize(Context context, ViewGroup container, String adUnitId, AdListener2 listener, int... layouts) {
        int layout = 0;
        if (layouts.length > 0) {
            layout = layouts[randomInt(layouts.length)];
        }
        loadNativeAdInto(context, container, layout, adUnitId, listener);
    }

    /**
     * Only runs once the SDK is initialized and an id is given. Any exception from opening the
     * debug menu is swallowed.
     */
    public void openDebugMenu(Context context, String adUnitId) {
        if (context != null && !TextUtils.isEmpty(adUnitId)) {
            if (isInitialized()) {
                try {
                    MobileAds.openDebugMenu(context, adUnitId);
                } catch (Exception ignore) {

                }
            }
        }
    }

    /**
     * Loads with the application context and portrait orientation. On success the ad is cached and
     * the listener gets onAdMessage. On failure any cached app-open ad for this id is dropped and
     * the SDK's error code goes to onAdFailed. A cached ad does not stop a new request, and a new
     * ad replaces the old one in the cache.
     */
    public void loadAppOpenAd(final Context context, final String adUnitId, final AdListener2 listener) {
        if (!isInitialized()) {
            AdLog.verbose("Ad sdk not init.");
            return;
        }

        if (context != null && !TextUtils.isEmpty(adUnitId)) {

            if (!isValidAdUnitId(adUnitId)) {
                AdLog.verbose("Ad unit not legal with id:  " + adUnitId + " .");
                return;
            }

            Context appContext = context.getApplicationContext();

            AdRequest request = new AdRequest.Builder().build();

            AppOpenAd.AppOpenAdLoadCallback loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull AppOpenAd appOpenAd) {
                    super.onAdLoaded(appOpenAd);
                    cacheAppOpenAd(adUnitId, appOpenAd);
                    AdLog.verbose(" AppOpen ad onAdLoaded: " + adUnitId);

                    if (listener != null) {
                        listener.onAdMessage(adUnitId);
                    }
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);

                    AdLog.verbose(" AppOpen ad onAdFailedToLoad: " + loadAdError.getMessage() + " " + adUnitId);
                    clearCachedAd(adUnitId, TYPE_APP_OPEN);
                    if (listener != null) {
                        listener.onAdFailed(loadAdError.getCode());
                    }
                }
            };

            AppOpenAd.load(appContext, adUnitId, request, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
        }
    }

    /**
     * Sends a request only when getRandomNativeAd finds nothing for this id. The null container
     * and layout -1 make loadNativeAdInto cache the result without rendering it.
     */
    public void preloadNativeAd(Context context, String adUnitId) {
        NativeAd randomAd = getRandomNativeAd(adUnitId);
        if (randomAd == null) {
            loadNativeAdInto(context, null, -1, adUnitId, new AdListener2() {
                @Override
                public void onAdFailed(int error) {
                    super.onAdFailed(error);
                }

                @Override
                public void onAdMessage(String message) {
                    super.onAdMessage(message);
                }
            });
        }
    }

    /**
     * Same as preloadNativeAd, but load and click events reach the caller's listener. A cache hit
     * makes no request and calls nothing.
     */
    public void preloadNativeAdWithCallback(Context context, String adUnitId, AdListener2 listener) {
        NativeAd randomAd = getRandomNativeAd(adUnitId);
        if (randomAd == null) {
            loadNativeAdInto(context, null, -1, adUnitId, listener);
        }
    }

    /**
     * Requires an Activity context; any other context, including the application context, makes it
     * return silently. On success the ad is cached and the listener gets onAdMessage. On failure
     * the rewarded cache entry for this id is cleared and the SDK's error code goes to onAdFailed.
     */
    public void loadRewardedAd(Context context, final String adUnitId, final AdListener2 listener) {
        if (!isInitialized()) {
            AdLog.verbose("Ad sdk not init.");
            return;
        }

        if (context instanceof Activity && !TextUtils.isEmpty(adUnitId)) {

            if (!isValidAdUnitId(adUnitId)) {
                AdLog.verbose("Ad unit not legal with id:  " + adUnitId + " .");
                return;
            }

            AdRequest adRequest = new AdRequest.Builder().build();
            RewardedAd.load(context, adUnitId, adRequest, new RewardedAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull RewardedAd ad) {
                    super.onAdLoaded(ad);
                    cacheRewardedAd(adUnitId, ad);
                    if (listener != null) {
                        listener.onAdMessage(adUnitId);
                    }
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    AdLog.verbose(" Rewarded ad onAdFailedToLoad: " + loadAdError.getMessage() + " " + adUnitId);
                    clearCachedAd(adUnitId, TYPE_REWARDED);
                    if (listener != null) {
                        listener.onAdFailed(loadAdError.getCode());
                    }
                }
            });
        }
    }

    /**
     * Inflates a fresh NativeAdView on each call without a parent, and a null ad hides the
     * container. Inflation sits outside the try, so a layout whose root is not a NativeAdView
     * throws out of this method. The container is made visible before binding. If binding throws,
     * the container is hidden again and its old children remain, because removeAllViews comes
     * after populateNativeAdView.
     */
    public void renderNativeAd(Context context, ViewGroup container, int layout, NativeAd cachedAd) {
        if (context == null || container == null) {
            return;
        }
        if (cachedAd == null) {
            container.setVisibility(View.GONE);
            return;
        }
        Activity activity = (Activity) context;
        // A positive layout is used as the layout resource id. 0 or a negative value falls back to
        // view_ad_unified.
        int resId = layout > 0 ? layout : R.layout.view_ad_unified;

        NativeAdView adView = (NativeAdView) activity.getLayoutInflater().inflate(resId, null);
        try {
            container.setVisibility(View.VISIBLE);
            populateNativeAdView(cachedAd, adView);
            container.removeAllViews();
            container.addView(adView);
        } catch (Exception e) {
            container.setVisibility(View.GONE);
            AdLog.error("Admob render error: " + e.getMessage());
        }
    }

    /**
     * Renders whichever ad getRandomNativeAd returns, or hides the container when none is cached.
     * It never starts a load.
     */
    public void renderCachedNativeAd(Context context, ViewGroup container, int layout, String adUnitId) {
        if (context == null || container == null) {
            return;
        }
        if (TextUtils.isEmpty(adUnitId)) {
            return;
        }
        NativeAd cachedAd = getRandomNativeAd(adUnitId);
        renderNativeAd(context, container, layout, cachedAd);
    }

    /**
     * Narrows the container type to FrameLayout and otherwise behaves like renderCachedNativeAd.
     */
    public void renderNativeAdInFrame(Context context, FrameLayout container, int layout, String adUnitId) {
        renderCachedNativeAd(context, container, layout, adUnitId);
    }

    public void renderNativeAdInFrameDefault(Context context, FrameLayout container, String adUnitId) {
        renderNativeAdInFrame(context, container, 0, adUnitId);
    }

    /**
     * The show happens inside onAdMessage. loadInterstitial calls it at once when an ad is already
     * cached. For a fresh load, the ad is shown only if InterstitialLoadListener reports success
     * through onAdMessage. Non-Activity contexts return at once.
     */
    public void loadAndShowInterstitial(Context context, String adUnitId) {
        if (!(context instanceof Activity)) {
            return;
        }
        final Activity activity = (Activity) context;
        loadInterstitial(context, adUnitId, new AdListener2() {
            @Override
            public void onAdFailed(int error) {
                super.onAdFailed(error);
            }

            @Override
            public void onAdMessage(String adUnitId) {
                super.onAdMessage(adUnitId);
                showInterstitialAd(activity, adUnitId);
            }
        });
    }

    /**
     * Passes any non-empty id that contains "ca-app-pub" anywhere in it. No other format check is
     * made.
     */
    public boolean isValidAdUnitId(String id) {
        if (TextUtils.isEmpty(id)) {
            return false;
        }
        return id.contains("ca-app-pub");
    }

    /**
     * Returns false for BANNER, CUSTOM, unknown type codes, empty ids and empty maps. The
     * full-screen types need a non-null entry for the id, and native also needs a non-empty list.
     */
    public boolean hasCachedAd(String adUnitId, int adType) {
        boolean hasAdInCache = false;
        switch (adType) {
            case AdManager.TYPE_APP_OPEN:
                if (!TextUtils.isEmpty(adUnitId) && !appOpenCache.isEmpty()) {
                    return appOpenCache.get(adUnitId) != null;
                }
                break;
            case AdManager.TYPE_BANNER:
                break;
            case AdManager.TYPE_CUSTOM:
                break;
            case AdManager.TYPE_INTERSTITIAL:
                if (!TextUtils.isEmpty(adUnitId) && !interstitialCache.isEmpty()) {
                    return interstitialCache.get(adUnitId) != null;
                }
                break;
            case AdManager.TYPE_NATIVE:
                if (!TextUtils.isEmpty(adUnitId) && !nativeAdCache.isEmpty()) {
                    LinkedList<NativeAd> ads = nativeAdCache.get(adUnitId);
                    hasAdInCache = ads != null && !ads.isEmpty();
                }
                break;
            case AdManager.TYPE_REWARDED:
                if (!TextUtils.isEmpty(adUnitId) && !rewardedCache.isEmpty()) {
                    return rewardedCache.get(adUnitId) != null;
                }
                break;
        }
        return hasAdInCache;
    }

    /**
     * Only the native branch destroys ads before removing them; app-open, interstitial and
     * rewarded entries are simply removed. Each destroy call has its own try, so one failure is
     * logged and the remaining ads are still destroyed.
     */
    public void clearCachedAd(String adUnitId, int adType) {
        if (TextUtils.isEmpty(adUnitId)) {
            return;
        }
        switch (adType) {
            case AdManager.TYPE_APP_OPEN:
                appOpenCache.remove(adUnitId);
                break;
            case AdManager.TYPE_BANNER:
                break;
            case AdManager.TYPE_CUSTOM:
                break;
            case AdManager.TYPE_INTERSTITIAL:
                interstitialCache.remove(adUnitId);
                break;
            case AdManager.TYPE_NATIVE:
                if (!nativeAdCache.isEmpty() && hasCachedAd(adUnitId, adType)) {
                    LinkedList<NativeAd> cachedAds = nativeAdCache.get(adUnitId);
                    if (cachedAds != null && !cachedAds.isEmpty()) {
                        for (NativeAd ad : cachedAds) {
                            try {
                                ad.destroy();
                            } catch (Exception e) {
                                AdLog.verbose("destroy: " + adUnitId + " error, " + e.getMessage());
                            }
                        }
                    }
                }
                nativeAdCache.remove(adUnitId);
                break;
            case AdManager.TYPE_REWARDED:
                rewardedCache.remove(adUnitId);
                break;
        }
    }

    /**
     * Empties the native, interstitial and rewarded maps. appOpenCache is left as it is, and
     * native ads are dropped without calling destroy.
     */
    public void clearAllCaches() {
        if (!nativeAdCache.isEmpty()) {
            nativeAdCache.clear();
        }
        if (!interstitialCache.isEmpty()) {
            interstitialCache.clear();
        }
        if (!rewardedCache.isEmpty()) {
            rewardedCache.clear();
        }
    }

    /**
     * Returns true only when an app-open ad is cached for this id and show has been called. The
     * callback is attached before show so that the first full-screen events reach it. Dismissal
     * removes the ad from the cache and calls onAdClosed. A failure to show is only logged, and
     * the ad stays cached.
     */
    public boolean showAppOpenAd(final Activity activity, final String adUnitId, final AdListener2 listener) {

        boolean doWithListener = activity != null && !TextUtils.isEmpty(adUnitId);

        if (!doWithListener) {
            AdLog.verbose("no preloaded AppOpen ad cached. " + adUnitId);
            return false;
        }

        if (!appOpenCache.isEmpty()) {
            AppOpenAd ad = appOpenCache.get(adUnitId);
            if (ad != null) {

                ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                        AdLog.verbose(" AppOpenAd onAdClicked: " + adUnitId);
                        if (listener != null) {
                            listener.onAdClicked();
                        }
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent();
                        AdLog.verbose(" AppOpenAd onAdDismissedFullScreenContent: " + adUnitId);

                        clearCachedAd(adUnitId, TYPE_APP_OPEN);

                        if (listener != null) {
                            listener.onAdClosed();
                        }
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                        super.onAdFailedToShowFullScreenContent(adError);
                        AdLog.verbose(" AppOpenAd onAdFailedToShowFullScreenContent: " + adUnitId + " , " + adError.getMessage());
                    }

                    @Override
                    public void onAdImpression() {
                        super.onAdImpression();
                        AdLog.verbose(" AppOpenAd onAdImpression: " + adUnitId);

                        if (listener != null) {
                            listener.onAdOpened();
                        }
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        super.onAdShowedFullScreenContent();
                        AdLog.verbose(" AppOpenAd onAdShowedFullScreenContent: " + adUnitId);
                    }
                });

                ad.show(activity);
                return true;
            } else {
                return false;
            }
        } else {
            AdLog.verbose("no preloaded AppOpen ad cached. " + adUnitId);
            return false;
        }
    }

    /**
     * Returns true once a cached ad has been asked to show. This method neither sets a
     * FullScreenContentCallback nor removes the ad from interstitialCache. An empty id and an
     * empty cache both lead to the same error log and false.
     */
    public boolean showInterstitialAd(final Activity activity, String adUnitId) {

        if (activity == null) {
            AdLog.error(adUnitId + "context is null for interstitial ad:  " + adUnitId);
            return false;
        }

        if (!TextUtils.isEmpty(adUnitId) && !interstitialCache.isEmpty()) {
            InterstitialAd interstitialAd = interstitialCache.get(adUnitId);
            if (interstitialAd != null) {
                interstitialAd.show(activity);
                return true;
            } else {
                AdLog.verbose(adUnitId + " interstitial ad did not load.");
                return false;
            }
        } else {
            AdLog.error(adUnitId + " no preloaded interstitial ad cached. ");
            return false;
        }
    }

    /**
     * Does nothing when no ad is cached for this id; only the empty-map case is logged. Dismissal
     * removes the ad from the cache and calls onAdClosed. Earning a reward calls onAdOpened and
     * then onAdReward. Because an impression also calls onAdOpened, a listener can receive
     * onAdOpened twice in one show.
     */
    public void showRewardedAd(Activity activity, final String adUnitId, final AdListener2 listener) {

        boolean doWithListener = activity != null && !TextUtils.isEmpty(adUnitId);

        if (!doWithListener) {
            AdLog.verbose("no preloaded Rewarded ad cached. " + adUnitId);
            return;
        }

        if (!rewardedCache.isEmpty()) {
            RewardedAd rewardedAd = rewardedCache.get(adUnitId);
            if (rewardedAd != null) {
                rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {

                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                        AdLog.verbose(" RewardedAd onAdClicked: " + adUnitId);
                        if (listener != null) {
                            listener.onAdClicked();
                        }
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent();
                        AdLog.verbose(" RewardedAd onAdDismissedFullScreenContent: " + adUnitId);

                        clearCachedAd(adUnitId, TYPE_REWARDED);

                        if (listener != null) {
                            listener.onAdClosed();
                        }
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                        super.onAdFailedToShowFullScreenContent(adError);
                        AdLog.verbose(" RewardedAd onAdFailedToShowFullScreenContent: " + adUnitId + " , " + adError.getMessage());
                    }

                    @Override
                    public void onAdImpression() {
                        super.onAdImpression();
                        AdLog.verbose(" RewardedAd onAdImpression: " + adUnitId);

                        if (listener != null) {
                            listener.onAdOpened();
                        }
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        super.onAdShowedFullScreenContent();
                        AdLog.verbose(" RewardedAd onAdShowedFullScreenContent: " + adUnitId);
                    }
                });

                rewardedAd.show(activity, new OnUserEarnedRewardListener() {
                    @Override
                    public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                        AdLog.verbose(" Rewarded onAdClosed : " + adUnitId + " , earn: " + rewardItem.getAmount());

                        if (listener != null) {
                            listener.onAdOpened();
                            listener.onAdReward();
                        }
                    }
                });
            }
        } else {
            AdLog.verbose("no preloaded Rewarded ad cached. " + adUnitId);
        }
    }

    /**
     * Picks uniformly among the ads cached for the id; for a list of one, randomInt(1) returns 0.
     * Returns null for an empty id or when no ads are cached. The chosen ad is not removed from
     * the cache.
     */
    public NativeAd getRandomNativeAd(String adUnitId) {
        if (!TextUtils.isEmpty(adUnitId)) {
            LinkedList<NativeAd> cachedAds = nativeAdCache.get(adUnitId);
            if (cachedAds != null && !cachedAds.isEmpty()) {
                int itemCount = cachedAds.size();
                int rndPos = randomInt(itemCount);
                return cachedAds.get(rndPos);
            }
        }
        return null;
    }

    @Deprecated
    public void deprecatedLoadInterstitial(Context context, String adUnitId, final AdListener2 listener) {

    }

    public AdOptions getOptions() {
        return options;
    }

    /**
     * Reports the result of initWithCallback. onSuccess2 is called once the SDK finishes.
     * onFailure is called with AdErrorCodes.INIT_ERROR for the wrong thread, a null context or
     * options, or an exception during setup. An empty manifest app id returns without calling
     * either method.
     */
    public interface InitCallback {
        void onSuccess2();

        void onFailure(int code, String message);
    }

    /**
     * Must call in main thread.
     *
     * @param context context
     */
    public void init2(Context context) {
        // Passes null options, which initWithCallback rejects at its options check. This call
        // therefore reaches onFailure in the logging callback and leaves the SDK uninitialized.
        initWithOptions(context, null);
    }

    /**
     * Must call in main thread.
     *
     * @param context context
     * @param options options
     */
    public void initWithOptions(final Context context, final AdOptions options) {

        // A callback that only logs, for callers that do not need the result.
        InitCallback dummy = new InitCallback() {
            @Override
            public void onSuccess2() {
                AdLog.verbose("Admob sdk init onSuccess().");
            }

            @Override
            public void onFailure(int reason, String message) {
                AdLog.verbose("Admob sdk init onFailure().");
            }
        };

        initWithCallback(context, options, dummy);
    }

    /**
     * Must call in main thread.
     *
     * @param context  context
     * @param options  options
     * @param callback callback
     */
    public void initWithCallback(final Context context, final AdOptions options, final InitCallback callback) {

        // Must be on the main looper. The initialized flag is only reset here when a callback was
        // supplied, and the same holds for the two checks below.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            if (callback != null) {
                callback.onFailure(AdErrorCodes.INIT_ERROR, AdErrorCodes.getMessage(AdErrorCodes.INIT_ERROR));
                initialized = false;
            }
            AdLog.verbose("Wrong Thread ! Please exec AD#init() in main thread.");
            return;
        }

        if (context == null) {
            if (callback != null) {
                callback.onFailure(AdErrorCodes.INIT_ERROR, AdErrorCodes.getMessage(AdErrorCodes.INIT_ERROR));
                initialized = false;
            }
            AdLog.error("Context is null,please check.");
            return;
        }

        if (options == null) {
            if (callback != null) {
                callback.onFailure(AdErrorCodes.INIT_ERROR, AdErrorCodes.getMessage(AdErrorCodes.INIT_ERROR));
                initialized = false;
            }
            AdLog.error("options is null,please check.");
            return;
        }

        // The application context is used for preferences and the manifest lookup.
        // MobileAds.initialize below receives the context that was passed in.
        final Context appContext = context.getApplicationContext();

        int pageSize = options.getPageSize();
        this.adLoadCount = pageSize;

        // Options are stored before the app id check, so getOptions returns them even if
        // initialization stops at that check.
        this.options = options;

        // The same isAutoRefresh flag also decides, in persistSettings, whether test devices are
        // stored.
        AdLog.setEnabled(options.isAutoRefresh());

        persistSettings(appContext, options);

        try {

            String appId = readAppId(appContext);
            if (TextUtils.isEmpty(appId)) {
                this.initialized = false;
                AdLog.error("init Admob sdk with null appId. Please set it in AndroidManifest.xml ");
                return;
            }

            AdLog.verbose("init Admob sdk with appId: " + appId + "  from MetaData.");

            // The test device ids are set on the global request configuration before initialize,
            // so every later AdRequest built in this class carries them.
            List<String> devices = options.getTestDevices();
            RequestConfiguration requestConfiguration =
                    new RequestConfiguration.Builder()
                            .setTestDeviceIds(devices)
                            .build();
            MobileAds.setRequestConfiguration(requestConfiguration);

            // initialize completes asynchronously. Until the listener below runs, isInitialized
            // stays false and the guarded loaders return early.
            MobileAds.initialize(
                    context,
                    new OnInitializationCompleteListener() {
                        @Override
                        @SuppressLint("DefaultLocale")
                        public void onInitializationComplete(@NonNull InitializationStatus initializationStatus) {
                            // Logs each mediation adapter's description and latency before
                            // initialized is set and the caller is told about success.
                            Map<String, AdapterStatus> statuses = initializationStatus.getAdapterStatusMap();
                            for (String className : statuses.keySet()) {
                                AdapterStatus status = statuses.get(className);
                                if (status != null) {
                                    AdLog.verbose(String.format(
                                            "Adapter name: %s, Description: %s, Latency: %d",
                                            className, status.getDescription(), status.getLatency()));
                                }
                            }

                            initialized = true;

                            if (callback != null) {
                                callback.onSuccess2();
                            }
                        }
                    });

            // Runs right after initialize is requested, before completion, and mutes app audio for
            // all ads.
            MobileAds.setAppMuted(true);

        } catch (Exception e) {
            // Catches exceptions from building the request configuration or calling the SDK. It
            // resets initialized and, unlike the argument checks above, reports failure whenever a
            // callback exists.
            this.initialized = false;
            AdLog.error("sdk init error : " + e.getLocalizedMessage());

            if (callback != null) {
                callback.onFailure(AdErrorCodes.INIT_ERROR, AdErrorCodes.getMessage(AdErrorCodes.INIT_ERROR));
            }
        }
    }

    /**
     * True only after the SDK's completion listener has run, and false again after any failure
     * path that resets it.
     */
    public boolean isInitialized() {
        return initialized;
    }
}
