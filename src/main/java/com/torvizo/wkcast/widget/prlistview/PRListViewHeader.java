package com.torvizo.wkcast.widget.prlistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.torvizo.wkcast.intl.R;

/**
 * The list's header: a box whose height the list sets, holding the header content.
 */
public class PRListViewHeader extends LinearLayout {

    private final View container;

    public PRListViewHeader(Context context) {
        super(context);
        container = LayoutInflater.from(context).inflate(R.layout.prlistview_header, this, false);
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    public void setVisiableHeight(int height) {
        ViewGroup.LayoutParams params = container.getLayoutParams();
        params.height = Math.max(height, 0);
        container.setLayoutParams(params);
    }
}
