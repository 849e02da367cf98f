/*
 * Draws concentric expanding rings behind its children while rippling. startRipple records the
 * start time and ring spacing, and each onDraw draws ringCount circles staggered by duration /
 * ringCount, then schedules the next frame. onMeasure fixes the centre at the horizontal middle.
 * When the first child of a LinearLayout parent is a RippleStateRelativeLayout, the centre also
 * moves above this view's top.
 */
package com.torvizo.wkcast.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.torvizo.wkcast.intl.R;

public class RippleStateFrameLayout extends FrameLayout {
    private static final int BASE_RADIUS = 160;
    private long startTime;
    private boolean rippling;
    private int centerX, centerY;
    private int ringCount = 6, duration = 10000, maxRadius, ringInterval;
    private Paint ripplePaint;

    public RippleStateFrameLayout(Context context) {
        this(context, null);
    }

    public RippleStateFrameLayout(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public RippleStateFrameLayout(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        float strokeWidth;
        int alpha;
        int rippleColor;
        TypedArray a = context.obtainStyledAttributes(attributeSet, R.styleable.RippleStateFrameLayout, 0, 0);
        try {
            rippleColor = a.getColor(R.styleable.RippleStateFrameLayout_rippleColor, 0);
            this.ringCount = a.getInt(R.styleable.RippleStateFrameLayout_rippleRingCount, this.ringCount);
            this.duration = a.getInt(R.styleable.RippleStateFrameLayout_rippleDuration, this.duration);
            alpha = (int) (a.getFloat(R.styleable.RippleStateFrameLayout_rippleAlpha, 1.0F) * 255.0F);
            strokeWidth = a.getDimension(R.styleable.RippleStateFrameLayout_rippleStrokeWidth, 4.0F);
        } finally {
            a.recycle();
        }
        this.ripplePaint = new Paint();
        this.ripplePaint.setAntiAlias(true);
        this.ripplePaint.setStyle(Paint.Style.STROKE);
        this.ripplePaint.setColor(rippleColor);
        this.ripplePaint.setAlpha(alpha);
        this.ripplePaint.setStrokeWidth(strokeWidth);
        setWillNotDraw(false);
    }

    public void hideRipple() {
        // Moves the start into the future, so onDraw draws one frozen frame and stops reposting;
        // rippling stays set.
        this.startTime = Long.MAX_VALUE;
    }

    public void startRipple() {
        this.rippling = true;
        // ringCount must be non-zero. With the defaults, 10000 / 6 gives 1666 ms between rings.
        this.ringInterval = this.duration / this.ringCount;
        this.startTime = System.currentTimeMillis();
        invalidate();
    }

    public void stopRipple() {
        this.rippling = false;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.rippling) {
            boolean needAnimation = true;
            float time = System.currentTimeMillis() - this.startTime;
            // A start time in the future (see hideRipple) draws a static frame without animating
            if (time < 0.0F) {
                time = this.duration;
                needAnimation = false;
            }
            for (int i = 0; i < this.ringCount; i++) {
                // Java keeps the sign of %, so a ring whose turn has not come has negative
                // progress and is skipped. At 3000 ms ring 0 is at 0.3, ring 1 at 0.1334, and ring
                // 2, at -332 ms, is not drawn.
                float ringTime = time - this.ringInterval * i;
                float ringPercent = (ringTime % this.duration) / this.duration;
                if (ringPercent > 0.0F) {
                    // The radius grows from 160 px to 160 + 2 × maxRadius over one duration, then
                    // wraps back to 160.
                    canvas.drawCircle(this.centerX, this.centerY, 160.0F + this.maxRadius * 2 * ringPercent, this.ripplePaint);
                }
            }
            if (needAnimation) {
                postInvalidate();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        this.maxRadius = Math.max(getMeasuredWidth(), getMeasuredHeight());
        this.centerX = getMeasuredWidth() / 2;
        ViewParent parent = getParent();
        if (parent instanceof LinearLayout) {
            View titleView = ((LinearLayout) parent).getChildAt(0);
            if (titleView instanceof RippleStateRelativeLayout) {
                // The centre sits 1.2 title heights above this view's top, using the title's
                // height from its last layout. Without such a sibling, centerY keeps its previous
                // value, which is 0 at first.
                this.centerY = 0 - ((int) (titleView.getHeight() * 1.2d));
            }
        }
    }
}
