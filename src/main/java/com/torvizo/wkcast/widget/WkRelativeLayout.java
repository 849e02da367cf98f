/*
 * RelativeLayout that derives its height from its width at a fixed ratio unless the parent gives
 * an exact height. The aspectWidth and aspectHeight attributes set the ratio, which is 1280 by 720
 * by default.
 */
package com.torvizo.wkcast.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.torvizo.wkcast.intl.R;

public class WkRelativeLayout extends RelativeLayout {

    private int aspectWidth;
    private int aspectHeight;

    public WkRelativeLayout(Context context) {
        this(context, null);
    }

    public WkRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthDefinedSize = MeasureSpec.getSize(widthMeasureSpec);
        // Only the layout's own measured size is replaced; children keep the sizes from the super
        // pass. For example, a width of 720 gives 720 * 720 / 1280 = 405.
        if (heightSpecMode != MeasureSpec.EXACTLY) {
            setMeasuredDimension(widthDefinedSize, widthDefinedSize * aspectHeight / aspectWidth);
        }
    }

    public WkRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WkRelativeLayout,
                defStyle, defStyle);
        aspectWidth = a.getInteger(R.styleable.WkRelativeLayout_aspectWidth, 1280);
        aspectHeight = a.getInteger(R.styleable.WkRelativeLayout_aspectHeight, 720);
        a.recycle();
    }
}
