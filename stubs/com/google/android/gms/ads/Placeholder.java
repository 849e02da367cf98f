package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/**
 * Part of the stand-in for the AdMob SDK (see MobileAds): what its full-screen ads share. Such an
 * ad opens and is closed at once when shown, with the reward first when there is one; a second
 * show fails, as a real full-screen ad is spent once shown.
 */
public abstract class Placeholder {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private FullScreenContentCallback callback;
    private boolean shown;

    /** Loads and shows report later on the main thread, as the real SDK's do. */
    public static void post(Runnable runnable) {
        MAIN.post(runnable);
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    protected void showOnce(final Runnable reward) {
        final boolean alreadyShown = shown;
        final FullScreenContentCallback current = callback;
        shown = true;
        // All of these callbacks fire in one main-thread pass, with dismissal right after the
        // reward, while a real ad waits for the user to close it.
        post(() -> {
            if (alreadyShown) {
                if (current != null) {
                    current.onAdFailedToShowFullScreenContent(new AdError(0, "The ad has already been shown."));
                }
                return;
            }
            if (current != null) {
                current.onAdShowedFullScreenContent();
                current.onAdImpression();
            }
            if (reward != null) {
                reward.run();
            }
            if (current != null) {
                current.onAdDismissedFullScreenContent();
            }
        });
    }
}
