package ads.core;

/**
 * Ad event callbacks; every method does nothing unless overridden.
 */
public abstract class AdListener2 {

    public void onAdClicked() {
    }

    /**
     * Receives only a numeric code; text arrives separately through onAdMessage.
     */
    public void onAdFailed(int code) {
    }

    public void onAdLoaded() {
    }

    public void onAdReward() {
    }

    public void onAdMessage(String message) {
    }

    public void onAdClosed() {
    }

    public void onAdOpened() {
    }
}
