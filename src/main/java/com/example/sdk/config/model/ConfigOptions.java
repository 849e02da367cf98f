/*
 * Immutable bundle of the remote config settings. The constructor stores each value as given, with
 * no range checks, and the getters read them back.
 */
package com.example.sdk.config.model;

/**
 * Settings of the remote config sdk: how often and how long it may fetch, in seconds, and the
 * defaults XML resource (0 for the bundled one).
 */
public class ConfigOptions {

    private final long minimumInterval;
    private final long fetchTimeout;
    private final int configDefault;
    private final boolean debug;

    /**
     * Arguments run interval, timeout, defaults resource, then debug; both longs are in seconds,
     * so swapping them goes unnoticed by the compiler.
     */
    public ConfigOptions(long minimumInterval, long fetchTimeout, int configDefault, boolean debug) {
        this.minimumInterval = minimumInterval;
        this.fetchTimeout = fetchTimeout;
        this.configDefault = configDefault;
        this.debug = debug;
    }

    public long getMinimumInterval() {
        return minimumInterval;
    }

    public long getFetchTimeout() {
        return fetchTimeout;
    }

    public int getConfigDefault() {
        return configDefault;
    }

    public boolean isDebug() {
        return debug;
    }
}
