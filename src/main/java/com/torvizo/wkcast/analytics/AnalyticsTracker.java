package com.torvizo.wkcast.analytics;

import android.content.Context;

import java.util.HashMap;

/**
 * Statistic Tool Interface.
 */
public abstract class AnalyticsTracker {

    /**
     * Starts as "unknown", so it is never null unless a subclass assigns null.
     */
    protected String source = "unknown";

    /**
     * Init Statistic Tool with the context of app
     *
     * @param c Context
     */
    protected abstract void init(Context c);

    /**
     * Track a key event
     *
     * @param event
     */
    protected abstract void onEvent(String event);

    protected abstract void onEventWithValue(String s, String s2);

    protected abstract void onEventWithParams(String s, HashMap<String, String> hashMap);

}
