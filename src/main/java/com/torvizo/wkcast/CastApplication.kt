/*
 * Sets up the app's shared services once per process, in a fixed order. The static instance comes
 * first, then the database, analytics, ad-block rules, HTTP clients, history, the ad SDK and
 * device discovery.
 */
package com.torvizo.wkcast

import android.app.Application
import com.google.firebase.analytics.FirebaseAnalytics
import ads.core.AdOptions
import com.torvizo.wkcast.ad.AdBlockRules
import com.torvizo.wkcast.ad.ads.AdManager
import com.torvizo.wkcast.browser.history.HistoryStore
import com.torvizo.wkcast.http.HttpClientHolder
import com.torvizo.wkcast.analytics.AnalyticsConfig
import com.torvizo.wkcast.analytics.trackUsers
import com.torvizo.wkcast.dbmodel.SugarContext
import com.torvizo.wkcast.device.DeviceManager
import com.torvizo.wkcast.device.DiscoveryInitializer

class CastApplication : Application() {

    private var databaseReady = false

    /**
     * True from the moment SugarContext.init returns until onTerminate runs; check it before using
     * the database.
     */
    fun isDatabaseReady(): Boolean = databaseReady

    override fun onCreate() {
        super.onCreate()
        // Assigned before anything else, so everything started below can already reach the
        // application.
        instance = this
        SugarContext.init(this)
        databaseReady = true
        AnalyticsConfig.firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        trackUsers(this)
        AdBlockRules.getInstance().refreshFromRemoteConfig(this)
        HttpClientHolder.initClients(null)
        HistoryStore.instance.initialize(this)
        // Starts the ad SDK, one native ad per load; ad-free users get none.
        AdManager.loadSplashAd(this, AdOptions.Builder().setPageSize(1).build(), null)
        DiscoveryInitializer.registerServices(DeviceManager.getInstance().discoveryManager, this)
    }

    override fun onTerminate() {
        SugarContext.terminate()
        databaseReady = false
        super.onTerminate()
    }

    companion object {
        /**
         * Null until onCreate runs; only this class can set it.
         */
        var instance: CastApplication? = null
            private set
    }
}
