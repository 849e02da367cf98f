/*
 * Sets up a JavaScript-enabled WebView that routes every request through PageClient. PageClient
 * empties ad requests, hides ad elements once a page finishes, records the visit and shows the
 * cast panel. The panel and the guide dialog are shown again after every finished page, and each
 * page start hides the panel. videoHeaders is a per-URL store that other code fills and reads
 * through the public setter and getter.
 */
package com.torvizo.wkcast.browser

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import com.torvizo.wkcast.ad.AdBlockRules
import com.torvizo.wkcast.analytics.StatHelper
import com.torvizo.wkcast.browser.history.HistoryEntry
import com.torvizo.wkcast.browser.history.HistoryStore
import com.torvizo.wkcast.dialog.GuideStepTwoDialog
import com.torvizo.wkcast.intl.R
import com.torvizo.wkcast.util.PreferenceStore
import java.io.ByteArrayInputStream

/**
 * The browser's page: a WebView whose ad requests are blocked and whose visits go to the history,
 * with a cast panel that sends the page's video to the TV through JSMaster.
 */
class WebViewFragment : Fragment() {

    lateinit var webView: WebView
    private lateinit var castPanel: View
    private val jsMaster = JSMaster(this)
    /**
     * Built from jsMaster, so it must stay declared after it; property initialisers run top to
     * bottom.
     */
    private val jsInterface = jsMaster.JSInterface()
    /**
     * Keyed by video URL and kept for the fragment's lifetime; nothing here removes entries.
     */
    private val videoHeaders = HashMap<String, Map<String, String>>()
    /**
     * A single dialog instance is reused, so showOnce and dismissIfShown act on the same object
     * across page loads.
     */
    private val guideStepTwo = GuideStepTwoDialog.newInstance()

    /** False for pages that stay out of the history; traceless mode keeps every page out. */
    var recordVisits = true

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_web_view, container, false)
        webView = root.findViewById(R.id.web_view)
        castPanel = root.findViewById(R.id.cast_panel)
        castPanel.setOnClickListener {
            StatHelper.logInfo(requireContext(), StatHelper.EventName.WEB_CONTROL_CAST_VIDEO)
            // Sends the WebView's current address, or an empty string if it has none.
            jsInterface.cast(API_TYPE_YOUTUBE_DL, webView.url.orEmpty())
        }
        // JavaScript must be on for the interface below and for the hide scripts run after each
        // page.
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.addJavascriptInterface(jsInterface, INTERFACE_NAME)
        webView.webViewClient = PageClient()
        return root
    }

    fun loadUrl(url: String) {
        webView.loadUrl(url)
    }

    fun hideCastPanel() {
        castPanel.visibility = View.GONE
    }

    fun setVideoHeaders(url: String, headers: Map<String, String>) {
        videoHeaders[url] = headers
    }

    fun getVideoHeaders(url: String): Map<String, String>? = videoHeaders[url]

    private fun showCastPanel() {
        castPanel.visibility = View.VISIBLE
        val activity = activity ?: return
        // The step-two guide keeps appearing until its Next is tapped once, and it is skipped
        // while state is saved, because showing it then would throw.
        if (!(PreferenceStore.get(activity, StatHelper.EventName.CLICK_YINDAO_STEP_TWO, false) as Boolean)
            && !activity.supportFragmentManager.isStateSaved) {
            guideStepTwo.setNextListener {
                PreferenceStore.put(activity, StatHelper.EventName.CLICK_YINDAO_STEP_TWO, true)
                StatHelper.logInfo(activity, StatHelper.EventName.CLICK_YINDAO_STEP_TWO)
                guideStepTwo.dismissIfShown()
                // Next also starts the cast, exactly as tapping the panel does.
                castPanel.performClick()
            }
            guideStepTwo.showOnce(activity.supportFragmentManager, "guide_step_two")
        }
    }

    private inner class PageClient : WebViewClient() {

        override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
            val url = request.url.toString()
            // WebView calls this off the main thread for every request. Any URL containing a
            // listed fragment gets an empty text body, and returning null lets the request load
            // normally.
            if (AdBlockRules.getInstance().getAdInterceptUrls(view.context).any { url.contains(it) }) {
                return WebResourceResponse("text/plain", "utf-8", ByteArrayInputStream(ByteArray(0)))
            }
            return null
        }

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            // Hiding here and showing in onPageFinished keeps the panel from staying up for the
            // previous page.
            hideCastPanel()
        }

        override fun onPageFinished(view: WebView, url: String) {
            val host = Uri.parse(url).host.orEmpty()
            // Rules match by host suffix: a rule keyed "example.com" also applies to
            // "m.example.com", and to any other host ending in that text.
            AdBlockRules.getInstance().getAdFilterMap(view.context).filterKeys { host.endsWith(it) }.values.flatten()
                .forEach { view.evaluateJavascript(hideScript(it), null) }
            // Traceless mode, a false recordVisits, or a scheme that is not http each keep the
            // page out of history; the "http" prefix also admits https.
            val traceless = PreferenceStore.get(view.context, "MODE_TRACELESS", false) as Boolean
            if (recordVisits && !traceless && url.startsWith("http")) {
                HistoryStore.instance.recordVisit(HistoryEntry(url, view.title))
            }
            showCastPanel()
        }
    }

    /** Hides the elements that an ad rule (a CSS selector) picks. */
    private fun hideScript(selector: String): String =
        "document.querySelectorAll(" + org.json.JSONObject.quote(selector) + ").forEach(function(e){e.style.display='none'})"
}
