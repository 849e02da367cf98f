/*
 * Shows help for when no device is found, with the current Wi-Fi name filled into the first step
 * and three actions. Clicks on the group row, the change-Wi-Fi text and the find-device text go to
 * one onClick. Find-device stores a "refresh_device" preference flag and closes the screen.
 * onCreate styles the status bar with ImmersionBar, and resume and pause are reported to
 * ActivityTracker.
 */
package com.torvizo.wkcast.activity

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.gyf.immersionbar.ImmersionBar
import com.torvizo.wkcast.tracker.ActivityTracker
import com.torvizo.wkcast.analytics.StatHelper
import com.torvizo.wkcast.intl.R
import com.torvizo.wkcast.util.GroupLinkHelper
import com.torvizo.wkcast.util.NetworkUtils
import com.torvizo.wkcast.util.PreferenceStore

class FindDeviceHelpActivity : BaseActionBarActivity(), View.OnClickListener {

    /**
     * Assigned in onCreate; reading it before then throws, being lateinit.
     */
    private lateinit var immersionBar: ImmersionBar

    override fun getPageName(): String = getString(R.string.cannot_find_device)


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = getString(R.string.cannot_find_device)
        setContentView(R.layout.activity_find_device)
        // ImmersionBar applies the settings in its init() call, so init must stay last in this
        // block.
        immersionBar = ImmersionBar.with(this).apply {
            statusBarColor(R.color.colorPrimary)
            statusBarAlpha(0f)
            statusBarDarkFont(true, 0.2f)
            supportActionBar(true)
            init()
        }
        findViewById<LinearLayout>(R.id.enter_qq_group).setOnClickListener(this)
        findViewById<TextView>(R.id.change_wifi).setOnClickListener(this)
        findViewById<TextView>(R.id.find_device).setOnClickListener(this)

        findViewById<TextView>(R.id.help_one_step).also {
            // The Wi-Fi name from NetworkUtils fills the placeholder in help_one_step.
            it.text = getString(R.string.help_one_step, NetworkUtils.getWifiName(this))
        }
    }

    override fun onClick(v: View?) {
        // A null view gives a null id, which matches no branch, so nothing happens.
        when (v?.id) {
            R.id.enter_qq_group -> {
                StatHelper.logInfo(this, "help_page_enter_qq")
                GroupLinkHelper.openGroup(this)
            }
            R.id.change_wifi -> {
                val intent = Intent(Settings.ACTION_WIFI_SETTINGS)
                // The stat is logged inside the try before the start. If no activity handles the
                // Wi-Fi settings action, the exception is swallowed and the screen stays open.
                try {
                    StatHelper.logInfo(this, "help_page_change_wifi")
                    startActivity(intent)
                } catch (e: Exception) {
                }
            }
            R.id.find_device -> {
                // The flag is written before finish(), so it is already stored by the time the
                // screen closes.
                PreferenceStore.put(this, "refresh_device", true)
                StatHelper.logInfo(this, "help_page_refresh_device")
                finish()
            }
        }
    }

    override fun onDestroy() {
        // ImmersionBar 3 lets go of the screen by itself when it is destroyed.
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // Paired with onActivityResumed in onResume.
        ActivityTracker.getInstance().onActivityPaused(this)
    }

    override fun onResume() {
        super.onResume()
        ActivityTracker.getInstance().onActivityResumed(this)
    }
}
