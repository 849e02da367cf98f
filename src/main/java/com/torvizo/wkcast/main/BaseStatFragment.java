/*
 * Reports page start and end to StatHelper under the subclass's getPageName(), driven both by the
 * user-visible hint and by resume and pause. The tracked flag pairs each reported start with one
 * end.
 */
package com.torvizo.wkcast.main;

import androidx.fragment.app.Fragment;

import com.torvizo.wkcast.analytics.StatHelper;

/**
 * 根据页面可见性上报页面统计
 */
public abstract class BaseStatFragment extends Fragment {
    /**
     * True from a reported start until its matching end.
     */
    boolean tracked = false;
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && !tracked) {
            beginStat();
            tracked = true;
        } else if (tracked && !isVisibleToUser) {
            endStat();
            tracked = false;
        }
    }

    public boolean isTracked() {
        return tracked;
    }

    protected void endStat() {
        String title = getPageName();
        StatHelper.onPageEnd(getActivity(), title);
    }

    protected void beginStat() {
        String title = getPageName();
        StatHelper.onPageStart(getActivity(), title);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (tracked) {
            endStat();
        }
        // Always cleared here, so the next onResume starts the page again if the fragment is still
        // visible.
        tracked = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        boolean visible = getUserVisibleHint();
        if (tracked != visible) {
            beginStat();
        }
        tracked = visible;
    }

    public abstract String getPageName();
}
