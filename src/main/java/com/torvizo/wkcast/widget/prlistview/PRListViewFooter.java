package com.torvizo.wkcast.widget.prlistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvizo.wkcast.intl.R;

/**
 * The list's load-more footer: a hint to pull up, or a spinner while loading. Its bottom margin
 * stretches as the user pulls.
 */
public class PRListViewFooter extends LinearLayout {

    public static final int STATE_NORMAL = 0;
    public static final int STATE_LOADING = 2;

    private final View content;
    private final View progress;
    private final TextView hint;
    private final View grayLine;

    public PRListViewFooter(Context context) {
        super(context);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.prlistview_footer, this, true);
        content = findViewById(R.id.prlistview_footer_content);
        progress = findViewById(R.id.prlistview_footer_progress);
        hint = findViewById(R.id.prlistview_footer_hint);
        grayLine = findViewById(R.id.prlistview_footer_line);
    }

    public void setState(int state) {
        boolean loading = state == STATE_LOADING;
        progress.setVisibility(loading ? View.VISIBLE : View.GONE);
        hint.setText(loading ? R.string.prlistview_footer_loading : R.string.prlistview_footer_more);
    }

    public void setBottomMargin(int height) {
        if (height < 0) {
            return;
        }
        LayoutParams params = (LayoutParams) content.getLayoutParams();
        params.bottomMargin = height;
        content.setLayoutParams(params);
    }

    public int getBottomMargin() {
        return ((LayoutParams) content.getLayoutParams()).bottomMargin;
    }

    public void hide() {
        LayoutParams params = (LayoutParams) content.getLayoutParams();
        params.height = 0;
        content.setLayoutParams(params);
    }

    public void show() {
        LayoutParams params = (LayoutParams) content.getLayoutParams();
        params.height = LayoutParams.WRAP_CONTENT;
        content.setLayoutParams(params);
    }

    /**
     * The footer's background colour.
     */
    public void setBackground(int color) {
        content.setBackgroundColor(color);
    }

    public void setGrayLineStatus(boolean visible) {
        grayLine.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
