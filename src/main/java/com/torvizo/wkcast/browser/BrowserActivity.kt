/*
 * Routes everything the user enters through go(). Address-bar row taps, the Go key, hardware Enter
 * and an incoming EXTRA_URL all end there. go() turns the text into a URL, either directly or as a
 * search on the current engine, puts it back in the bar and hands it to the WebViewFragment. Other
 * screens start this activity through openUrl, which passes the address and the history choice as
 * extras.
 */
package com.torvizo.wkcast.browser

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.AutoCompleteTextView
import com.torvizo.wkcast.CastApplication
import com.torvizo.wkcast.activity.BaseActivity
import com.torvizo.wkcast.analytics.StatHelper
import com.torvizo.wkcast.browser.addressbar.ClipboardCompletionItem
import com.torvizo.wkcast.browser.addressbar.CompletionAdapter
import com.torvizo.wkcast.browser.addressbar.SearchCompletionItem
import com.torvizo.wkcast.browser.addressbar.SearchEngineCompletionItem
import com.torvizo.wkcast.browser.addressbar.UrlCompletionItem
import com.torvizo.wkcast.intl.R
import com.torvizo.wkcast.search.SearchEngineManager
import com.torvizo.wkcast.util.UrlUtils
import java.net.URLEncoder

/**
 * The in-app browser: an address bar that completes from the history, the backend's suggestions
 * and the clipboard, and searches with the current search engine, which its engine rows change;
 * below it the page.
 */
class BrowserActivity : BaseActivity() {

    private lateinit var addressBar: AutoCompleteTextView
    private lateinit var page: WebViewFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_browser)
        page = supportFragmentManager.findFragmentById(R.id.web_container) as WebViewFragment
        // Defaults to true, so visits stay out of the history only when a caller passes false.
        page.recordVisits = intent.getBooleanExtra(EXTRA_RECORD_VISIT, true)

        val adapter = CompletionAdapter(this)
        addressBar = findViewById(R.id.address_bar)
        addressBar.setAdapter(adapter)
        // Each row type resolves to text for go(); an engine row first makes its engine current,
        // so go() searches with that engine.
        addressBar.setOnItemClickListener { _, _, position, _ ->
            when (val item = adapter.getItem(position)) {
                is UrlCompletionItem -> go(item.url)
                is ClipboardCompletionItem -> go(item.url)
                is SearchCompletionItem -> go(item.title.orEmpty())
                is SearchEngineCompletionItem -> {
                    SearchEngineManager.instance.setCurrentEngine(this, item.engine)
                    go(item.query)
                }
            }
        }
        // Accepts both the keyboard's Go action and a hardware Enter key-down; any other action
        // returns false so default handling still runs.
        addressBar.setOnEditorActionListener { _, actionId, event ->
            val enter = event != null && event.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN
            if (actionId == EditorInfo.IME_ACTION_GO || enter) {
                go(addressBar.text.toString())
                true
            } else {
                false
            }
        }
        addressBar.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                adapter.addClipboardItem(this)
            }
        }
    }

    /** The page's view exists from here on. */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        intent.getStringExtra(EXTRA_URL)?.let { go(it) }
    }

    /** Opens an address, or searches for anything else. */
    fun go(input: String) {
        val text = input.trim()
        // Blank or whitespace-only input does nothing: no load and no search event.
        if (text.isEmpty()) {
            return
        }
        // Text that is not a valid URL becomes a search: for example, "cat videos" is encoded as
        // cat+videos and put into the engine's searchUrl.
        val url = if (UrlUtils.isValidUrl(text)) {
            UrlUtils.wrapWithHttp(text)
        } else {
            // Only searches are logged, and the event carries the trimmed text the user typed.
            StatHelper.logEventWithValue(this, StatHelper.EventName.SEARCH_CONTENT, text)
            val engine = SearchEngineManager.instance.getCurrentEngine(this)
                ?: SearchEngineManager.instance.getSearchEngineList()[0]
            // searchUrl must contain exactly one %s, and any other % must be written as %%, or
            // String.format throws.
            String.format(engine.searchUrl, URLEncoder.encode(text, "UTF-8"))
        }
        // Passing false for filter puts the final URL in the bar without starting a new completion
        // lookup.
        addressBar.setText(url, false)
        addressBar.dismissDropDown()
        page.loadUrl(url)
    }

    override fun onBackPressed() {
        // Back steps through the page's own history first and leaves the activity only when there
        // is nothing left.
        if (page.webView.canGoBack()) {
            page.webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    companion object {
        private const val EXTRA_URL = "url"
        private const val EXTRA_RECORD_VISIT = "record_visit"

        /** Opens the browser on url, from any screen; recordVisit false keeps it out of the history. */
        fun openUrl(url: String, recordVisit: Boolean) {
            // Starts from the application context, so nothing opens when CastApplication.instance
            // is null, and FLAG_ACTIVITY_NEW_TASK is required outside an activity context.
            val context: Context = CastApplication.instance ?: return
            context.startActivity(Intent(context, BrowserActivity::class.java)
                .putExtra(EXTRA_URL, url)
                .putExtra(EXTRA_RECORD_VISIT, recordVisit)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }
}
