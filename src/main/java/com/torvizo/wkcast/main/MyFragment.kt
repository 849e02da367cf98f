/*
 * Builds a settings-style page: it inflates a layout, wires a dozen rows and one icon to a single
 * click handler, and sends each tap to an in-app page, a dialog, an in-app browser or an external
 * link, logging most taps first. Visibility drives the side work. When the page becomes visible to
 * the user, or whenever it resumes, it may offer the remove-ads dialog. Becoming visible can also
 * hide a divider, and resuming collapses the ad container for ad-free users. The ad container is
 * kept in a field set in onCreateView, so hideAdvertise only has an effect once the view exists.
 */
package com.torvizo.wkcast.main

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import com.mopub.MoPubHelper
import com.torvizo.wkcast.Router
import com.torvizo.wkcast.activity.NormalBrowserActivity
import com.torvizo.wkcast.ad.ads.AdManager
import com.torvizo.wkcast.analytics.StatHelper
import com.torvizo.wkcast.analytics.handleException
import com.torvizo.wkcast.device.DeviceDialog
import com.torvizo.wkcast.dialog.GuideDialog2
import com.torvizo.wkcast.dialog.RemoveAdDialog
import com.torvizo.wkcast.intl.R
import com.torvizo.wkcast.tip.TipManager
import com.torvizo.wkcast.util.GroupLinkHelper
import com.torvizo.wkcast.util.PermissionHelper
import java.util.Locale

class MyFragment : BaseStatFragment(), View.OnClickListener {
    /**
     * Null until onCreateView assigns it; hideAdvertise reads it with a safe call, so it does
     * nothing while unset.
     */
    var advertiseContainer: FrameLayout? = null
    /**
     * Created on first access and bound to the main looper, so anything posted to it runs on the
     * UI thread.
     */
    val handler: Handler by lazy { Handler(Looper.getMainLooper()) }


    /**
     * Hands the link to whatever app handles a VIEW intent for it; any failure, such as no app
     * able to handle the link, is reported through handleException with a prefixed message rather
     * than thrown.
     */
    private fun openUrl(link: String) {
        try {
            val uri = Uri.parse(link)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            startActivity(intent)
        } catch (e: Exception) {
            handleException(Exception("Streamly: " + e.message))
        }
    }

    /**
     * Only ever hides: for a user without ad-free status the container keeps whatever visibility
     * the layout gave it.
     */
    private fun hideAdvertise() {
        if (AdManager.isAdFree(activity)) {
            advertiseContainer?.visibility = View.GONE
        }
    }

    /**
     * Returns early without a host activity, since both the dialog and its listener need one;
     * whether the dialog actually appears is left to showByLocalPlayTimes.
     */
    private fun showRateDialog() {
        if (activity == null) {
            return
        }
        RemoveAdDialog.newInstance()
                .setAdListener(object : RemoveAdDialog.OnAdDialogListener {
                    override fun onRemoveAds() {
                        // Passes the current ad-free state along with the activity when sending
                        // the user on.
                        MoPubHelper.goMarket(this@MyFragment.activity, AdManager.isAdFree(this@MyFragment.activity))
                    }

                    // Dismissing the dialog needs no action here.
                    override fun onCancel() {

                    }

                })
                .showByLocalPlayTimes(activity, fragmentManager)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // The hint can come before the page is attached; onResume tries the dialog then.
        if (isVisibleToUser && isAdded) {
            // The divider is looked up through view, which is null before onCreateView, so the
            // safe calls skip the hide instead of crashing.
            if (TipManager.shouldHideRedeemDivider(requireActivity())) {
                view?.findViewById<View>(R.id.redeem_divider)?.visibility = View.GONE
            }
            showRateDialog()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_my, container, false)
        root.findViewById<RelativeLayout>(R.id.video_item).setOnClickListener(this)
        root.findViewById<RelativeLayout>(R.id.music_item).setOnClickListener(this)
        root.findViewById<RelativeLayout>(R.id.pic_item).setOnClickListener(this)
        root.findViewById<ImageView>(R.id.search_device).setOnClickListener(this)
        root.findViewById<RelativeLayout>(R.id.problem_item).setOnClickListener(this)
        root.findViewById<RelativeLayout>(R.id.course_item).setOnClickListener(this)
        root.findViewById<RelativeLayout>(R.id.about_item).setOnClickListener(this)
        root.findViewById<RelativeLayout>(R.id.tip_item).setOnClickListener(this)
        root.findViewById<RelativeLayout>(R.id.share_item).setOnClickListener(this)
        root.findViewById<RelativeLayout>(R.id.rl_faq).setOnClickListener(this)
        root.findViewById<RelativeLayout>(R.id.join_group).setOnClickListener(this)
        root.findViewById<RelativeLayout>(R.id.join_whatsappp_group).setOnClickListener(this)
        // If adContainer in the layout is not a FrameLayout, this cast throws ClassCastException
        // while the view is built.
        advertiseContainer = root.findViewById<View>(R.id.adContainer) as FrameLayout
        return root
    }

