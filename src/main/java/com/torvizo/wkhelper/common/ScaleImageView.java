/*
 * Shows an image the user can drag with one finger and pinch-zoom with two. setFrame fits the
 * image to the view and sets the zoom limits. onTouchEvent turns gestures into scaleAndTranslate
 * calls, which check the limits and then let translateWithinBounds clamp and center the image. All
 * geometry lives in one Matrix that the getters read back, and accumulateGesture batches each
 * change for the ScaleChangeListener.
 */
package com.torvizo.wkhelper.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;

@SuppressLint("AppCompatCustomView")
public class ScaleImageView extends ImageView {
    public static String ZOOM_KEY = "zoom";
    public static String X_PERCENT_KEY = "xpercent";
    public static String Y_PERCENT_KEY = "ypercent";

    /**
     * Holds the whole image transform. init replaces it and setFrame resets it, so earlier pans
     * and zooms are dropped on a new image or layout.
     */
    private Matrix matrix;
    private float minScale;
    private float maxScale;
    private Context context;


    public ScaleImageView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public ScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    /**
     * 图片滑动、缩放的Listener
     */
    public interface ScaleChangeListener {
        /**
         * 滑动缩放回调方法，是回调的信息为移动量，xtranslate是x方向移动量相对视图宽度的比例,y坐标含义同x，zoom是当前的缩放率。
         */
        void onChanged(double xtranslate, double ytranslate, double zoom);
    }

    private ScaleChangeListener listener;

