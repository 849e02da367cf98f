package com.torvizo.wkcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.NativeAdView;
import com.torvizo.wkcast.ad.ads.AdManager;
import com.torvizo.wkcast.intl.R;
import com.torvizo.wkcast.util.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import ads.core.AdListener2;
import ads.core.AdOptions;

/** Ads through the app's facade, over the AdMob stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    private final Activity activity = Robolectric.setupActivity(Activity.class);
    private final List<String> events = new ArrayList<>();

    private final AdListener2 listener = new AdListener2() {
        @Override
        public void onAdMessage(String message) {
            events.add("ready");
        }

        @Override
        public void onAdClosed() {
            events.add("closed");
        }
    };

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theStartedSdkRendersANativeAdIntoItsContainer() {
        idle();
        assertTrue(AdManager.isAdAvailable());
        FrameLayout container = new FrameLayout(activity);
        AdManager.showNativeAd(activity, container, AdOptions.TEST_NATIVE_AD_UNIT, listener);
        idle();
        NativeAdView adView = (NativeAdView) container.getChildAt(0);
        assertEquals("Sponsored", ((TextView) adView.findViewById(R.id.nativeAdTitle)).getText().toString());
        assertTrue(adView.getNativeAd() != null);
        assertTrue(events.contains("ready"));
    }

    @Test
    public void aShownInterstitialIsNotShownAgain() {
        idle();
        String unit = AdOptions.TEST_INTERSTITIAL_AD_UNIT;
        AdManager.loadInterstitialAd(activity, unit, listener);
        idle();
        assertTrue(AdManager.isInterstitialLoaded(activity, unit));
        AdManager.showInterstitialAd(activity, unit);
        idle();
        assertEquals(List.of("ready", "closed"), events);
        assertFalse(AdManager.isInterstitialLoaded(activity, unit));
        AdManager.loadInterstitialAd(activity, unit, listener);
        idle();
        assertTrue(AdManager.isInterstitialLoaded(activity, unit));
    }

    @Test
    public void adFreeUsersGetNoAds() {
        idle();
        Context context = activity.getApplicationContext();
        assertFalse(AdManager.isAdFree(context));
        PreferenceStore.put(context, "REWQRD_NO_AD_TIME", System.currentTimeMillis() - 3600_000L);
        assertTrue(AdManager.isAdFree(context));
        PreferenceStore.put(context, "REWQRD_NO_AD_TIME", System.currentTimeMillis() - AdManager.AD_FREE_DURATION_MS - 1);
        assertFalse(AdManager.isAdFree(context));
        PreferenceStore.put(context, "IS_VIP", true);
        assertTrue(AdManager.isAdFree(context));

        FrameLayout container = new FrameLayout(activity);
        AdManager.showNativeAd(activity, container, AdOptions.TEST_NATIVE_AD_UNIT, listener);
        AdManager.showBannerInFrame(activity, container, 0, AdOptions.TEST_BANNER_AD_UNIT);
        idle();
        assertEquals(0, container.getChildCount());
        assertTrue(events.isEmpty());
    }
}
