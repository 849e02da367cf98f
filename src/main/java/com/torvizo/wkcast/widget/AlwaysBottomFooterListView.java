/*
 * A ListView whose footer stays at the bottom: a blank spacer view sits before the caller's footer
 * and is sized to fill the height the rows and footer leave. setFooter builds the footer list,
 * setChildHeightSpec gives the fixed row height, and setAdapter wraps plain adapters in a
 * HeaderViewListAdapter with those footers. The spacer is resized on each size change or whenever
 * adjustFooterHeight is called.
 */
package com.torvizo.wkcast.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;

public class AlwaysBottomFooterListView extends ListView {

    private ArrayList<FixedViewInfo> footerViews = new ArrayList<FixedViewInfo>();
    private FixedViewInfo footerInfo;

    public AlwaysBottomFooterListView(Context context) {
        this(context, null);
    }

    public AlwaysBottomFooterListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AlwaysBottomFooterListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        footerInfo = new FixedViewInfo();
        footerInfo.view = new View(context);
        footerInfo.data = null;
        footerInfo.isSelectable = false;
    }


    public void adjustFooterHeight() {
        ListAdapter adapter = getAdapter();
        if (adapter == null) return;
        // Real rows are the count minus the footer entries; with 100 px rows, a 150 px footer, 3
        // rows and 800 px of inner height, the spacer gets 800 - (150 + 300) = 350.
        int childCount = adapter.getCount() - footerViews.size();
        int offsetHeight = this.childHeightSpec;
        int totalHeight = this.footerHeight + childCount * offsetHeight;
        int newFooterHeight = getHeight() - getPaddingTop() - getPaddingBottom() - totalHeight;
        // Rows taller than the view would give a negative height, so it is clamped to 0.
        if (newFooterHeight < 0) {
            newFooterHeight = 0;
        }
        ViewGroup.LayoutParams params = footerInfo.view.getLayoutParams();
        // Resizing is skipped while the spacer has no layout params.
        if (params == null) return;
        params.height = newFooterHeight;
        footerInfo.view.setLayoutParams(params);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        adjustFooterHeight();
    }

    private int childHeightSpec;

    public void setChildHeightSpec(int childHeightSpec) {
        this.childHeightSpec = childHeightSpec;
    }

    private int footerHeight;

    public void setFooter(View view) {
        FixedViewInfo fixedViewInfo = new FixedViewInfo();
        fixedViewInfo.view = view;
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp != null) {
            // Without layout params footerHeight keeps its previous value.
            footerHeight = lp.height;
        }
        fixedViewInfo.data = null;
        fixedViewInfo.isSelectable = false;
        // The spacer always goes first so it sits between the rows and the caller's footer.
        footerViews.clear();
        footerViews.add(footerInfo);
        footerViews.add(fixedViewInfo);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // An already wrapped adapter is used as is, so it is not wrapped twice.
        if (adapter instanceof HeaderViewListAdapter) {
            super.setAdapter(adapter);
        } else {
            super.setAdapter(new HeaderViewListAdapter(null, footerViews, adapter));
        }

    }
}
