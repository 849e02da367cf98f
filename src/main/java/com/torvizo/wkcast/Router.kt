/*
 * Maps fixed page paths to screen classes and starts the matching screen from the calling
 * activity.
 */
package com.torvizo.wkcast

import android.app.Activity
import android.content.Intent
import com.torvizo.wkcast.activity.AboutActivity
import com.torvizo.wkcast.pushlocalresource.PushLocalImageMainActivity
import com.torvizo.wkcast.pushlocalresource.PushLocalMusicActivity
import com.torvizo.wkcast.pushlocalresource.PushLocalVideoActivity
import com.torvizo.wkcast.tip.PayTipsActivity

/**
 * Opens a screen by its page path, as the screens' @Route annotations name them.
 */
object Router {
    /**
     * Keys are exact strings, so "/page/about/" with a trailing slash, or a path in a different
     * case, finds nothing.
     */
    private val pages = mapOf(
        "/page/about" to AboutActivity::class.java,
        "/page/pay" to PayTipsActivity::class.java,
        "/page/localimage" to PushLocalImageMainActivity::class.java,
        "/page/localvideo" to PushLocalVideoActivity::class.java,
        "/page/localmusic" to PushLocalMusicActivity::class.java
    )

    /** An unknown path opens nothing. */
    @JvmStatic
    fun open(path: String, activity: Activity) {
        // The screen is started from the activity's own context, so no new-task flag is needed.
        // @JvmStatic lets Java code call Router.open directly.
        pages[path]?.let { activity.startActivity(Intent(activity, it)) }
    }
}
