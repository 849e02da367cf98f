package com.torvizo.wkcast.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.DrawableRes;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.torvizo.wkcast.util.DisplayUtil;

/**
 * A row of one image per page: the selected drawable for the current page, the normal one for
 * the others. Page changes are passed on to the listener set on it.
 */
public class DrawablePageIndicator extends LinearLayout implements ViewPagerIndicator {

    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private int currentItem;
    private int normalDrawable;
    private int selectedDrawable;

    public DrawablePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    @Override
    public void setViewPager(ViewPager view) {
        setViewPager(view, view.getCurrentItem());
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = view;
        viewPager.addOnPageChangeListener(this);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        currentItem = item;
        if (viewPager != null && viewPager.getCurrentItem() != item) {
            viewPager.setCurrentItem(item);
        }
        refresh();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    public void setNormalDrawable(@DrawableRes int drawable) {
        normalDrawable = drawable;
        refresh();
    }

    public void setSelectedDrawable(@DrawableRes int drawable) {
        selectedDrawable = drawable;
        refresh();
    }

    @Override
    public void refresh() {
        PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        if (getChildCount() != count) {
            removeAllViews();
            int margin = DisplayUtil.dpToPx(getContext(), 4);
            for (int i = 0; i < count; i++) {
                LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                params.setMargins(margin, 0, margin, 0);
                addView(new ImageView(getContext()), params);
            }
        }
        for (int i = 0; i < count; i++) {
            int drawable = i == currentItem ? selectedDrawable : normalDrawable;
            ImageView dot = (ImageView) getChildAt(i);
            if (drawable == 0) {
                dot.setImageDrawable(null);
            } else {
                dot.setImageResource(drawable);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        currentItem = position;
        refresh();
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
