/*
 * A centred, clickable radio button used as a bottom tab. It can draw a red badge circle holding a
 * short text mark in its upper right area, drawn over the normal button. Its text color becomes a
 * normal/selected state list only when both colors are set.
 */
package com.torvizo.wkcast.maintab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatRadioButton;

import com.torvizo.wkcast.intl.R;
import com.torvizo.wkcast.util.DrawableUtil;

/**
 * Tab button that can draw a badge mark
 */

public class TabBallButton extends AppCompatRadioButton {

    /**
     * 0 or -1 mean no color set; updateTextColor then leaves the default text color.
     */
    private int selectedColor;
    private int normalColor;

    private Context context;

    private int iconSize;
    private int textAlpha;
    private int badgeOffset;
    private String tabMark;
    private Paint paint;

    public TabBallButton(Context context) {
        this(context, null);
    }

    /**
     * Does nothing unless both colors are set, so a half-configured button keeps its theme color.
     */
    public void updateTextColor() {
        if (this.normalColor == -1 || this.normalColor == 0) {
            return;
        }
        if (this.selectedColor == -1 || this.selectedColor == 0) {
            return;
        }
        setTextColor(DrawableUtil.createColorStateList(context, this.normalColor, this.selectedColor));
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        // Radius circleSize, centred at two thirds of the width and one fifth of the height: a
        // 90x60 button gives the centre (60, 12).
        if (!TextUtils.isEmpty(tabMark)) {
            float textSize = context.getResources().getDimension(R.dimen.launcher_tab_text_size);
            int circleSize = (int) context.getResources().getDimension(R.dimen.launcher_tab_circle_size);
            paint.setColor(context.getResources().getColor(R.color.video_details_tucao_count_red));
            canvas.drawCircle(getWidth() * 2 / 3, getHeight() / 5, circleSize, paint);
            paint.setColor(context.getResources().getColor(android.R.color.white));
            paint.setTextSize(textSize);
            paint.setTextAlign(Paint.Align.CENTER);
            // Centred text alignment and a baseline half a radius below the circle's centre put
            // the mark roughly in the middle of the badge.
            canvas.drawText(tabMark, getWidth() * 2 / 3, getHeight() / 5 + circleSize / 2, paint);
        }
    }

    /**
     * Null or empty hides the badge; invalidate makes onDraw run again with the new mark.
     */
    public void setTabMark(String tabMark) {
        this.tabMark = tabMark;
        invalidate();
    }

    public TabBallButton(Context context, AttributeSet attrs) {
        // Passes android.R.attr.textStyle as the default style attribute to the three-argument
        // constructor.
        this(context, attrs, android.R.attr.textStyle);
    }

    public TabBallButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setGravity(Gravity.CENTER);
        setClickable(true);
        setFocusable(true);
        this.context = context;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }
}
