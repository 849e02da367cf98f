/*
 * Runs on each cold start and always ends in exactly one navigation. onCreate increases the stored
 * launch count and starts the remote config load without waiting for it. It then either leaves at
 * once or races an app-open ad against a five-second timer. The timeout, a failed load, a refused
 * show and a closed ad all call leave(), and its leaving flag lets only the first of them start
 * the next screen.
 */
package com.torvizo.wkcast.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import ads.core.AdListener2
import com.example.sdk.config.model.ConfigOptions
import com.torvizo.wkcast.ad.AdBlockRules
import com.torvizo.wkcast.ad.ads.AdConfig
import com.torvizo.wkcast.ad.ads.AdManager
import com.torvizo.wkcast.intl.R
import com.torvizo.wkcast.main.MainActivity
import com.torvizo.wkcast.search.SearchEngineManager
import com.torvizo.wkcast.util.PreferenceStore
import remote.config.RemoteConfigManager

/**
 * The launcher: starts remote config and then loads what depends on it, shows the app-open ad
 * unless the user is ad-free, then goes to the tour on the first launch and to the main screen
 * after.
 */
class SplashActivity : AppCompatActivity() {

    /**
     * A main-looper handler, so the timeout's leave() runs on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Set only by leave(); it limits navigation to one start and stops an ad that loads late from
     * being shown.
     */
    private var leaving = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ImageView(this).apply {
            setImageResource(R.drawable.logo)
            scaleType = ImageView.ScaleType.CENTER
        })
        // Stores the count including this launch: the first launch reads the default 0 and writes
        // 1.
        val launches = PreferenceStore.get(this, PreferenceStore.appLaunchCounts, 0) as Int
        PreferenceStore.put(this, PreferenceStore.appLaunchCounts, launches + 1)
        // Navigation below does not wait for this callback, so leave() can run before onSuccess.
        RemoteConfigManager.getInstance().initSdk(this, ConfigOptions(FETCH_INTERVAL_SECONDS, FETCH_TIMEOUT_SECONDS, 0, false),
            object : RemoteConfigManager.InitCallback {
                // The browser's search engines and ad-block rules take the values remote config serves.
                override fun onSuccess() {
                    // Uses applicationContext so these loads do not hold on to this activity,
                    // which may have finished by the time config arrives.
                    AdBlockRules.getInstance().refreshFromRemoteConfig(applicationContext)
                    SearchEngineManager.instance.loadEngines(applicationContext)
                }

                override fun onFailure(code: Int, error: String?) {}
            })

        val ads = ads.admob.AdManager.getInstance()
        // Ad-free users and an uninitialised ad SDK skip both the ad and the timer.
        if (AdManager.isAdFree(this) || !ads.isInitialized) {
            leave()
            return
        }
        // No ad in time, or one that never closes, doesn't hold the start up.
        handler.postDelayed({ leave() }, AD_WAIT_MILLIS)
        val unit = AdConfig.getString(this, AdConfig.KEY_APP_OPEN_SPLASH, AdConfig.AdUnitIds.AD_UNIT_ID_1)
        ads.loadAppOpenAd(this, unit, object : AdListener2() {
            // A loaded app-open ad reports its unit id here.
            override fun onAdMessage(message: String?) {
                // If the timeout has already left, the ad is not shown; a false result from
                // showAppOpenAd means leave now instead of waiting for a close that will not come.
                val shown = !leaving && ads.showAppOpenAd(this@SplashActivity, unit, object : AdListener2() {
                    override fun onAdClosed() {
                        leave()
                    }
                })
                if (!shown) {
                    leave()
                }
            }

            override fun onAdFailed(code: Int) {
                leave()
            }
        })
    }

    private fun leave() {
        if (leaving) {
            return
        }
        leaving = true
        // Cancels the pending timeout; the leaving flag would make it a no-op anyway, but the
        // queued lambda keeps this activity referenced until it runs.
        handler.removeCallbacksAndMessages(null)
        // Defaults to true and is never written here, so the tour keeps opening until some other
        // screen stores false.
        val firstLaunch = PreferenceStore.get(this, PreferenceStore.isFirstLaunch, true) as Boolean
        startActivity(Intent(this, if (firstLaunch) TourGuideActivity::class.java else MainActivity::class.java))
        // finish() drops the splash from the back stack, so Back from the next screen does not
        // return here.
        finish()
    }

    private companion object {
        const val AD_WAIT_MILLIS = 5000L
        const val FETCH_INTERVAL_SECONDS = 43200L
        const val FETCH_TIMEOUT_SECONDS = 60L
    }
}
