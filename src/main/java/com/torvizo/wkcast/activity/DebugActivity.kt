/*
 * Shows a read-only text screen listing the package name, version name, build type, channel and
 * ad-free flag, one per line.
 */
package com.torvizo.wkcast.activity

import android.os.Bundle
import android.widget.TextView
import com.torvizo.wkcast.ad.ads.AdManager
import com.torvizo.wkcast.config.BuildConfig
import com.torvizo.wkcast.util.ChannelManager
import com.torvizo.wkcast.util.DensityUtil

/**
 * What the app knows of itself: its package, version, channel and ad-free state.
 */
class DebugActivity : BaseActionBarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = "Debug"
        val text = TextView(this)
        // 16 dp in pixels: a density of 2.0 gives 32.
        val padding = (16 * resources.displayMetrics.density).toInt()
        text.setPadding(padding, padding, padding, padding)
        // The values are read once in onCreate, so a change in ad-free state shows only after the
        // screen is reopened.
        text.text = listOf(
            "package: $packageName",
            "version: " + DensityUtil.getVersionName(this),
            "build: " + BuildConfig.BUILD_TYPE,
            "channel: " + ChannelManager.getChannelFrom(this),
            "ad-free: " + AdManager.isAdFree(this)
        ).joinToString("\n")
        setContentView(text)
    }
}
