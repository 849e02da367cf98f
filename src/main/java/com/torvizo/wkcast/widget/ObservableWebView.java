/*
 * Passes a WebView's scroll position to one registered callback. Each scroll change first runs the
 * base handling, then hands the new horizontal and vertical offsets to the callback if one is set.
 * Setting a callback replaces the previous one, and null turns reporting off.
 */
package com.torvizo.wkcast.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class ObservableWebView extends WebView {
    private ScrollChangedCallback scrollCallback;

    public ObservableWebView(Context context) {
        super(context);
    }

    public ObservableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ScrollChangedCallback getOnScrollChangedCallback() {
        return this.scrollCallback;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (this.scrollCallback != null) {
            this.scrollCallback.onScrolled(l, t);
        }
    }

    public void setOnScrollChangedCallback(ScrollChangedCallback scrollChangedCallback) {
        this.scrollCallback = scrollChangedCallback;
    }

    public interface ScrollChangedCallback {
        void onScrolled(int x, int y);
    }

}