    public void setOnChangeListener(ScaleChangeListener listener) {
        this.listener = listener;
    }


    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // Re-reads the new image's intrinsic size, which setFrame uses to fit it; the layout pass
        // runs setFrame even when the size is unchanged.
        init();
        requestLayout();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        init();
        requestLayout();
    }

    private float fitScale;

    private int viewWidth;
    private int viewHeight;
    private int imageWidth;
    private int imageHeight;

    private int lastTouchX;
    private int lastTouchY;
    private float pinchDistance;
    private boolean isPinching;
    private Handler handler;
    /**
     * Square of the platform touch slop, compared against a squared distance so no square root is
     * needed; a slop of 8 px gives 64.
     */
    private int touchSlopSquared;

    private final int updateIntervalMs = 200;
    private float pendingScale = 1f;
    private float pendingTranslateX = 0f;
    private float pendingTranslateY = 0f;
    private long lastUpdateTime = 0;

    /**
     * Multiplies scale factors and adds offset fractions into pending totals. It reports and
     * resets them only when more than updateIntervalMs has passed since the last report. For
     * example, three moves of 0.01 within 200 ms reach the listener together as 0.03 on the first
     * call after the window.
     */
    private void accumulateGesture(double dx, double dy, float dscale) {
        long currentTime = System.currentTimeMillis();
        pendingScale *= dscale;
        pendingTranslateX += dx;
        pendingTranslateY += dy;

        if (currentTime - lastUpdateTime > updateIntervalMs) {
            if (listener != null) {
                listener.onChanged(pendingTranslateX, pendingTranslateY, pendingScale);
            }
            pendingTranslateX = 0f;
            pendingTranslateY = 0f;
            pendingScale = 1f;
            lastUpdateTime = currentTime;
        }
    }

    /**
     * Pinch distances are divided by this, so zoom speed follows view size; a 300 by 400 view
     * gives 500.
     */
    private float getViewDiagonal() {
        return (float) Math.sqrt(viewWidth * viewWidth + viewHeight * viewHeight);
    }

    private float distance(float x0, float x1, float y0, float y1) {
        float x = x0 - x1;
        float y = y0 - y1;
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Runs from the constructors and after setImageBitmap and setImageResource. It creates a fresh
     * matrix and Handler and clears pinching. The image size is read only when a drawable is set;
     * otherwise the previous size stays.
     */
    private void init() {
        setScaleType(ScaleType.MATRIX);
        matrix = new Matrix();
        Drawable drawable = getDrawable();
        if (null != drawable) {
            imageWidth = drawable.getIntrinsicWidth();
            imageHeight = drawable.getIntrinsicHeight();
        }
        handler = new Handler();

        if (getParent() != null) {
            //这个view不会想parent请求拦截touch事件
            getParent().requestDisallowInterceptTouchEvent(false);
        }
        isPinching = false;

        if (context != null) {
            final ViewConfiguration vc = ViewConfiguration.get(context);
            final int scaledTouchSlop = vc.getScaledTouchSlop();
            touchSlopSquared = scaledTouchSlop * scaledTouchSlop;
        }
    }

    /**
     * Maps the drawable's intrinsic bounds through the matrix to find where the image lies on
     * screen; without a drawable the result is an empty rect.
     */
    private RectF getMatrixRectF() {
        Matrix matrix = this.matrix;
        RectF rect = new RectF();
        Drawable d = getDrawable();
        if (null != d) {
            rect.set(0, 0, d.getIntrinsicWidth(),
                    d.getIntrinsicHeight());
            matrix.mapRect(rect);
        }
        return rect;
    }

    /**
     * 图片缩放的动画效果。
     */
    public void animateZoom(final double xPercent, final double yPercent,
                            final double ratio, final int steps) {
        // Spreads the zoom over steps posts within one update interval. Each post applies the
        // steps-th root of ratio and 1/steps of the offset, so together they reach the full ratio.
        // Ratio 2 in 4 steps scales by about 1.19 each time, at 0, 50, 100 and 150 ms. With 0
        // steps nothing is posted.
        final double xtranslate = viewWidth * xPercent;//将百分比值转换为相对原始大小的值
        final double ytranslate = viewHeight * yPercent;//将百分比值转换为相对原始大小的值
        final double stepExponent = 1.0 / steps;
        for (int i = 0; i < steps; i++) {
            handler.postDelayed(new Runnable() {
                public void run() {
                    scaleAndTranslate((float) Math.pow(ratio, stepExponent),
                            xtranslate / steps,
                            ytranslate / steps);
                }
            }, (updateIntervalMs / steps) * i);
        }
    }

    /**
     * 图片滚动。
     */
    public void translateWithinBounds(double xAmount, double yAmount) {
        // Applies the move, then keeps the edges covered: translateX stays between view width
        // minus scaled width and 0. An 800 px image in a 400 px view therefore moves between -400
        // and 0.
        matrix.postTranslate((float) xAmount, (float) yAmount);
        //这里获取的是放大缩小后的图片的大小。
        int currentImageWidth = (int) (imageWidth * getScale());
        int currentImageHeight = (int) (imageHeight * getScale());
        if (getTranslateX() < -(currentImageWidth - viewWidth)) {
            matrix.postTranslate(
                    -(getTranslateX() + currentImageWidth - viewWidth), 0);
        }
        if (getTranslateX() > 0) {
            matrix.postTranslate(-getTranslateX(), 0);
        }
        if (getTranslateY() < -(currentImageHeight - viewHeight)) {
            matrix.postTranslate(0,
                    -(getTranslateY() + currentImageHeight - viewHeight));
        }
        if (getTranslateY() > 0) {
            matrix.postTranslate(0, -getTranslateY());
        }
        // A narrower image is centered instead. Clamping has left translateX at 0, and this adds
        // half the gap, so a 300 px image in a 400 px view sits at 50.
        if (currentImageWidth < viewWidth) {
            matrix.postTranslate((viewWidth - currentImageWidth) / 2, 0);
        }
        if (currentImageHeight < viewHeight) {
            matrix.postTranslate(0, (viewHeight - currentImageHeight) / 2);
        }
        setImageMatrix(matrix);
    }

    private final float[] matrixValues = new float[9];

    protected float getMatrixValue(Matrix matrix, int which) {
        matrix.getValues(matrixValues);
        return matrixValues[which];
    }

    /**
     * Reads only the x scale; every postScale here scales both axes equally.
     */
    protected float getScale() {
        return getMatrixValue(this.matrix, Matrix.MSCALE_X);
    }

    public float getTranslateX() {
        return getMatrixValue(this.matrix, Matrix.MTRANS_X);
    }

    protected float getTranslateY() {
        return getMatrixValue(this.matrix, Matrix.MTRANS_Y);
    }

    /**
     * 根据放大倍数以及xy坐标的偏移量对图片进行缩放和移动。
     */
    public void scaleAndTranslate(float scale, double translateX,
                                  double translateY) {
        // Pixel offsets become fractions of the view for the listener; 40 px of a 400 px view is
        // 0.1. They are accumulated before the limit checks, so requests turned away below still
        // count in the reported totals.
        double xPercent = translateX / viewWidth;//滑动值相对于视图本身的大小的百分比。
        double yPercent = translateY / viewHeight;

        accumulateGesture(xPercent, yPercent, scale);

        //缩放后小于最小缩放比例，则不缩放。
        if (this.getScale() * scale < minScale)
            return;
        //放大时超过最大缩放比例，则不缩放。
        if (scale >= 1f) {
            if (this.getScale() * scale > maxScale) {
                return;
            }
        }
        // Scales about the origin, then shifts back by half the growth so the view center stays
        // put; a 400 px view at scale 1.5 shifts left 100 px.
        matrix.postScale(scale, scale);
        matrix.postTranslate(-(viewWidth * scale - viewWidth) / 2f,
                -(viewHeight * scale - viewHeight) / 2f);
        setImageMatrix(matrix);
        translateWithinBounds(translateX, translateY);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    //按下时多点触控的中心焦点，用于判断是否为点击。
    float focusX;
    float focusY;
    /**
     * Set on press unless pinching, and cleared when the focus drifts past the touch slop. A true
     * value on release calls performClick.
     */
    boolean isClick;

    /**
     * 处理多点触控，实现两点触控缩放，拖动滚动条移动图片。
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event == null)
            return false;
        int action = event.getAction();
        int pointerCount = event.getPointerCount();
        // On ACTION_POINTER_UP the lifting finger is still in the event, so it is left out and the
        // divisor drops by one. Fingers at x 100 and 300, with the second lifting, give a focus of
        // 100.
        int pointerUpIndex = ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP) ? event
                .getActionIndex() : -1;
        float sumX = 0;
        float sumY = 0;
        for (int index = 0; index < pointerCount; ++index) {
            if (pointerUpIndex == index)
                continue;
            sumX += event.getX(index);
            sumY += event.getY(index);
        }
        int div = (pointerUpIndex == -1 ? pointerCount : pointerCount - 1);
        float focusX = sumX / div; //获取多点触控的中心焦点x坐标
        float focusY = sumY / div; //获取多点触控的中心焦点y坐标

        RectF matrixRectF = getMatrixRectF();

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:

                if (matrixRectF.width() > getWidth() ||
                        matrixRectF.height() > getHeight()) { //在图片大小已经超出了本省的情况下，使parent不拦截本视图的touch事件。
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (event.getPointerCount() >= 2) {
                    //多点触控响应事件,处理缩放问题。
                    pinchDistance = distance(event.getX(0), event.getX(1),
                            event.getY(0), event.getY(1));
                    isPinching = true;
                } else {
                    lastTouchX = (int) event.getX();
                    lastTouchY = (int) event.getY();
                }

                // Saves the press-time focus in the fields, which the locals of the same name
                // shadow; ACTION_MOVE compares the two.
                this.focusX = focusX;
                this.focusY = focusY;
                // A second finger makes the gesture a pinch, which is no click.
                isClick = !isPinching;
                // 按下后继续按移动事件处理一次

            case MotionEvent.ACTION_MOVE:

                if (matrixRectF.width() > getWidth() ||
                        matrixRectF.height() > getHeight()) { //在图片大小已经超出了本省的情况下，使parent不拦截本视图的touch事件。
                    getParent().requestDisallowInterceptTouchEvent(true);
                }

                if (event.getPointerCount() >= 2 && isPinching) { //多点触控事件优先执行
                    float newDist = distance(event.getX(0), event.getX(1),
                            event.getY(0), event.getY(1)); //获取多点触控的间距，以此来决定缩放大小。
                    // Growth relative to the diagonal is squared into the scale: spreading 50 px
                    // in a 500 px diagonal gives 1.1 squared, or 1.21. The baseline then moves, so
                    // each event applies only its own change.
                    float pinchAmount = (newDist - pinchDistance)
                            / getViewDiagonal();//比率
                    pinchDistance = newDist;
                    float pinchScale = 1 + pinchAmount;
                    scaleAndTranslate(pinchScale * pinchScale, 0, 0);
                } else if (!isPinching) {
                    int xAmount = (int) event.getX() - lastTouchX;
                    int yAmount = (int) event.getY() - lastTouchY;
                    lastTouchX = (int) event.getX();
                    lastTouchY = (int) event.getY();
                    scaleAndTranslate(1.0f, xAmount, yAmount);

                    //当拖动到左边缘且为向右拖动时，不拦截touch事件，使parent可以拦截。
                    if (getMatrixRectF().left == 0 && xAmount > 0) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                    //当拖动到右边时，不拦截touch事件，使parent可以拦截。并且为向左拖动时。
                    if ((int) getMatrixRectF().right == getWidth()
                            && xAmount < 0) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }

                }
                // Squared pixel shift of the focus since the press; with a slop of 8, a shift of 6
                // by 6 (72) ends the click.
                final int deltaX = (int) (focusX - this.focusX);
                final int deltaY = (int) (focusY - this.focusY);
                int distance = (deltaX * deltaX) + (deltaY * deltaY);
                if (distance > touchSlopSquared) {
                    isClick = false;
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:


                // Zero-change call that flushes pending totals if the interval has passed.
                accumulateGesture(0, 0, 1f);
                // On ACTION_POINTER_UP the count still includes the lifting finger. Going from two
                // fingers to one therefore keeps isPinching until the last lift, and the remaining
                // finger does not drag.
                if (event.getPointerCount() <= 1)
                    isPinching = false;
                if (isClick) {
                    performClick();
                }
                break;
            default:
                break;
        }
        return true;
    }


    /**
     * Runs on each layout, before the superclass stores the frame, and rebuilds the matrix to fit
     * the image. It tries a width fit first and switches to a height fit if the image would be too
     * tall. A 1000 by 500 image in a 400 by 400 view fits the width at 0.4. A 500 by 1000 image
     * would be 800 tall, so it uses the height scale 0.4.
     */
    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        viewWidth = r - l;
        viewHeight = b - t;
        matrix.reset();

        float widthScale = viewWidth / ((float) imageWidth);
        fitScale = widthScale;
        int xTranslation = 0;
        int yTranslation = 0;
        if (imageHeight * widthScale > viewHeight) {
            float heightScale = viewHeight / ((float) imageHeight);
            fitScale = heightScale;
            matrix.postScale(heightScale, heightScale);
            xTranslation = (r - viewWidth) / 2;
        } else {
            matrix.postScale(widthScale, widthScale);
            yTranslation = (b - viewHeight) / 2;
        }
        matrix.postTranslate(xTranslation, yTranslation);
        // Zoom stays between the fit scale and four times it.
        minScale = fitScale;
        maxScale = minScale * 4f;
        setImageMatrix(matrix);
        // A no-op scale that runs the clamp and centering for the new size.
        scaleAndTranslate(1f, 0, 0);
        return super.setFrame(l, t, r, b);
    }

}
