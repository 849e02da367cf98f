/*
 * Opens a web page in a full-screen WebView with JavaScript on. The URL and title come from the
 * intent extras that open sets.
 */
package com.torvizo.wkcast.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import com.torvizo.wkcast.CastApplication

/**
 * A plain page with its title in the action bar, such as the help pages.
 */
class NormalBrowserActivity : BaseActionBarActivity() {

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without a title extra the bar shows an empty title; without a URL extra the WebView
        // stays blank.
        title = intent.getStringExtra(TITLE_KEY).orEmpty()
        val webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        // Setting a WebViewClient keeps followed links inside this WebView instead of handing them
        // to another app.
        webView.webViewClient = WebViewClient()
        setContentView(webView)
        intent.getStringExtra(URL_KEY)?.let { webView.loadUrl(it) }
    }

    companion object {
        const val URL_KEY = "key_url"
        const val TITLE_KEY = "key_title"

        fun open(url: String, title: String) {
            // The application context is used, so the call returns quietly if the application has
            // not been created yet.
            val context: Context = CastApplication.instance ?: return
            // The activity is started from outside an activity, so FLAG_ACTIVITY_NEW_TASK is
            // required.
            context.startActivity(Intent(context, NormalBrowserActivity::class.java)
                .putExtra(URL_KEY, url)
                .putExtra(TITLE_KEY, title)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }
}
