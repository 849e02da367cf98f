package com.torvizo.wkcast.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;

/**
 * What a list shows when it has nothing: one centred hint.
 */
public class EmptyRelativeLayout extends RelativeLayout {

    private final TextView hintView;

    public EmptyRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        hintView = new TextView(context);
        hintView.setGravity(Gravity.CENTER);
        hintView.setTextColor(0xFF757575);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);
        addView(hintView, params);
    }

    public void setHintText(@StringRes int text) {
        hintView.setText(text);
    }
}
