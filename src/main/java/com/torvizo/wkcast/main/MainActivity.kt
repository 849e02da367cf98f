/*
 * Hosts two fragments in one container and switches between them by hiding one and showing the
 * other when the tab bar changes, so each keeps its state. On creation it also starts a version
 * check, which stores the version it gets and may then show an update dialog, and it decides
 * whether to ask for a rating.
 */
package com.torvizo.wkcast.main

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.torvizo.wkcast.activity.BaseActivity
import com.torvizo.wkcast.dialog.ScoreDialog
import com.torvizo.wkcast.dialog.UpdateDialog
import com.torvizo.wkcast.intl.R
import com.torvizo.wkcast.maintab.TabBallGroup
import com.torvizo.wkcast.maintab.TabBallRegistry
import com.torvizo.wkcast.network.VersionChecker
import com.torvizo.wkcast.util.PreferenceStore

/**
 * The main screen: the Home and My tabs over the tab bar. It checks the store for a newer version
 * and, after a few launches, asks once for a rating.
 */
class MainActivity : BaseActivity() {

    private lateinit var home: Fragment
    private lateinit var my: Fragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val manager = supportFragmentManager
        // After a recreation the fragment manager already holds both fragments, so they are found
        // by tag instead of being built a second time.
        home = manager.findFragmentByTag(TAG_HOME) ?: OverseasMainFragment()
        my = manager.findFragmentByTag(TAG_MY) ?: MyFragment()
        // Both fragments are added only on a fresh start, with my hidden; commitNow puts them in
        // place before the tabs are wired to them.
        if (!home.isAdded) {
            manager.beginTransaction().add(R.id.main_container, home, TAG_HOME).add(R.id.main_container, my, TAG_MY)
                .hide(my).commitNow()
        }

        val registry = TabBallRegistry(this)
        val tabs = findViewById<TabBallGroup>(R.id.main_tabs)
        tabs.setButtonFactory(registry).setTabs(registry.items)
        tabs.setOnCheckedChangeListener { _, checkedId -> showTab(if (checkedId == TabBallRegistry.TabIds.TAB_MY) my else home) }
        tabs.selectTab(0)

        checkVersion()
        askForRating()
    }

    private fun showTab(tab: Fragment) {
        val other = if (tab === home) my else home
        supportFragmentManager.beginTransaction().show(tab).hide(other).commitNowAllowingStateLoss()
        // The hints are set as well, so fragments that check getUserVisibleHint can tell which tab
        // is showing.
        other.userVisibleHint = false
        tab.userVisibleHint = true
    }

    private fun checkVersion() {
        VersionChecker { version ->
            if (version.isNotEmpty()) {
                PreferenceStore.put(this, PreferenceStore.onlineVersionCodeFromGoogle, version)
            }
            // The callback can arrive after the activity is gone or after its state is saved, and
            // showing a dialog then would fail.
            if (VersionChecker.isUpdateAvailable(this) && isActivityAlive() && !supportFragmentManager.isStateSaved) {
                UpdateDialog.newInstance().setDismissListener(object : UpdateDialog.UpdateDialogListener {
                    override fun onUpdate() = VersionChecker.openStorePage(this@MainActivity)

                    override fun onDismiss() {}
                }).show(supportFragmentManager, "update_dialog")
            }
        }.execute()
    }

    private fun askForRating() {
        val launches = PreferenceStore.get(this, PreferenceStore.appLaunchCounts, 0) as Int
        // A stored time of 0 means the dialog was never shown. The time is written before the
        // dialog is shown, so later launches skip it; with a threshold of 3, the dialog first
        // appears once the stored count reaches 3.
        if (launches >= RATING_AFTER_LAUNCHES && PreferenceStore.get(this, PreferenceStore.scoreDialogShowTime, 0L) == 0L) {
            PreferenceStore.put(this, PreferenceStore.scoreDialogShowTime, System.currentTimeMillis())
            ScoreDialog.newInstance(getString(R.string.score_title), null, getString(R.string.score_desc))
                .show(supportFragmentManager, "score_dialog")
        }
    }

    private companion object {
        const val TAG_HOME = "home"
        const val TAG_MY = "my"
        const val RATING_AFTER_LAUNCHES = 3
    }
}
