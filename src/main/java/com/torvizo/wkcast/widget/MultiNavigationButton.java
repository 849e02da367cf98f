/*
 * A D-pad style button. On touch-down it picks one of five zones: four directional triangles cut
 * by the diagonals, or the middle third as centre. It stores that zone in pressedFlag and redraws,
 * and onDraw paints the matching highlight icon, the centre icon, the arrows and the OK icon, all
 * scaled to the background's drawn size. A long click, once enabled through
 * setOnLongLongClickListener, starts repeatRunnable. That runnable reports the held zone to the
 * NavigationListener every 50 ms and reports a release once the base button is no longer pressed.
 * Clearing the pressed state resets pressedFlag, so the last held zone is kept separately in
 * lastPressedFlag.
 */
package com.torvizo.wkcast.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;

import com.torvizo.wkcast.intl.R;
import com.torvizo.wkcast.util.DisplayUtil;

public class MultiNavigationButton extends AppCompatButton implements View.OnLongClickListener {
    public static final int PRESSED_NONE = 0;
    public static final int PRESSED_TOP = 1;
    public static final int PRESSED_BOTTOM = 2;
    public static final int PRESSED_LEFT = 3;
    public static final int PRESSED_RIGHT = 4;
    public static final int PRESSED_CENTER = 5;
    public static final int REPEAT_INTERVAL_MS = 50;
    /**
     * Current zone, one of the PRESSED_ constants. It is set on ACTION_DOWN and cleared to
     * PRESSED_NONE when the finger leaves the bounds or the pressed state is cleared.
     */
    private int pressedFlag = PRESSED_NONE;
    private Drawable leftIcon, rightIcon, topIcon, bottomIcon, centerIcon, centerPressedIcon, okIcon;
    private Drawable leftArrow, rightArrow, topArrow, bottomArrow;
    private float sizeRatio = 0.375F;
    @DrawableRes
    private int okIconResId = -1;
    /**
     * These start at -1, as does okIconResId, so the first setter call with a real value always
     * applies. Later calls with the same value skip the redraw.
     */
    private int topBottomAlpha = -1, leftRightAlpha = -1;
    /**
     * Zone sent with the last held callback. It is kept because pressedFlag has already been reset
     * to PRESSED_NONE by the time the release is reported.
     */
    private int lastPressedFlag = PRESSED_NONE;
    private NavigationListener navigationListener;
    /**
     * Button bounds in parent coordinates, captured on ACTION_DOWN so ACTION_MOVE can tell when
     * the finger leaves.
     */
    private Rect touchBounds = new Rect();
    /**
     * Re-posts itself every REPEAT_INTERVAL_MS while the button stays pressed and a listener is
     * set. The first run after that reports the release with the last held zone and ends the
     * chain. With no listener the chain ends at once and nothing is reported.
     */
    public Runnable repeatRunnable = new Runnable() {
        @Override
        public void run() {
            if (isPressed() && navigationListener != null) {
                navigationListener.onNavigationHeld(pressedFlag);
                postDelayed(repeatRunnable, REPEAT_INTERVAL_MS);
                lastPressedFlag = pressedFlag;
            } else {
                if (navigationListener != null) {
                    navigationListener.onNavigationReleased(lastPressedFlag);
                }
            }
        }
    };

    public MultiNavigationButton(Context context) {
        this(context, null);
    }

