package com.torvizo.wkcast.widget.seekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.torvizo.wkcast.util.DisplayUtil;
import com.torvizo.wkcast.widget.seekbar.hint.SeekBarHintDelegate;

/**
 * A seek bar that, while pressed, writes its delegate's hint (such as the time it would seek to)
 * above the thumb.
 */
public class SeekBar extends AppCompatSeekBar {

    private final SeekBarHintDelegate hintDelegate = new SeekBarHintDelegate();
    private final Paint hintPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        hintPaint.setColor(0xFF212121);
        hintPaint.setTextAlign(Paint.Align.CENTER);
        hintPaint.setTextSize(DisplayUtil.dpToPx(context, 12));
    }

    public SeekBarHintDelegate getHintDelegate() {
        return hintDelegate;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        String hint = isPressed() ? hintDelegate.hintFor(this) : null;
        if (hint != null && getThumb() != null) {
            float x = getPaddingLeft() + getThumb().getBounds().exactCenterX() - getThumbOffset();
            canvas.drawText(hint, x, hintPaint.getTextSize(), hintPaint);
        }
    }
}
