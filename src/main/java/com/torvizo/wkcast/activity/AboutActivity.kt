/*
 * Shows the about screen. It fills in the version label and sends clicks on the back arrow, group
 * link, rating entry and app icon to a single onClick. Tapping the icon more than eight times
 * opens the debug screen, and onStart resets that count. VersionCheckTask fetches the app's store
 * page with Jsoup, and the versionTask field is set while a task runs, so checkUpdate will not
 * start a second one. onStart and onStop bracket page-view statistics.
 */
package com.torvizo.wkcast.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.alibaba.android.arouter.facade.annotation.Route
import com.mopub.MoPubHelper
import com.torvizo.wkcast.WkAsyncTask
import com.torvizo.wkcast.analytics.StatHelper
import com.torvizo.wkcast.intl.R
import com.torvizo.wkcast.util.DensityUtil
import com.torvizo.wkcast.util.GroupLinkHelper
import org.jsoup.Jsoup

@Route(path = "/page/about")
class AboutActivity : BaseActivity(), View.OnClickListener, View.OnLongClickListener {

    /**
     * Counts icon taps since the last onStart, or since the debug screen was last opened.
     */
    private var debugTapCount: Int = 0
    /**
     * Non-null only between a task's onPreExecute and onPostExecute; checkUpdate reads it to
     * decide whether to start a task or show a toast.
     */
    private var versionTask: VersionCheckTask? = null

    @SuppressLint("StaticFieldLeak")
    private inner class VersionCheckTask : WkAsyncTask<String, Void, String>() {

        /**
         * Any failure, including the 15-second timeout, returns an empty string instead of
         * throwing, so onPostExecute still runs and clears versionTask.
         */
        override fun doInBackground(vararg params: String?): String = try {
            Jsoup.connect("https://play.google.com/store/apps/details?id=$packageName&hl=it")
                    .timeout(15000)
                    .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                    .referrer("http://www.google.com")
                    .get()
                    .getElementsByClass("htlgb")
                    .text()
        } catch (e: Exception) {
            ""
        }

        /**
         * Runs on the main thread before the background work starts, so a click that arrives
         * during the fetch already sees a non-null versionTask.
         */
        override fun onPreExecute() {
            versionTask = this
        }

        override fun onPostExecute(result: String) {
            versionTask = null
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)

        val ver = DensityUtil.getVersionName(this)
        findViewById<TextView>(R.id.version).text = String.format(getString(R.string.about_current_version), ver)
        findViewById<TextView>(R.id.rating_in_market).setOnClickListener(this)

        findViewById<ImageView>(R.id.about_actionbar_back).setOnClickListener(this)
        findViewById<TextView>(R.id.qq_group).setOnClickListener(this)
        findViewById<ImageView>(R.id.icon).let {
            it.setOnClickListener(this)
            it.setOnLongClickListener(this)
        }
    }

    /**
     * Returning true for the icon consumes the long press, so Android does not also deliver a
     * click and the press does not count as a debug tap.
     */
    override fun onLongClick(v: View?): Boolean {
        if (v == null) {
            return true
        }
        return v.id == R.id.icon
    }

    private fun checkUpdate() {
        if (versionTask == null) {
            VersionCheckTask().executeCompat()
        } else {
            Toast.makeText(this, "checking...", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onClick(v: View?) {
        if (v == null) {
            return
        }
        when (v.id) {
            R.id.about_actionbar_back -> {
                finish()
            }
            R.id.check_update -> checkUpdate()
            R.id.icon -> {
                // The ninth tap makes the count 9, which passes the check, opens DebugActivity and
                // resets the count to 0.
                debugTapCount++
                if (debugTapCount > 8) {
                    startActivity(Intent(this, DebugActivity::class.java))
                    debugTapCount = 0
                }
            }
            R.id.qq_group -> {
                GroupLinkHelper.openGroup(this)
            }

            R.id.rating_in_market -> {
                StatHelper.logInfo(this@AboutActivity, "click_rating_in_market")
                MoPubHelper.goMarket(this, false)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Because the count resets here, all nine taps must come within one visible session, and
        // leaving the screen starts the count over.
        debugTapCount = 0
        // Paired with onPageEnd in onStop under the same page name, so each visible session is
        // logged once.
        StatHelper.onPageStart(this, getString(R.string.about))
    }

    override fun onStop() {
        super.onStop()
        StatHelper.onPageEnd(this, getString(R.string.about))
    }

}
