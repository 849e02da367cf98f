/*
 * Builds a row of ImageView dots inside a caller-supplied LinearLayout and highlights one of them
 * by image level, as a page indicator. Callers either use the three-argument constructor, which
 * runs setup and then build at once, or chain setup, the size and drawable setters, and then
 * build. setCurrentIndex only has dots to mark after build has filled the container. Dot sizes are
 * given in dp and converted to pixels as each dot is made.
 */
package com.torvizo.wkcast.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torvizo.wkcast.intl.R;
import com.torvizo.wkcast.util.DisplayUtil;

public class DotIndicator {

    private Context context;
    private LinearLayout container;
    private int dotCount;

    private int dotWidth = 5;
    private int dotHeight = 5;
    private int dotDrawable;
    public static final int DOT_MARGIN = 4;


    public DotIndicator() {
    }

    /**
     * Clears the container first, so calling build again replaces the dots rather than adding
     * more. A single dot hides the row but keeps its space (INVISIBLE, not GONE), while zero dots
     * leave the row visible but empty.
     */
    public DotIndicator build() {
        container.removeAllViews();
        if (dotCount == 1) {
            container.setVisibility(View.INVISIBLE);
        } else {
            container.setVisibility(View.VISIBLE);
        }
        for (int i = 1; i <= dotCount; i++) {
            ImageView dotView = new ImageView(context);
            // A drawable id of 0 means none was set, so the default resource is used.
            int drawable = dotDrawable == 0 ? R.drawable.xml_add_point : dotDrawable;
            dotView.setImageResource(drawable);
            dotView.setImageLevel(0);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DisplayUtil.dpToPx(context,dotWidth)
            , DisplayUtil.dpToPx(context,dotHeight));
            params.setMargins(DisplayUtil.dpToPx(context, 4.0F), 0,DisplayUtil.dpToPx(context,4.0F), 0);
            dotView.setLayoutParams(params);
            container.addView(dotView);
        }
        return this;
    }

    public int getCount() {
        return container != null ? container.getChildCount() : 0;
    }

    public DotIndicator setup(Context context, LinearLayout container, int dotCount) {
        this.container = container;
        this.dotCount = dotCount;
        this.context = context;
        return this;
    }

    /**
     * Resets every dot to level 0 and then raises only the chosen one to level 1. A pos at or past
     * the dot count leaves all dots unchanged.
     */
    public DotIndicator setCurrentIndex(int pos) {
        if (container.getChildCount() > pos) {
            for (int i = 0; i < container.getChildCount(); i++) {
                ((ImageView) container.getChildAt(i)).setImageLevel(0);
            }
            ImageView targetView = (ImageView) container.getChildAt(pos);
            if (targetView != null) {
                targetView.setImageLevel(1);
            }
        }
        return this;
    }

    public DotIndicator setDotSize(int width, int height) {
        this.dotWidth = width;
        this.dotHeight = height;
        return this;
    }

    public DotIndicator setDotDrawable(int dotDrawable) {
        this.dotDrawable = dotDrawable;
        return this;
    }

    public DotIndicator setDotHeight(int dotHeight) {
        this.dotHeight = dotHeight;
        return this;
    }

    public DotIndicator setDotWidth(int dotWidth) {
        this.dotWidth = dotWidth;
        return this;
    }

    public DotIndicator(Context context, LinearLayout container, int dotCount) {
        setup(context, container, dotCount);
        build();
    }


}
