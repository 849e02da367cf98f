package com.torvizo.wkcast.activity

import androidx.appcompat.app.AppCompatActivity

/**
 * Base of the app's screens.
 */
open class BaseActivity : AppCompatActivity() {

    /**
     * False once the screen is finishing or gone, when it must not show anything more.
     */
    fun isActivityAlive(): Boolean = !isFinishing && !isDestroyed
}
