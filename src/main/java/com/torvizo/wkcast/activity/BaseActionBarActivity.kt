/*
 * Adds the back arrow and page visit reporting on top of BaseActivity. Screens extend it and may
 * rename themselves through getPageName.
 */
package com.torvizo.wkcast.activity

import android.os.Bundle
import android.view.MenuItem
import com.torvizo.wkcast.tracker.ActivityTracker

/**
 * A screen with the action bar and its back arrow, which reports its visits to the tracker.
 */
open class BaseActionBarActivity : BaseActivity() {

    /**
     * The name the screen's visits are reported under.
     */
    open fun getPageName(): String = javaClass.simpleName

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The arrow finishes this screen rather than rebuilding a parent screen.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        // Reported after super, so BaseActivity has already started the control ball; the report
        // in onPause pairs with this one.
        ActivityTracker.getInstance().onActivityResumed(this)
    }

    override fun onPause() {
        super.onPause()
        ActivityTracker.getInstance().onActivityPaused(this)
    }
}
