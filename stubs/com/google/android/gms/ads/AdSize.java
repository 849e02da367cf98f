package com.google.android.gms.ads;

/* Part of the stand-in for the AdMob SDK (not served here; see MobileAds). */
public final class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize LARGE_BANNER = new AdSize(320, 100);
    public static final AdSize SMART_BANNER = new AdSize(-1, -2);
    public static final AdSize LEADERBOARD = new AdSize(728, 90);
    public static final AdSize FLUID = new AdSize(-3, -4);
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);
    public static final AdSize WIDE_SKYSCRAPER = new AdSize(160, 600);
    public static final AdSize FULL_BANNER = new AdSize(468, 60);

    private final int height;

    /**
     * The width is dropped here, while the real AdSize keeps it and returns it from getWidth.
     */
    public AdSize(int width, int height) {
        this.height = height;
    }

    public int getHeight() {
        return height;
    }
}
