package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/** Part of the stand-in for the AdMob SDK (see MobileAds): a banner that is a plain view. */
public final class AdView extends FrameLayout {

    private AdSize adSize = AdSize.BANNER;
    private AdListener listener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    /**
     * The unit ID is ignored here, while the real view requests ads for it.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Nothing is fetched: this shows a gray "Ad" label whose height is adSize's height in dp.
     */
    public void loadAd(AdRequest request) {
        Placeholder.post(() -> {
            removeAllViews();
            TextView label = new TextView(getContext());
            label.setText("Ad");
            label.setTextColor(Color.DKGRAY);
            label.setGravity(Gravity.CENTER);
            setBackgroundColor(Color.LTGRAY);
            float density = getResources().getDisplayMetrics().density;
            int height = adSize.getHeight() > 0 ? (int) (adSize.getHeight() * density) : LayoutParams.WRAP_CONTENT;
            addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, height));
            if (listener != null) {
                listener.onAdLoaded();
                listener.onAdImpression();
            }
        });
    }
}
