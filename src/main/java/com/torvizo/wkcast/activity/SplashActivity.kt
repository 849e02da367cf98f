package com.torvizo.wkcast.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import ads.core.AdListener2
import com.torvizo.wkcast.ad.ads.AdConfig
import com.torvizo.wkcast.ad.ads.AdManager
import com.torvizo.wkcast.intl.R
import com.torvizo.wkcast.main.MainActivity
import com.torvizo.wkcast.util.PreferenceStore
import remote.config.RemoteConfigManager

/**
 * The launcher: starts remote config, shows the app-open ad unless the user is ad-free, then goes
 * to the tour on the first launch and to the main screen after.
 */
class SplashActivity : AppCompatActivity() {

    private val handler = Handler(Looper.getMainLooper())
    private var leaving = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ImageView(this).apply {
            setImageResource(R.drawable.logo)
            scaleType = ImageView.ScaleType.CENTER
        })
        val launches = PreferenceStore.get(this, PreferenceStore.appLaunchCounts, 0) as Int
        PreferenceStore.put(this, PreferenceStore.appLaunchCounts, launches + 1)
        RemoteConfigManager.getInstance().init(this)

        val ads = ads.admob.AdManager.getInstance()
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
        handler.removeCallbacksAndMessages(null)
        val firstLaunch = PreferenceStore.get(this, PreferenceStore.isFirstLaunch, true) as Boolean
        startActivity(Intent(this, if (firstLaunch) TourGuideActivity::class.java else MainActivity::class.java))
        finish()
    }

    private companion object {
        const val AD_WAIT_MILLIS = 5000L
    }
}
