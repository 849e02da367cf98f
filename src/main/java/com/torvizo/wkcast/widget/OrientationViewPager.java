/*
 * Extends ViewPager to report two things to an OrientationChangeListener: each selected page, and
 * the direction of a user drag once the pager starts settling. Both constructors install the
 * class's own page-change listener. That listener compares the pixel offset between scroll
 * callbacks while dragging and hands over the last direction when the settling state begins.
 */
package com.torvizo.wkcast.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class OrientationViewPager extends ViewPager {
    public static final int DIRECTION_BACKWARD = 1;
    public static final int DIRECTION_FORWARD = 2;
    public static final int DIRECTION_NONE = 0;
    private boolean scrolling = false;
    /**
     * lastPosition holds the previous positionOffsetPixels, not a page index.
     */
    private int scrollDirection, lastPosition = -1;
    private OrientationChangeListener changeViewCallback = null;
    public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        // Direction is derived from how the pixel offset changes while the user drags
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (OrientationViewPager.this.scrolling) {
                // A shrinking offset gives DIRECTION_BACKWARD and a growing one gives
                // DIRECTION_FORWARD, so 120 followed by 90 gives 1. The offset is recorded even
                // when not dragging, so the first drag frame compares against the latest value.
                if (OrientationViewPager.this.lastPosition > positionOffsetPixels) {
                    OrientationViewPager.this.scrollDirection = 1;
                } else if (OrientationViewPager.this.lastPosition < positionOffsetPixels) {
                    OrientationViewPager.this.scrollDirection = 2;
                } else if (OrientationViewPager.this.lastPosition == positionOffsetPixels) {
                    OrientationViewPager.this.scrollDirection = 0;
                }
            }
            OrientationViewPager.this.lastPosition = positionOffsetPixels;
        }

        @Override
        public void onPageSelected(int position) {
            if (OrientationViewPager.this.changeViewCallback != null) {
                OrientationViewPager.this.changeViewCallback.onPositionSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // State 1 is ViewPager's dragging state and 2 its settling state. Settling reports the
            // direction from the most recent drag, which is reset to DIRECTION_NONE after each
            // report.
            if (state == 1) {
                OrientationViewPager.this.scrolling = true;
            } else {
                OrientationViewPager.this.scrolling = false;
            }
            if (state == 2) {
                if (OrientationViewPager.this.changeViewCallback != null) {
                    OrientationViewPager.this.changeViewCallback.onDirectionSettled(OrientationViewPager.this.scrollDirection);
                }
                OrientationViewPager.this.scrollDirection = 0;
            }
        }
    };

    private void initPageListener() {
        // setOnPageChangeListener holds a single listener, so another call to it elsewhere would
        // replace this one and stop both callbacks.
        setOnPageChangeListener(this.pageChangeListener);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            // An IllegalArgumentException from the base interception is logged and treated as not
            // intercepting, which leaves the event to the children.
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            Log.e("gemini", "IllegalArgumentException");
            e.printStackTrace();
            return false;
        }
    }

    public void setChangeViewCallback(OrientationChangeListener listener) {
        this.changeViewCallback = listener;
    }

    public OrientationViewPager(Context context) {
        this(context, null);
    }

    public OrientationViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPageListener();
    }

    public interface OrientationChangeListener {
        void onPositionSelected(int i);

        void onDirectionSettled(int i);
    }

}