    /**
     * Every listener set in onCreateView lands here, and each is told apart by view id; an id with
     * no branch is ignored.
     */
    override fun onClick(v: View?) {
        if (v == null) {
            return
        }
        when (v.id) {
            R.id.about_item -> {
                StatHelper.logInfo(activity, "click_about")
                Router.open("/page/about", requireActivity())
            }
            R.id.tip_item -> {
                StatHelper.logInfo(activity, "click_tip")
                Router.open("/page/pay", requireActivity())
            }

            R.id.course_item -> {
                GuideDialog2.newInstance()
                        .show(activity?.supportFragmentManager!!, "tutorial_dialog")
                StatHelper.logInfo(activity, "CLICK_TUTORIAL_GUIDE_DIALOG")
            }
            R.id.video_item -> {
                StatHelper.logInfo(activity, "click_push_local_video")
                // The local media pages open only when PermissionHelper.checkPermission returns
                // true; otherwise the tap is still logged but nothing opens.
                if (PermissionHelper.checkPermission(activity)) {
                    Router.open("/page/localvideo", requireActivity())
                }
            }
            R.id.search_device -> {
                StatHelper.logEventWithValue(activity, "search_device", getString(R.string.title_my_fragment))
                DeviceDialog().show(requireActivity().supportFragmentManager, "device_dialog")
            }
            R.id.pic_item -> {
                StatHelper.logInfo(activity, "click_push_local_pic")
                if (PermissionHelper.checkPermission(activity)) {
                    Router.open("/page/localimage", requireActivity())
                }
            }
            R.id.music_item -> {
                StatHelper.logInfo(activity, "click_push_local_music")
                if (PermissionHelper.checkPermission(activity)) {
                    Router.open("/page/localmusic", requireActivity())
                }
            }
            R.id.problem_item -> {
                GroupLinkHelper.openFeedback(requireActivity())
            }
            R.id.rl_faq -> {
                // The default locale's language code, for example "es", becomes the lan query
                // parameter; when it is empty, the help page is opened without the parameter.
                val langString = Locale.getDefault().language
                val url = String.format("https://www.streamly.example/help/es.html?lan=%s", langString)
                NormalBrowserActivity.open(if (TextUtils.isEmpty(langString)) "https://www.streamly.example/help/es.html" else url, getString(R.string.course))
            }
            R.id.share_item -> {
                StatHelper.logInfo(activity, "share_app")
                GroupLinkHelper.shareApp(requireActivity())
            }
            // The two group links go straight to openUrl with no stat log, unlike most other rows.
            R.id.join_group -> openUrl("https://m.me/join/GROUP_INVITE_ID")
            R.id.join_whatsappp_group -> openUrl("https://chat.whatsapp.com/WHATSAPP_INVITE_ID")

        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so a change to ad-free status made while the page was away takes
        // effect on return.
        hideAdvertise()
        if (isResumed) {
            showRateDialog()
        }
    }

    /**
     * Fixed name that BaseStatFragment gets from getPageName.
     */
    override fun getPageName(): String = "MyFragment"
}
