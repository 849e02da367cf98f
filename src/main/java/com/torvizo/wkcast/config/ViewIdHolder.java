package com.torvizo.wkcast.config;

import com.torvizo.wkcast.intl.R;

/**
 * The attribute arrays the app's views read, as declared in res/values/attrs.xml.
 */
public final class ViewIdHolder {

    public static final class Styleables {
        public static final int[] MultiNavigationButton = R.styleable.MultiNavigationButton;
        public static final int[] RippleStateFrameLayout = R.styleable.RippleStateFrameLayout;
        public static final int[] RippleStateRelativeLayout = R.styleable.RippleStateRelativeLayout;
        public static final int[] RippleView = R.styleable.RippleView;
        public static final int[] TabListView = R.styleable.TabListView;
        public static final int[] WkImageView = R.styleable.WkImageView;
        public static final int[] WkRelativeLayout = R.styleable.WkRelativeLayout;
    }
}
