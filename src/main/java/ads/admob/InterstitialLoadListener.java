/*
 * Takes the result of one interstitial load for one unit and relays it to an optional listener. On
 * success it attaches the full-screen callback, caches the ad in the manager, then reports the
 * unit ready. On failure it clears the unit's cache and reports the error code.
 */
package ads.admob;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import ads.core.AdListener2;
import ads.util.AdLog;

/**
 * Caches a loaded interstitial and reports it ready, like the rewarded and app-open loads. A shown
 * interstitial is spent, so closing it clears the cache and the next load fetches a new one.
 */
final class InterstitialLoadListener extends InterstitialAdLoadCallback {

    private final AdManager manager;
    private final String adUnitId;
    private final AdListener2 listener;

    InterstitialLoadListener(AdManager manager, String adUnitId, AdListener2 listener) {
        this.manager = manager;
        this.adUnitId = adUnitId;
        this.listener = listener;
    }

    @Override
    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
        super.onAdLoaded(interstitialAd);
        // The callback is attached before caching, so it is already in place whenever the ad is
        // later shown from the cache.
        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdClicked() {
                if (listener != null) {
                    listener.onAdClicked();
                }
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                manager.clearCachedAd(adUnitId, AdManager.TYPE_INTERSTITIAL);
                if (listener != null) {
                    listener.onAdClosed();
                }
            }

            // An impression is reported to the listener as the ad opening.
            @Override
            public void onAdImpression() {
                if (listener != null) {
                    listener.onAdOpened();
                }
            }
        });
        // Cached before onAdMessage, because a listener may show the ad from the cache as soon as
        // it hears it is ready.
        manager.cacheInterstitialAd(adUnitId, interstitialAd);
        if (listener != null) {
            listener.onAdMessage(adUnitId);
        }
    }

    @Override
    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
        super.onAdFailedToLoad(loadAdError);
        AdLog.verbose(" Interstitial ad onAdFailedToLoad: " + loadAdError.getMessage() + " " + adUnitId);
        // After a failed load, hasCachedAd reports no ad for the unit.
        manager.clearCachedAd(adUnitId, AdManager.TYPE_INTERSTITIAL);
        if (listener != null) {
            listener.onAdFailed(loadAdError.getCode());
        }
    }
}
