/*
 * Rounded image view whose height follows its width at a fixed aspect ratio whenever the parent
 * does not give an exact height. The ratio comes from the aspectWidth and aspectHeight attributes,
 * which default to 1280 by 720.
 */
package com.torvizo.wkcast.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.makeramen.roundedimageview.RoundedImageView;
import com.torvizo.wkcast.intl.R;

public class WkImageView extends RoundedImageView {

    private int aspectWidth;
    private int aspectHeight;

    public WkImageView(Context context) {
        this(context, null);
    }

    public WkImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthDefinedSize = MeasureSpec.getSize(widthMeasureSpec);
        // With the default 1280:720 ratio, a width of 1080 px gives 1080 * 720 / 1280 = 607 px.
        // Multiplying before dividing keeps precision, and the integer result is truncated.
        if (heightSpecMode != MeasureSpec.EXACTLY) {
            setMeasuredDimension(widthDefinedSize, widthDefinedSize * aspectHeight / aspectWidth);
        }
    }

    public WkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WkImageView,
                defStyle, defStyle);
        aspectWidth = a.getInteger(R.styleable.WkImageView_aspectWidth, 1280);
        aspectHeight = a.getInteger(R.styleable.WkImageView_aspectHeight, 720);
        a.recycle();
    }
}
