/*
 * A single Otto bus whose post always delivers on the main thread. Posts made on the main thread
 * are delivered at once; posts from any other thread are handed to a main-looper Handler and
 * arrive after post has returned.
 */
package com.torvizo.wkcast.event;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * The app's one event bus. Subscribers are screens, so every event reaches them on the main
 * thread, whichever thread posts it.
 */
public class EventBus extends Bus {

    private static final EventBus instance = new EventBus();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private EventBus() {
        // ANY, because post itself moves every delivery onto the main thread.
        super(ThreadEnforcer.ANY);
    }

    public static EventBus getInstance() {
        return instance;
    }

    @Override
    public void post(final Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.post(event);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Calls Bus.post directly; calling post here would come back into this
                    // override.
                    EventBus.super.post(event);
                }
            });
        }
    }
}
