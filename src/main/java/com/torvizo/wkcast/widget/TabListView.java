/*
 * Extends ListView with an elastic pull-up footer that triggers load-more, plus an optional
 * parallax header whose height tracks an external layout view. The list registers itself as its
 * own scroll listener and forwards events to the listener a caller sets, so both receive the
 * callbacks. Touch moves at the end of the list stretch the footer's bottom margin. On release the
 * list either starts a load or animates the margin back with a Scroller driven from computeScroll.
 * When a parallaxHeight attribute is set, each scroll translates the header layout and reports a
 * 0..1 fade progress.
 */
package com.torvizo.wkcast.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;

import com.torvizo.wkcast.intl.R;
import com.torvizo.wkcast.widget.prlistview.PRListViewFooter;
import com.torvizo.wkcast.widget.prlistview.PRListViewHeader;

public class TabListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * -1 marks that no touch position is remembered; onTouchEvent reseeds it from the next event.
     */
    private float touchY = -1;

    private LoadListener loadListener;
    private PRListViewFooter footer;
    private boolean loading;
    private boolean loadEnabled;
    private boolean bottomElastic = true;
    private boolean footerAdded = false;

    /**
     * Total item count from the last onScroll, header and footer rows included; it is compared
     * with the last visible position to detect the end of the list.
     */
    private int lastItemCount;

    /**
     * Finger movement is divided by this value, so a 36 px drag stretches the footer by 20 px.
     */
    private static final float PULL_DAMPING = 1.8f;
    /**
     * Footer bottom margin, in px, that a release must exceed to start a load.
     */
    private static final int LOAD_THRESHOLD = 50;

    private static final int SCROLL_DURATION = 400; // scroll back duration
    private static final int STATE_PULL = 0; // pull state
    private static final int STATE_AUTO_SCROLL = 1; // auto scroll state
    private int scrollMode;
    private Scroller scroller;
    private OnScrollListener scrollListener;

    private PRListViewHeader header;
    private View headerLayoutView;
    private View fadeView;
    private int headerHeight;

    private int parallaxOffset = 0;
    /**
     * -1 means the attribute is absent, and parallax stays off.
     */
    private float parallaxHeight = -1;

    private ScrollProgressListener progressListener;

    private boolean parallaxEnabled = false;

    public TabListView(Context context) {
        this(context, null);
    }

    public TabListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWithContext(context);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TabListView,
                defStyle, defStyle);
        parallaxHeight = a.getDimension(R.styleable.TabListView_parallaxHeight, -1);
        a.recycle();
        if (parallaxHeight != -1) {
            parallaxEnabled = true;
        }
    }

    private void initWithContext(Context context) {
        scroller = new Scroller(context, new DecelerateInterpolator());
        // Calls the super method directly because the override below only stores the caller's
        // listener. This keeps the list receiving its own scroll callbacks.
        super.setOnScrollListener(this);

        // init header view
        header = new PRListViewHeader(context);
        // The pull header's content is hidden, so the header acts as a spacer whose height comes
        // from the parallax layout.
        header.findViewById(R.id.prlistview_header_content).setVisibility(View.GONE);
        addHeaderView(header);

        // init footer view
        footer = new PRListViewFooter(context);

        // Must run after the footer is created, because disabling load calls hide on the footer.
        setPullLoadEnable(false);
    }

    public void setParallaxViews(View layoutView, View fadeView) {
        headerLayoutView = layoutView;
        this.fadeView = fadeView;
        // Each global layout copies the layout view's height into the header spacer. It also sets
        // parallaxOffset to the negative distance the layout may travel up: a height of 600 with
        // parallaxHeight 150 gives -450. Once a pass reports the same height as the previous one,
        // the listener is passed to the header's tree observer for removal.
        layoutView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int newHeight = headerLayoutView.getHeight();
                parallaxOffset = (int) (-newHeight + parallaxHeight);
                if (headerHeight == newHeight) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                        header.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    else
                        header.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                headerHeight = newHeight;
                header.setVisiableHeight(newHeight);
            }
        });
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // footerAdded keeps repeated setAdapter calls from adding the footer a second time.
        if (!footerAdded) {
            footerAdded = true;
            addFooterView(footer);
        }
        super.setAdapter(adapter);
    }

    /**
     * Same height tracking as setParallaxViews, without a view to fade.
     */
    public void setHeaderViewLayout(View layoutView) {
        headerLayoutView = layoutView;
        layoutView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int newHeight = headerLayoutView.getHeight();
                parallaxOffset = (int) (-newHeight + parallaxHeight);
                if (headerHeight == newHeight) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                        header.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    else
                        header.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                headerHeight = newHeight;
                header.setVisiableHeight(newHeight);
            }
        });
    }

    /**
     * Approximates the scroll offset in px by assuming every row is as tall as the first visible
     * child, and adds the header height once the list is past position 0. For example, position 2
     * with row height 100, top -30 and a 400 px header gives 30 + 200 + 400 = 630.
     */
    private int getListViewScrollY() {
        View child = getChildAt(0);
        if (child == null) {
            return 0;
        }
        int firstVisPos = getFirstVisiblePosition();
        int top = child.getTop();
        int y = -top + firstVisPos * child.getHeight() + (firstVisPos >= 1 ? header.getHeight() : 0);
        return y;
    }

    private void notifyHeaderScroll() {
        if (scrollListener instanceof HeaderScrollListener) {
            ((HeaderScrollListener) scrollListener).onHeaderScroll(TabListView.this);
        }
    }

    @Override
    public void computeScroll() {
        // The Scroller drives either the header height or the footer margin, depending on
        // scrollMode. postInvalidate keeps computeScroll being called until the animation
        // finishes.
        if (scroller.computeScrollOffset()) {
            if (scrollMode == STATE_PULL) {
                header.setVisiableHeight(scroller.getCurrY());
            } else {
                footer.setBottomMargin(scroller.getCurrY());
            }
            postInvalidate();

            notifyHeaderScroll();
        }
        super.computeScroll();
    }

    public void setFooterBackgroundIfSet(int colorType, int colorHex) {
        // A colorHex of 0 leaves the footer background unchanged.
        if (footer != null && colorHex != 0) {
            footer.setBackground(colorHex);
        }
    }

    public void setFooterBackground(int type) {
        if (footer != null) {
            footer.setBackground(type);
        }
    }

    public void setFooterViewGrayLineStatus(boolean grayLineStatus) {
        if (footer != null) {
            footer.setGrayLineStatus(grayLineStatus);
        }
    }


    /**
     * Acts only while a load is running, so extra calls do nothing.
     */
    public void finishLoad() {
        if (loading) {
            loading = false;
            footer.setState(PRListViewFooter.STATE_NORMAL);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        lastItemCount = totalItemCount;
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        // Starts a load automatically when scrolling reaches the last row. This is skipped at
        // position 0, while a load runs, or when loading is disabled.
        if (getLastVisiblePosition() > 0 && getLastVisiblePosition() == lastItemCount - 1 && loadEnabled
                && !loading) {
            startLoad();
        }
        if (parallaxEnabled) {
            int y = getListViewScrollY();
            if (headerLayoutView != null) {
                // With parallaxOffset -450 and y 225, the max is -225, so alpha = 1 - 0.5 = 0.5
                // and the header layout moves up 225 px. Beyond 450 px of scroll the layout stays
                // at -450 and alpha reaches 0.
                Float alpha = 1 - (Math.max(-y, parallaxOffset)) / (parallaxOffset * 1.0f);
                if (fadeView != null)
                    fadeView.setAlpha(alpha);
                if (progressListener != null)
                    progressListener.onScrollProgress(alpha);
                headerLayoutView.setTranslationY(Math.max(-y, parallaxOffset));
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Covers gestures where ACTION_DOWN was not seen here and the first event to arrive is a
        // move.
        if (touchY == -1) {
            touchY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchY = ev.getRawY();
                break;

            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - touchY;
                touchY = ev.getRawY();
                // Stretches the footer only while the last row is visible and elastic mode is on.
                // The finger must also be moving up, or the footer must already be stretched, so
                // pulling down shrinks an open footer. For example, a deltaY of -36 gives
                // pullFooter(20).
                if (getLastVisiblePosition() == lastItemCount - 1
                        && (footer.getBottomMargin() > 0 || deltaY < 0) && bottomElastic) {
                    // the last item is showing, and it's pulling up
                    // or it's pulling down and the footer height is not 0
                    // update the footer height
                    pullFooter(-deltaY / PULL_DAMPING);
                }

                break;
            // Up, cancel and any other action end the gesture and clear touchY. At the end of the
            // list, a pull past LOAD_THRESHOLD starts a load, and the footer then springs back.
            default:
                touchY = -1;
                if (getLastVisiblePosition() == lastItemCount - 1) {
                    // invoke load
                    if (loadEnabled && footer.getBottomMargin() > LOAD_THRESHOLD && !loading) {
                        startLoad();
                    }
                    resetFooter();
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    public void setBottomElastic(boolean elastic) {
        bottomElastic = elastic;
    }

    /**
     * Animates the margin from its current value to 0 over SCROLL_DURATION. computeScroll applies
     * each step to the footer because scrollMode is STATE_AUTO_SCROLL.
     */
    private void resetFooter() {
        int bottomMargin = footer.getBottomMargin();
        if (bottomMargin > 0) {
            scrollMode = STATE_AUTO_SCROLL;
            scroller.startScroll(0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION);
            invalidate();
        }
    }

    private void startLoad() {
        loading = true;
        // The footer is put into state 2 before the listener is notified, and finishLoad sets it
        // back to normal.
        footer.setState(2);
        if (loadListener != null) {
            loadListener.onLoadMore();
        }
    }

    private void pullFooter(float delta) {
        // delta is truncated to int, so moves under 1 px are dropped.
        int bottomMargin = footer.getBottomMargin() + (int) delta;
        footer.setBottomMargin(bottomMargin);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        scrollListener = l;
    }

    public void setPRListViewListener(LoadListener listener) {
        loadListener = listener;
    }

    /**
     * Enabling forces bottomElastic on and clears any stale loading flag. Disabling hides the
     * footer, removes its click listener and turns off footer dividers.
     */
    public void setPullLoadEnable(boolean enabled) {
        loadEnabled = enabled;
        if (loadEnabled) {
            bottomElastic = true;
        }
        if (!loadEnabled) {
            footer.hide();
            footer.setOnClickListener(null);
            setFooterDividersEnabled(false);
        } else {
            loading = false;
            footer.show();
            setFooterDividersEnabled(true);
        }
    }

    public interface LoadListener {
        void onRefresh();

        void onLoadMore();
    }

    public interface HeaderScrollListener extends OnScrollListener {
        void onHeaderScroll(View header);
    }

    public void setWkOnScrollListener(ScrollProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public interface ScrollProgressListener {
        void onScrollProgress(float progress);
    }

}
