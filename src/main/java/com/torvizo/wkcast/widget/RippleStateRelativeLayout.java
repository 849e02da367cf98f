/*
 * Changes the background colour with a 400 ms circular wipe. startRipple with a new colour either
 * grows a filled circle out to the farthest corner or fills everything outside a shrinking circle.
 * When time is up, the colour becomes the real background and the animation stops. The wipe centre
 * comes from a start child view, re-read on every layout and shifted down by startOffset, or from
 * setRippleCenter. A curved band along the bottom edge is painted in the fake transparent colour
 * after the ripple on every frame.
 */
package com.torvizo.wkcast.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.torvizo.wkcast.intl.R;

public class RippleStateRelativeLayout extends RelativeLayout {
    private static final int DURATION_MS = 400;
    /**
     * The band's sides rise one sixth of the height above the bottom, and a control offset of 0
     * pulls the curve's middle down toward the bottom edge.
     */
    private static final float TAPER_RATIO = 0.16666667F;
    private static final float CONTROL_OFFSET_RATIO = 0.0F;
    private int centerX, centerY, startOffset, rippleColor, rippleStartViewId;
    private long startTime;
    private boolean animating;
    private float maxRadius;
    private RippleDirection rippleDirection = RippleDirection.OUTTER;
    private View rippleStartView;
    private Paint ripplePaint, fakeTransparentPaint;
    private Path clipPath;

    public enum RippleDirection {
        OUTTER, INNER
    }

    public RippleStateRelativeLayout(Context context) {
        this(context, null);
    }

    public RippleStateRelativeLayout(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public RippleStateRelativeLayout(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        this.clipPath = new Path();
        this.fakeTransparentPaint = new Paint();
        this.fakeTransparentPaint.setAntiAlias(true);
        this.fakeTransparentPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        this.ripplePaint = new Paint();
        this.ripplePaint.setAntiAlias(true);
        this.ripplePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        TypedArray a = context.obtainStyledAttributes(attributeSet, R.styleable.RippleStateRelativeLayout, 0, 0);
        try {
            setFakeTransparentColor(a.getColor(R.styleable.RippleStateRelativeLayout_fakeTransparentColor, 0x00FFFFFF));
            this.rippleStartViewId = a.getResourceId(R.styleable.RippleStateRelativeLayout_rippleStartView, 0);
        } finally {
            a.recycle();
        }
        setWillNotDraw(false);
    }

    // Distance from the ripple center to the farthest corner
    private void computeMaxRadius() {
        int width = getWidth();
        int height = getHeight();
        int localWidth = Math.max(this.centerX, width - this.centerX);
        int localHeight = Math.max(this.centerY, height - this.centerY);
        // For example, a centre at (100, 40) in 400×200 gives sqrt(300² + 160²) = 340. startOffset
        // is not included.
        this.maxRadius = (float) Math.sqrt((localWidth * localWidth) + (localHeight * localHeight));
    }

    private void updateRippleCenter() {
        // The id from the rippleStartView attribute is resolved once, on the first layout that
        // finds it.
        if (this.rippleStartView == null && this.rippleStartViewId != 0) {
            this.rippleStartView = findViewById(this.rippleStartViewId);
        }
        if (this.rippleStartView != null) {
            int width = this.rippleStartView.getWidth();
            int height = this.rippleStartView.getHeight();
            // getLeft and getTop are relative to the view's parent, so they match this layout's
            // coordinates only for a direct child.
            this.centerX = this.rippleStartView.getLeft() + (width / 2);
            this.centerY = this.rippleStartView.getTop() + (height / 2);
            // For example, a height of 80 with top padding 8 gives (80 - 16) / 4 = 16 px below the
            // centre.
            this.startOffset = (height - (this.rippleStartView.getPaddingTop() * 2)) / 4;
            computeMaxRadius();
        }
    }

    public void startRipple(int color, RippleDirection direction) {
        this.rippleDirection = direction;
        // A call with the current colour only updates the direction and starts nothing.
        // rippleColor starts at 0, so starting with colour 0 also does nothing.
        if (color != this.rippleColor) {
            this.rippleColor = color;
            this.ripplePaint.setColor(this.rippleColor);
            this.startTime = System.currentTimeMillis();
            this.animating = true;
            invalidate();
        }
    }

    /**
     * When a start view is set, the next layout overwrites these values.
     */
    public void setRippleCenter(int x, int y) {
        this.centerX = x;
        this.centerY = y;
        computeMaxRadius();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.animating) {
            long time = System.currentTimeMillis() - this.startTime;
            // Time is clamped so the last frame is full size. The background then takes the
            // colour, and the next frame draws no ripple.
            if (time > 400) {
                setBackgroundColor(this.rippleColor);
                this.animating = false;
                time = 400;
            }
            if (this.rippleDirection == RippleDirection.OUTTER) {
                // At 200 ms the radius is maxRadius / 2.
                canvas.drawCircle(this.centerX, this.centerY + this.startOffset, (time * this.maxRadius) / 400.0F, this.ripplePaint);
            } else {
                // The new color floods in from the edges: it fills everything outside the
                // shrinking circle, which still shows the old background.
                Path circle = new Path();
                circle.addCircle(this.centerX, this.centerY + this.startOffset, this.maxRadius - ((time * this.maxRadius) / 400.0F), Path.Direction.CW);
                canvas.save();
                canvas.clipPath(circle, Region.Op.DIFFERENCE);
                canvas.drawPaint(this.ripplePaint);
                canvas.restore();
            }
            postInvalidate();
        }
        // The band is drawn after the ripple so it covers it; children are drawn later still, over
        // the band.
        canvas.drawPath(this.clipPath, this.fakeTransparentPaint);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        updateRippleCenter();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.clipPath.reset();
        float taperY = h - (TAPER_RATIO * h);
        this.clipPath.moveTo(0.0F, h + 1);
        this.clipPath.lineTo(0.0F, taperY);
        // For h = 120 the sides sit at y = 100 and the control point at y = 120, so the curve's
        // midpoint is 0.25×100 + 0.5×120 + 0.25×100 = 110. The band is therefore 20 px thick at
        // the edges and 10 px in the middle. Starting and ending at h + 1 extends the fill past
        // the bottom edge.
        this.clipPath.quadTo(w / 2, h - (CONTROL_OFFSET_RATIO * h), w, taperY);
        this.clipPath.lineTo(w, h + 1);
        this.clipPath.close();
        computeMaxRadius();
    }

    public void setFakeTransparentColor(int fakeColor) {
        this.fakeTransparentPaint.setColor(fakeColor);
    }

    public void setRippleStartView(View rippleView) {
        // A view that is not a direct child is ignored.
        if (rippleView.getParent() == this) {
            this.rippleStartView = rippleView;
            updateRippleCenter();
        }
    }
}
