/*
 * Draws expanding stroked rings around a centred child view, redrawing every frame while started,
 * as a pulsing ripple. init reads colour, ring count, duration, alpha and stroke width from XML
 * attributes into one shared Paint, and pre-allocates one RippleWave per ring. onMeasure derives
 * the inner radius from the first child and the ring band from the view size. onDraw combines
 * those sizes with the current time to grow and fade each ring. start, fadeOut and stop only
 * switch the drawing state and invalidate.
 */
package com.torvizo.wkcast.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.torvizo.wkcast.intl.R;

import java.util.ArrayList;
import java.util.List;

public class RippleView extends FrameLayout {

    public static final int STATE_STARTED = 0;
    public static final int STATE_FADING = 1;
    public static final int STATE_IDLE = 2;

    /**
     * Time in ms for one ring to grow from the inner radius to the outer edge.
     */
    private float duration = 1000;
    private int maxAlpha = 90;
    private Paint paint;
    private int rippleCount = 3;
    private float rippleInterval;
    private int state = STATE_IDLE;
    private List<RippleWave> ripples;
    private RippleMode mode = RippleMode.INCREASING;
    /**
     * Sentinel with startTime 0, used as the first candidate when searching for the most recently
     * started ring.
     */
    private final RippleWave idleRipple = new RippleWave(0, false);

    private int centerX;
    private int centerY;
    private int innerRadius;
    private int ringRadius;

