/*
 * Ties the floating control ball to whichever screen is in front, starting it on resume and
 * destroying it on pause.
 */
package com.torvizo.wkcast.activity

import androidx.appcompat.app.AppCompatActivity
import com.torvizo.wkcast.playcontrol.FloatDpadView

/**
 * Base of the app's screens. While one is in front, the floating control ball shows over it when
 * the TV plays.
 */
open class BaseActivity : AppCompatActivity() {

    override fun onResume() {
        super.onResume()
        FloatDpadView.obtain(this).onStart()
    }

    override fun onPause() {
        // Each resume obtains and starts the ball and each pause destroys it, so a screen in the
        // background holds none.
        FloatDpadView.obtain(this).destroy()
        super.onPause()
    }

    /**
     * False once the screen is finishing or gone, when it must not show anything more.
     */
    fun isActivityAlive(): Boolean = !isFinishing && !isDestroyed
}
