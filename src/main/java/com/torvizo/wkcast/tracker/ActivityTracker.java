package com.torvizo.wkcast.tracker;

import android.app.Activity;

import com.torvizo.wkcast.activity.BaseActionBarActivity;
import com.torvizo.wkcast.analytics.StatHelper;

import java.lang.ref.WeakReference;

/**
 * Knows the screen in the foreground and reports its page start and end. A repeated call for the
 * same screen reports nothing more.
 */
public class ActivityTracker {

    private static final ActivityTracker instance = new ActivityTracker();

    private WeakReference<Activity> resumed = new WeakReference<>(null);

    public static ActivityTracker getInstance() {
        return instance;
    }

    public void onActivityResumed(Activity activity) {
        if (resumed.get() == activity) {
            return;
        }
        resumed = new WeakReference<>(activity);
        StatHelper.onPageStart(activity, pageName(activity));
    }

    public void onActivityPaused(Activity activity) {
        if (resumed.get() != activity) {
            return;
        }
        resumed = new WeakReference<>(null);
        StatHelper.onPageEnd(activity, pageName(activity));
    }

    private static String pageName(Activity activity) {
        return activity instanceof BaseActionBarActivity
                ? ((BaseActionBarActivity) activity).getPageName()
                : activity.getClass().getSimpleName();
    }
}