    private void init(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RippleView, 0, 0);
        int rippleColor = 0;
        float ringWidth = 1.0f;
        try {
            rippleColor = ta.getColor(R.styleable.RippleView_rippleColor, rippleColor);
            rippleCount = ta.getInt(R.styleable.RippleView_rippleRingCount, rippleCount);
            duration = ta.getFloat(R.styleable.RippleView_rippleDuration, duration);
            // The attribute is read as a 0..1 fraction and scaled to a 0..255 paint alpha, so 0.5
            // gives 127.
            maxAlpha = (int) (ta.getFloat(R.styleable.RippleView_rippleAlpha, 1.0f) * 255);
            ringWidth = ta.getDimension(R.styleable.RippleView_rippleStrokeWidth, ringWidth);
        } finally {
            ta.recycle();
        }
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(rippleColor);
        paint.setAlpha(maxAlpha);
        paint.setStrokeWidth(ringWidth);
        initRipples();
        // 这个时候onDraw方法才会执行...
        setWillNotDraw(false);
    }

    private void initRipples() {
        // 预先生成RippleWave对象
        ripples = new ArrayList<>();
        for (int i = 0; i < rippleCount; i++) {
            ripples.add(new RippleWave(0, false));
        }
    }

    private int getRippleListSize() {
        int result = 0;
        for (RippleWave ripple : ripples) {
            if (ripple.active) {
                result++;
            }
        }
        return result;
    }

    public RippleView(Context context) {
        this(context, null);
    }

    public RippleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RippleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public void fadeOut() {
        state = STATE_FADING;
        invalidate();
    }

    public void start() {
        state = STATE_STARTED;
        // Spreads ring launches evenly over one duration: 1000 ms with 3 rings starts a new ring
        // every 333.3 ms.
        rippleInterval = duration / rippleCount;
        invalidate();
    }

    public void stop() {
        state = STATE_IDLE;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        switch (state) {
            case STATE_STARTED:
                long systemTime = System.currentTimeMillis();
                // 根据RippleMode决定某个RippleWave处于激活状态...
                if (mode == RippleMode.INCREASING) {
                    // With no ring active, the first ring starts at once. Otherwise the newest
                    // active ring is found, and the next idle ring starts only once rippleInterval
                    // has passed since it.
                    if (getRippleListSize() == 0) {
                        // 第一个RippleWave的启动...
                        ripples.get(0).setStartTime(systemTime).setActive(true);
                    } else {
                        // 第n个RippleWave非第一次启动, 通过启动时间间隔来启动
                        // 获得最后一个被激活的RippleWave
                        RippleWave lastRipple = idleRipple;
                        for (RippleWave rippleWave : ripples) {
                            if (rippleWave.active && lastRipple.startTime < rippleWave.startTime) {
                                lastRipple = rippleWave;
                            }
                        }
                        // A startTime of 0 means the search found only the sentinel, so no ring is
                        // launched from it.
                        if (lastRipple.startTime != 0 && systemTime - lastRipple.startTime > rippleInterval) {
                            for (RippleWave rippleWave : ripples) {
                                if (!rippleWave.active) {
                                    rippleWave.setStartTime(systemTime).setActive(true);
                                    break;
                                }
                            }
                        }
                    }
                    // Once every ring is running, launching stops until all have expired; the
                    // check after the drawing loop then switches the mode back to INCREASING.
                    if (getRippleListSize() == rippleCount) {
                        mode = RippleMode.DECREASING;
                    }
                }
                //逐个激活的RippleWave计算圆的大小
                for (RippleWave ripple : ripples) {
                    if (!ripple.active) {
                        continue;
                    }
                    // percent is the ring's elapsed share of duration. With duration 1000, a ring
                    // started 250 ms ago gives 0.25, so alpha is maxAlpha * 0.75 and the radius is
                    // innerRadius plus a quarter of ringRadius.
                    float percent = (systemTime - ripple.startTime) / duration;
                    if (percent > 0.0f) {
                        // 计算波纹
                        paint.setAlpha((int) (maxAlpha * (1.0f - percent)));
                        float radius = ringRadius * percent + innerRadius;
                        // A ring that reaches the outer edge is retired and not drawn, which frees
                        // its slot for the next launch.
                        if (radius >= ringRadius + innerRadius) {
                            ripple.setActive(false);
                        }
                        if (ripple.active) {
                            // 在canvas上画圆
                            canvas.drawCircle(centerX / 2, centerY / 2, radius, paint);
                        }
                    }
                }
                // Requests the next frame every time, so the animation keeps running until state
                // leaves STARTED.
                postInvalidate();
                if (getRippleListSize() == 0) {
                    mode = RippleMode.INCREASING;
                }
                break;

            case STATE_FADING:
                // Draws one static frame, placing ring i as though it were delayed by i intervals.
                // With 3 rings the transforms are 0, 2/3 and 1/3, and ring 0 is skipped because
                // its transform is 0. If start has never run, rippleInterval is 0, every transform
                // is 0 and nothing is drawn.
                for (int i = 0; i < rippleCount; i++) {
                    float delayInMillis = rippleInterval * i;
                    float iDuration = duration;
                    float transform = (iDuration - delayInMillis) % iDuration / iDuration;
                    if (transform > 0.0f) {
                        paint.setAlpha((int) (maxAlpha * (1.0f - transform)));
                        float radius = ringRadius * transform + innerRadius;
                        canvas.drawCircle(centerX / 2, centerY / 2, radius, paint);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // centerX and centerY hold the full measured width and height, and onDraw halves them to
        // find the midpoint.
        centerX = getMeasuredWidth();
        centerY = getMeasuredHeight();
        // 内部的子View决定内圈半径
        View innerView = getChildAt(0);
        int range = Math.min(centerX, centerY) / 2; // 半径
        innerRadius = 0;
        if (innerView != null) {
            // The inner radius is half the child's larger side, so the rings begin just outside
            // the child. ringRadius is what remains up to half the view's smaller side. For
            // example, a 300x200 view with an 80x60 child gives range 100, innerRadius 40 and
            // ringRadius 60.
            innerRadius = Math.max(innerView.getMeasuredHeight(), innerView.getMeasuredWidth()) / 2;
        }
        ringRadius = range - innerRadius;
    }

    public enum RippleMode {
        INCREASING,
        DECREASING
    }

    /**
     * Mutable per-ring timing record. The chained setters return the same ring, so the start time
     * and the active flag can be set in one expression.
     */
    public class RippleWave {
        public long startTime = 0;
        public boolean active;

        public RippleWave() {
        }

        public RippleWave setActive(boolean active) {
            this.active = active;
            return this;
        }

        public RippleWave setStartTime(long startTime) {
            this.startTime = startTime;
            return this;
        }

        public RippleWave(long startTime, boolean active) {
            this.startTime = startTime;
            this.active = active;
        }
    }
}