    public MultiNavigationButton(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public MultiNavigationButton(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        Drawable backgroundDrawable;
        final TypedArray a = context.getTheme().obtainStyledAttributes(attributeSet, R.styleable.MultiNavigationButton, 0, 0);
        try {
            this.sizeRatio = a.getFloat(R.styleable.MultiNavigationButton_navRatio, 0.375F);
            // Screens denser than 3.0 get 0.06 added, so the default 0.375 becomes 0.435.
            if (DisplayUtil.getDensity(context) > 3.0F) {
                this.sizeRatio = (float) (this.sizeRatio + 0.06D);
            }
            this.leftIcon = a.getDrawable(R.styleable.MultiNavigationButton_navLeftIcon);
            this.rightIcon = a.getDrawable(R.styleable.MultiNavigationButton_navRightIcon);
            this.topIcon = a.getDrawable(R.styleable.MultiNavigationButton_navTopIcon);
            this.bottomIcon = a.getDrawable(R.styleable.MultiNavigationButton_navBottomIcon);
            this.centerIcon = a.getDrawable(R.styleable.MultiNavigationButton_navCenterIcon);
            this.centerPressedIcon = a.getDrawable(R.styleable.MultiNavigationButton_navCenterPressedIcon);
            backgroundDrawable = a.getDrawable(R.styleable.MultiNavigationButton_navBackground);
            this.okIcon = a.getDrawable(R.styleable.MultiNavigationButton_navOkIcon);
            this.leftArrow = a.getDrawable(R.styleable.MultiNavigationButton_navLeftArrow);
            this.rightArrow = a.getDrawable(R.styleable.MultiNavigationButton_navRightArrow);
            this.topArrow = a.getDrawable(R.styleable.MultiNavigationButton_navTopArrow);
            this.bottomArrow = a.getDrawable(R.styleable.MultiNavigationButton_navBottomArrow);
            // The navBackground drawable becomes the view background, which every
            // scaleToBackground call measures. Without it every icon is sized 0.
            setBackgroundDrawable(backgroundDrawable);
        } finally {
            a.recycle();
        }
    }

    // Scales a drawable dimension by the ratio of the background's drawn width to its intrinsic width
    private int scaleToBackground(int spec) {
        int i = 0;
        Drawable background = getBackground();
        if (background != null) {
            // For example, a background drawn 600 px wide with an intrinsic width of 300 turns a
            // 48 px icon into 96 px. Integer math truncates, and the background must report a
            // positive intrinsic width because 0 would divide by zero.
            i = (background.getBounds().width() * spec) / background.getIntrinsicWidth();
        }
        return i;
    }

    /**
     * Translates the canvas without saving it, so callers wrap the call in save/restore. Otherwise
     * all later drawing would stay shifted by the centring offset.
     */
    private void drawCenterIcon(Canvas canvas, int w, int h) {
        int bw;
        int bh;
        if (this.centerIcon != null) {
            bw = scaleToBackground(this.centerIcon.getIntrinsicWidth());
            bh = scaleToBackground(this.centerIcon.getIntrinsicHeight());
            canvas.translate((w - bw) / 2, (h - bh) / 2);
            this.centerIcon.setBounds(0, 0, bw, bh);
            this.centerIcon.draw(canvas);
        }
    }

    private void drawArrows(Canvas canvas, int h, int w) {
        int bw;
        int bh;
        // Inset of each arrow from its edge of the button.
        float padding = getResources().getDimension(R.dimen.multinavigation_btn_padding);
        canvas.save();
        if (this.leftArrow != null) {
            bh = scaleToBackground(this.leftArrow.getIntrinsicHeight());
            bw = scaleToBackground(this.leftArrow.getIntrinsicWidth());
            canvas.translate(padding, (h - bh) / 2);
            this.leftArrow.setBounds(0, 0, bw, bh);
            this.leftArrow.draw(canvas);
        }
        if (this.rightArrow != null) {
            bw = scaleToBackground(this.rightArrow.getIntrinsicWidth());
            bh = scaleToBackground(this.rightArrow.getIntrinsicHeight());
            // This translation adds to the left arrow's, so the right arrow lands at x = w -
            // padding - bw and reuses the left arrow's vertical centring offset. The placement
            // depends on the left arrow having been drawn first.
            canvas.translate(w - 2.0F * padding - bw, 0.0F);
            this.rightArrow.setBounds(0, 0, bw, bh);
            this.rightArrow.draw(canvas);
        }
        // Restoring between groups drops the cumulative translations, so each arrow pair and the
        // OK icon start again from the view origin.
        canvas.restore();
        canvas.save();
        if (this.topArrow != null) {
            bh = scaleToBackground(this.topArrow.getIntrinsicHeight());
            bw = scaleToBackground(this.topArrow.getIntrinsicWidth());
            canvas.translate((w - bw) / 2, padding);
            this.topArrow.setBounds(0, 0, bw, bh);
            this.topArrow.draw(canvas);
        }
        if (this.bottomArrow != null) {
            bh = scaleToBackground(this.bottomArrow.getIntrinsicHeight());
            bw = scaleToBackground(this.bottomArrow.getIntrinsicWidth());
            // This adds to the top arrow's shift, placing the bottom arrow at y = h - padding - bh
            // with the top arrow's horizontal centring offset.
            canvas.translate(0.0F, h - 2.0F * padding - bh);
            this.bottomArrow.setBounds(0, 0, bw, bh);
            this.bottomArrow.draw(canvas);
        }
        canvas.restore();
        canvas.save();
        // The OK icon is drawn last, centred over everything else.
        if (this.okIcon != null) {
            bh = scaleToBackground(this.okIcon.getIntrinsicHeight());
            bw = scaleToBackground(this.okIcon.getIntrinsicWidth());
            canvas.translate((w - bw) / 2, (h - bh) / 2);
            this.okIcon.setBounds(0, 0, bw, bh);
            this.okIcon.draw(canvas);
        }
        canvas.restore();
    }

    public int getPressedFlag() {
        return this.pressedFlag;
    }

    /**
     * Stores the zone only; callers must call invalidate to repaint. This int overload is separate
     * from View's boolean setPressed.
     */
    public void setPressed(int pressed) {
        this.pressedFlag = pressed;
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // A directional zone whose highlight icon is null draws nothing beyond the base button,
        // not even the arrows. The same holds for PRESSED_CENTER without centerPressedIcon.
        switch (this.pressedFlag) {
            case PRESSED_NONE:
                canvas.save();
                drawCenterIcon(canvas, width, height);
                canvas.restore();
                drawArrows(canvas, height, width);
                return;
            case PRESSED_TOP:
                if (this.topIcon != null) {
                    canvas.save();
                    int bw = scaleToBackground(this.topIcon.getIntrinsicWidth());
                    int bh = scaleToBackground(this.topIcon.getIntrinsicHeight());
                    canvas.translate((width - bw) / 2, 0.0F);
                    this.topIcon.setBounds(0, 0, bw, bh);
                    this.topIcon.draw(canvas);
                    // The center icon is placed from the view's corner, not from the edge icon's.
                    canvas.restore();
                    canvas.save();
                    drawCenterIcon(canvas, width, height);
                    canvas.restore();
                    drawArrows(canvas, height, width);
                    return;
                }
                return;
            case PRESSED_BOTTOM:
                if (this.bottomIcon != null) {
                    canvas.save();
                    int bw = scaleToBackground(this.bottomIcon.getIntrinsicWidth());
                    int bh = scaleToBackground(this.bottomIcon.getIntrinsicHeight());
                    canvas.translate((width - bw) / 2, height - bh);
                    this.bottomIcon.setBounds(0, 0, bw, bh);
                    this.bottomIcon.draw(canvas);
                    canvas.restore();
                    canvas.save();
                    drawCenterIcon(canvas, width, height);
                    canvas.restore();
                    drawArrows(canvas, height, width);
                    return;
                }
                return;
            case PRESSED_LEFT:
                if (this.leftIcon != null) {
                    canvas.save();
                    int bw = scaleToBackground(this.leftIcon.getIntrinsicWidth());
                    int bh = scaleToBackground(this.leftIcon.getIntrinsicHeight());
                    canvas.translate(0.0F, (height - bh) / 2);
                    this.leftIcon.setBounds(0, 0, bw, bh);
                    this.leftIcon.draw(canvas);
                    canvas.restore();
                    canvas.save();
                    drawCenterIcon(canvas, width, height);
                    canvas.restore();
                    drawArrows(canvas, height, width);
                    return;
                }
                return;
            case PRESSED_RIGHT:
                if (this.rightIcon != null) {
                    canvas.save();
                    int bw = scaleToBackground(this.rightIcon.getIntrinsicWidth());
                    int bh = scaleToBackground(this.rightIcon.getIntrinsicHeight());
                    canvas.translate(width - bw, (height - bh) / 2);
                    this.rightIcon.setBounds(0, 0, bw, bh);
                    this.rightIcon.draw(canvas);
                    canvas.restore();
                    canvas.save();
                    drawCenterIcon(canvas, width, height);
                    canvas.restore();
                    drawArrows(canvas, height, width);
                    return;
                }
                return;
            case PRESSED_CENTER:
                // The pressed centre icon replaces the normal centre icon instead of drawing over
                // it.
                if (this.centerPressedIcon != null) {
                    canvas.save();
                    int cbw = scaleToBackground(this.centerPressedIcon.getIntrinsicWidth());
                    int cbh = scaleToBackground(this.centerPressedIcon.getIntrinsicHeight());
                    canvas.translate((width - cbw) / 2, (height - cbh) / 2);
                    this.centerPressedIcon.setBounds(0, 0, cbw, cbh);
                    this.centerPressedIcon.draw(canvas);
                    canvas.restore();
                    drawArrows(canvas, height, width);
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Posting queues the first held report on the UI thread. Returning true consumes the long
        // click, so no normal click follows on release.
        post(this.repeatRunnable);
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int h = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        MeasureSpec.getSize(widthMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.touchBounds.set(getLeft(), getTop(), getRight(), getBottom());
                float x = event.getX();
                float y = event.getY();
                float w = getWidth();
                float h = getHeight();
                // A touch counts as centre only when it is strictly inside the middle third on
                // both axes. On a 300×300 button, (150,150) is centre, while (100,150) sits on the
                // boundary and goes to a direction.
                if (x <= w / 3.0F || x >= (w * 2.0F) / 3.0F || y <= h / 3.0F || y >= (h * 2.0F) / 3.0F) {
                    // Outside the central third: the two diagonals split the button into four directions
                    boolean bTopRight;
                    // Both tests are cross-multiplied to avoid division. The first is true above
                    // the top-left to bottom-right diagonal, the second above the bottom-left to
                    // top-right one. For example, 300×300 with a touch at (280,150) gives 45000 <
                    // 84000 true and 45000 < 6000 false, so PRESSED_RIGHT.
                    boolean bLeftTop = y * w < h * x;
                    if (y * w < h * (w - x)) {
                        bTopRight = true;
                    } else {
                        bTopRight = false;
                    }
                    // Above both diagonals is top and below both is bottom. Above only the first
                    // is right, and above only the second is left.
                    if (bLeftTop && bTopRight) {
                        setPressed(PRESSED_TOP);
                    } else if (bLeftTop || bTopRight) {
                        if (!bLeftTop) {
                            setPressed(PRESSED_LEFT);
                        } else {
                            setPressed(PRESSED_RIGHT);
                        }
                    } else {
                        setPressed(PRESSED_BOTTOM);
                    }
                } else {
                    setPressed(PRESSED_CENTER);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                // Event coordinates are local, so adding the view's left and top converts them to
                // parent coordinates to compare with touchBounds. Leaving only clears the
                // highlight; the base view still tracks the press.
                if (!this.touchBounds.contains(getLeft() + ((int) event.getX()), getTop() + ((int) event.getY()))) {
                    setPressed(PRESSED_NONE);
                }
                invalidate();
                break;
        }
        // The base button then runs its own press, click and long-click handling, which is what
        // calls the boolean setPressed below.
        return super.onTouchEvent(event);
    }

    @Override
    public void setPressed(boolean pressed) {
        // Clearing the pressed state resets the zone and repaints. Setting it keeps the zone
        // already chosen in onTouchEvent.
        if (!pressed) {
            this.pressedFlag = PRESSED_NONE;
            invalidate();
        }
        super.setPressed(pressed);
    }

    /**
     * Stores the listener and makes this view its own long-click listener. Until this is called,
     * long presses start no repeats.
     */
    public void setOnLongLongClickListener(NavigationListener listener) {
        this.navigationListener = listener;
        setOnLongClickListener(this);
    }

    public void setTopAndBottomIconAlpha(int alpha) {
        if (this.topBottomAlpha != alpha) {
            // Both arrows must be non-null here. Alpha follows Drawable.setAlpha, from 0 to 255.
            this.topArrow.setAlpha(alpha);
            this.bottomArrow.setAlpha(alpha);
            invalidate();
            this.topBottomAlpha = alpha;
        }
    }

    public void setLeftAndRightIconAlpha(int alpha) {
        if (this.leftRightAlpha != alpha) {
            this.rightArrow.setAlpha(alpha);
            this.leftArrow.setAlpha(alpha);
            invalidate();
            this.leftRightAlpha = alpha;
        }
    }

    public void setOKIcon(@DrawableRes int resId) {
        if (this.okIconResId != resId) {
            // The drawable is loaded only when the resource id changes.
            this.okIcon = getResources().getDrawable(resId);
            invalidate();
            this.okIconResId = resId;
        }
    }

    public interface NavigationListener {
        void onNavigationReleased(int i);

        void onNavigationHeld(int i);
    }

}
