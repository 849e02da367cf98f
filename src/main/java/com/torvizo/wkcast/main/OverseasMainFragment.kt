/*
 * Shows a grid of websites built from a JSON "data.website" array and lets the user open, pin or
 * delete entries. The array comes first from a local config and then from a network request, and a
 * pull to refresh can request it again. Each parsed list is filtered against a saved list of
 * removed ids and re-sorted so pinned ids come first. Ad entries are stripped when the user is
 * ad-free, and the result is bound to a new NetAdapter. Pinned and removed ids are kept in fields,
 * read from PreferenceStore only for ad-free users, and written back after each edit. onResume
 * reapplies the ad and traceless visibility and posts a second ad check 3 seconds later, which
 * onPause cancels.
 */
package com.torvizo.wkcast.main

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.view.menu.MenuBuilder
import androidx.core.app.ActivityOptionsCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.mopub.MoPubHelper
import com.torvizo.wkcast.ad.ads.AdManager
import com.torvizo.wkcast.analytics.StatHelper
import com.torvizo.wkcast.browser.BrowserActivity
import com.torvizo.wkcast.dialog.GuideDialog
import com.torvizo.wkcast.dialog.PayTipDialog
import com.torvizo.wkcast.device.DeviceDialog
import com.torvizo.wkcast.intl.R
import com.torvizo.wkcast.net.NetModel
import com.torvizo.wkcast.network.NetRequests
import com.torvizo.wkcast.download.Header
import com.torvizo.wkcast.download.JsonResponseCallback
import com.torvizo.wkcast.billing.GooglePlayChecker
import com.torvizo.wkcast.pay.PaymentCallback
import com.torvizo.wkcast.tip.PayTipsActivity
import com.torvizo.wkcast.util.GuideTips
import com.torvizo.wkcast.util.NetModelComparator
import com.torvizo.wkcast.util.PreferenceStore
import com.torvizo.wkcast.util.WebsiteConfig
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.GridSpanSizeLookup
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.listener.OnItemLongClickListener
import me.kareluo.ui.OptionMenu
import me.kareluo.ui.OptionMenuView
import me.kareluo.ui.PopupMenuView
import org.json.JSONArray
import org.json.JSONObject
import java.util.Arrays
import java.util.LinkedList
import java.util.UUID

/**
 * Implements View.OnClickListener itself so the device-search and traceless buttons share one
 * click dispatcher.
 */
class OverseasMainFragment : BaseStatFragment(), View.OnClickListener {
    private lateinit var recyclerView: RecyclerView
    private lateinit var refreshLayout: SwipeRefreshLayout
    private lateinit var showAdIcon: ImageView
    private lateinit var removeAdView: ImageView
    private lateinit var rootView: View
    private var optionMenuView: PopupMenuView? = null
    /**
     * Epoch millis of the last accepted pull to refresh; starting at 0 lets the first swipe always
     * pass the time gate.
     */
    private var lastRefreshTimestamp = 0L
    private var adapter: NetAdapter? = null
    private val loadingStatus = 1
    private val errorStatus = 2
    private var status = 0
    /**
     * Backing list for the adapter; adapter positions index straight into it, so every change must
     * be followed by an adapter notify call.
     */
    private var netList = LinkedList<NetModel>()
    /**
     * The no-argument Handler binds to the Looper of the thread that creates the fragment; it is
     * used only for the delayed ad-visibility check.
     */
    private val handler = Handler()

    /**
     * One callback, created lazily, is shared by the first network load and every pull to refresh;
     * only a non-null JSON object is parsed, and an array response or a failure just stops the
     * spinner.
     */
    private val resultHandlerLazy by lazy {
        object : JsonResponseCallback() {
            override fun onJsonArray(statusCode: Int, headers: Array<Header>?, array: JSONArray?) {
                handleStatus(errorStatus)
                refreshLayout.isRefreshing = false
            }

            override fun onJsonObject(statusCode: Int, headers: Array<Header>?, jsonObject: JSONObject?) {
                if (jsonObject != null) {
                    loadWebsitesFromJson(jsonObject)
                    refreshLayout.isRefreshing = false
                }
            }

            override fun onTextFailure(statusCode: Int, headers: Array<Header>?, responseString: String?, throwable: Throwable?) {
                handleStatus(errorStatus)
                refreshLayout.isRefreshing = false
            }
        }
    }

    @SuppressLint("RestrictedApi")
    private fun createMenuItem(id: Int, title: String): OptionMenu {
        val mb = MenuBuilder(context)
        mb.add(0, id, 0, title)
        return OptionMenu(mb.getItem(0))
    }

    /**
     * Reads the serialized list stored under the key and parses it with fromString; with no
     * activity attached, an empty list is returned without touching storage.
     */
    private fun loadWebsiteList(key: String): PreferenceWebsiteList {
        activity?.let {
            val listString = PreferenceStore.get(it, key, "") as String
            return PreferenceWebsiteList.fromString(listString)
        }
        return PreferenceWebsiteList()
    }

    /**
     * Traceless mode defaults to off, both when nothing is stored and when the fragment has no
     * activity.
     */
    private fun isTracelessMode(): Boolean {
        activity?.let {
            return PreferenceStore.get(it, "MODE_TRACELESS", false) as Boolean
        }
        return false
    }

    /**
     * Ad-free users are left untouched; for the rest, the remove-ad button is shown and wired to
     * start a payment only when checkGooglePayVisible allows it.
     */
    private fun updateAdVisibility() {
        if (AdManager.isAdFree(activity)) return
        if ("overseas".lowercase().contains("porn")) {
            removeAdView.visibility = View.GONE
            rootView.findViewById<ImageView>(R.id.imgTraceless).visibility = View.GONE
        } else if (MoPubHelper.getInstance().checkGooglePayVisible(activity)) {
            removeAdView.visibility = View.VISIBLE
            removeAdView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    startPayment()

                    StatHelper.logInfo("MAIN_TOP_RIGHT_REMOVE_AD_BTN")
                }
            })
        }
    }

    /**
     * Guards the index, for example a size of 10 with position 10 returns; the first open shows
     * the guide dialog and defers the actual open to its dismiss listener.
     */
    private fun showGuideOrOpen(position: Int) {
        if (netList.size <= position) {
            return
        }

        activity?.let {
            val popup = PreferenceStore.get(it, "OPEN_WEB_SITE_USER_GUIDE_POPUP", false) as Boolean
            if (!popup) {
                GuideDialog.newInstance()
                    .setDismissListener(GuideDismissListener(it, this, position))
                    .show(
                        activity?.supportFragmentManager!!, "tips_guide_dialog"
                    )
            } else {
                openWebsite(position)
            }
        }
    }

    /**
     * Logs the click with the site name and opens its router URL in BrowserActivity; callers must
     * already have checked that position is in range.
     */
    private fun openWebsite(position: Int) {
        StatHelper.logEventWithValue(activity, "click_website", netList[position].netName)
        val routeUrl = netList[position].router
        BrowserActivity.openUrl(routeUrl, true)
    }

    // Opens the website once the guide dialog is dismissed and marks the guide as shown
    private class GuideDismissListener(
        private val activity: FragmentActivity,
        private val overseas: OverseasMainFragment,
        private val position: Int
    ) : GuideDialog.GuideDismissListener {
        /**
         * Opens the site first, then records that the guide was seen, only while the fragment is
         * still attached; the write uses the activity captured when the dialog was shown.
         */
        override fun onDismiss() {
            overseas.openWebsite(position)
            if (overseas.activity != null) {
                PreferenceStore.put(activity, "OPEN_WEB_SITE_USER_GUIDE_POPUP", true)
            }
        }
    }

    private fun startPayment() {
        // Result codes 0, 6 and 7 rerun onResume so ad views and ad items reflect the new purchase
        // state; any other code is ignored.
        MoPubHelper.getInstance().payment(activity, object : PaymentCallback {
            override fun onPaymentResult(code: Int, msg: String, o: Any?) {
                when (code) {
                    0 -> {
                        // The post-payment tip appears only if the payment has actually made the
                        // user ad-free.
                        if (AdManager.isAdFree(this@OverseasMainFragment.activity)) {
                            val fragment = PayTipDialog.newInstance(
                                getString(R.string.txt_after_pay_title),
                                getString(R.string.txt_after_pay_message),
                                ""
                            )
                            fragment.show(activity!!.supportFragmentManager)
                        }
                        onResume()
                    }
                    6 -> {
                        onResume()
                    }
                    7 -> {
                        onResume()
                    }
                }
            }
        })
    }

    private fun refreshAdVisibilityLater() {
        // Clearing pending messages first keeps at most one delayed check queued, even when
        // onResume runs repeatedly.
        handler.removeCallbacksAndMessages(null)
        updateAdVisibility()
        // Rechecks after 3000 ms so that an ad-free state arriving after resume still updates the
        // views.
        handler.postDelayed({
            updateAdVisibility()
        }, 3000)
    }

    private fun filterAdsOnStart() {
        if (AdManager.isAdFree(activity)) {
            removeAdItems()
        }
    }

    private fun loadSavedLists() {
        // Short-circuit: with no activity, requireActivity is never reached, and loadWebsiteList
        // then returns an empty list.
        if (activity == null || AdManager.isAdFree(requireActivity())) {
            // A list that already holds ids is kept as is; an empty one is reread, which is
            // harmless because each edit is saved at once.
            if (topWebsiteList.isEmpty()) {
                topWebsiteList = loadWebsiteList("LIST_ON_TOP_WEBSITE")
            }

            if (removedWebsiteList.isEmpty()) {
                removedWebsiteList = loadWebsiteList("LIST_REMOVED_WEBSITE")
            }
        }
    }

    private fun applyStickyOrder() {
        // Pinned ids get order 0 and all others get their originalOrder back before sorting, so an
        // unpinned site returns to its server-given order value.
        netList.forEachIndexed { _, netModel ->
            if (topWebsiteList.contains(netModel.id)) {
                netModel.order = 0
            } else {
                netModel.order = netModel.originalOrder
            }
        }

        netList.sortWith(NetModelComparator(0))
    }

    private fun handleStatus(status: Int) {
        when (status) {
            this.status -> {

            }
            loadingStatus -> {

            }
            errorStatus -> {

            }
        }
    }

    /**
     * Uses the iterator's remove so deleting while walking the LinkedList does not throw
     * ConcurrentModificationException; a full notify is used because several positions may shift.
     */
    private fun removeAdItems() {
        if (AdManager.isAdFree(activity)) {
            if (netList.size > 0) {
                val iterator = netList.iterator()
                while (iterator.hasNext()) {
                    if (iterator.next().isAd) {
                        iterator.remove()
                    }
                }
                adapter?.notifyDataSetChanged()
            }
        }
    }

    private fun filterAdsOnLoad() {
        if (AdManager.isAdFree(activity)) {
            removeAdItems()
        }
    }

    @SuppressLint("RestrictedApi")
    fun showWebsiteMenu(context: Context, view: View, position: Int) {
        if (netList.size < position || !AdManager.isAdFree(context)) {
            return
        }

        // The click handler below captures this model and position, so it acts on the entry that
        // was long-pressed.
        val model = netList[position]
        optionMenuView?.setMenuItems(buildMenuItems(model))
        optionMenuView?.setOrientation(1)
        optionMenuView?.setOnMenuClickListener(object : OptionMenuView.OnOptionMenuClickListener {
            override fun onOptionMenuClick(pos: Int, item: OptionMenu?): Boolean {
                if (item != null) {
                    when (item.id) {
                        R.id.menuOpen -> {
                            showGuideOrOpen(position)
                        }
                        R.id.menuStickyTop -> {
                            // At most 5 sites can be pinned; with 5 already pinned, a toast is
                            // shown instead.
                            if (hasStickyRoom()) {
                                // The contains check keeps each id at most once, while the re-sort
                                // and refresh run either way.
                                if (!topWebsiteList.contains(model.id)) {
                                    topWebsiteList.add(model.id)

                                    saveWebsiteList(topWebsiteList, "LIST_ON_TOP_WEBSITE")
                                }

                                applyStickyOrder()
                                adapter?.notifyDataSetChanged()
                            } else {
                                Toast.makeText(
                                    requireContext(),
                                    getString(R.string.txt_most_website_tips),
                                    Toast.LENGTH_SHORT
                                )
                                    .show()
                            }
                        }
                        R.id.menuRemoveFromTop -> {
                            // Only saves when the id was really pinned; the sort below restores
                            // the entry's place in either case.
                            if (topWebsiteList.contains(model.id)) {
                                topWebsiteList.remove(model.id)
                                model.order = model.originalOrder

                                saveWebsiteList(topWebsiteList, "LIST_ON_TOP_WEBSITE")
                            }

                            applyStickyOrder()
                            adapter?.notifyDataSetChanged()

                            val name = model.netName
                        }
                        R.id.menuDelete -> {
                            // Only entries that pass isBrowserPage can be deleted; others get a
                            // toast.
                            if (isBrowserPage(position)) {
                                if (!removedWebsiteList.contains(model.id)) {
                                    removedWebsiteList.add(model.id)

                                    saveWebsiteList(removedWebsiteList, "LIST_REMOVED_WEBSITE")
                                }

                                // The id was saved as removed so later loads filter it out; this
                                // removes it now and animates a single-row removal.
                                netList.removeAt(position)
                                adapter?.notifyItemRemoved(position)
                            } else {
                                Toast.makeText(
                                    requireActivity(),
                                    getString(R.string.txt_delete_website_tips),
                                    Toast.LENGTH_SHORT
                                )
                                    .show()
                            }
                        }
                    }
                }
                return true
            }
        })

        optionMenuView?.show(view)
    }

    /**
     * Stores the list via toString, the form loadWebsiteList parses back with fromString; nothing
     * is saved while detached.
     */
    private fun saveWebsiteList(list: PreferenceWebsiteList, key: String) {
        activity?.let {
            PreferenceStore.put(it, key, list.toString())
        }
    }

    /**
     * Ad-free users lose both ad icons and see the traceless icon in its current state; others see
     * the traceless icon, whose click leads to the pay tips screen.
     */
    private fun updateTracelessView() {
        if (AdManager.isAdFree(activity)) {
            showAdIcon.visibility = View.GONE
            removeAdView.visibility = View.GONE
            updateTracelessIcon(isTracelessMode())
        } else {
            rootView.findViewById<ImageView>(R.id.imgTraceless).visibility = View.VISIBLE

            showAdIcon.visibility = View.GONE
            showAdIcon.setOnClickListener(null)
        }
    }

    private fun isBrowserPage(pos: Int): Boolean {
        // Positions 0 through 5 are never deletable; for example, position 6 with a router
        // containing "/page/browser" is.
        return if (pos <= 5) false else netList[pos].router.contains("/page/browser")
    }

    /**
     * Both lists hold site ids; they start empty and are filled by loadSavedLists.
     */
    private var removedWebsiteList = PreferenceWebsiteList()
    private var topWebsiteList = PreferenceWebsiteList()

    /**
     * With 4 pinned this is true, and with 5 it is false.
     */
    private fun hasStickyRoom(): Boolean = topWebsiteList.size < 5

    @SuppressLint("RestrictedApi")
    fun buildMenuItems(net: NetModel): List<OptionMenu> {
        val menus = Arrays.asList<OptionMenu>(
            createMenuItem(R.id.menuOpen, getString(R.string.txt_menu_open)),
            createMenuItem(R.id.menuStickyTop, getString(R.string.txt_menu_sticky_top)),
            createMenuItem(R.id.menuDelete, getString(R.string.txt_menu_delete))
        )

        val menusTop = Arrays.asList<OptionMenu>(
            createMenuItem(R.id.menuOpen, getString(R.string.txt_menu_open)),
            createMenuItem(R.id.menuRemoveFromTop, getString(R.string.txt_menu_remove_form_top)),
            createMenuItem(R.id.menuDelete, getString(R.string.txt_menu_delete))
        )

        return if (topWebsiteList.contains(net.id)) menusTop else menus
    }

    /**
     * Does nothing when "data" is missing or "website" is absent or empty, so the current grid
     * stays; missing fields get optString and optInt defaults, and checkRight decides which items
     * are kept.
     */
    fun loadWebsitesFromJson(jsonObject: JSONObject) {
        val data = jsonObject.optJSONObject("data")
        if (data != null) {
            val array = data.optJSONArray("website")
            if (array != null && array.length() > 0) {
                val list = LinkedList<NetModel>()
                val length = array.length()
                for (index in 0 until length) {
                    val wks = array.optJSONObject(index)
                    val id = wks.optString("id")
                    val name = wks.optString("name")
                    val icon = wks.optString("icon")
                    val router = wks.optString("router")
                    val order = wks.optInt("order")
                    val item = NetModel(id, name, icon, router, order)
                    if (item.checkRight()) {
                        list.add(item)
                    }
                }

                // The saved lists must be loaded before the removed-id filter below reads them.
                loadSavedLists()

                val filterList = LinkedList<NetModel>()
                list.forEach {
                    if (!removedWebsiteList.contains(it.id)) filterList.add(it)
                }

                // Replaces the reference instead of mutating it, so a new adapter is built below
                // around the new list.
                netList = filterList

                applyStickyOrder()
                filterAdsOnLoad()
                adapter = NetAdapter(activity, netList).also {
                    it.setOnItemLongClickListener(object : OnItemLongClickListener {
                        override fun onItemLongClick(
                            adapter: BaseQuickAdapter<*, *>,
                            view: View,
                            position: Int
                        ): Boolean {
                            // Long-press opens the pin and delete menu for the pressed row.
                            showWebsiteMenu(requireActivity(), view, position)
                            return true
                        }

                    })
                    it.setOnItemClickListener(object : OnItemClickListener {
                        override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                            showGuideOrOpen(position)
                        }
                    })
                    // The grid has 5 columns, so a model with spanSize 5 fills a whole row and one
                    // with spanSize 1 takes a single cell.
                    it.setGridSpanSizeLookup(object : GridSpanSizeLookup {
                        override fun getSpanSize(gridLayoutManager: GridLayoutManager, viewType: Int, position: Int): Int {
                            return netList[position].spanSize
                        }
                    })
                }

                recyclerView.adapter = adapter

                handleStatus(status)
            }
        }
    }

    /**
     * Read and written by the pull-to-refresh throttle in onCreateView.
     */
    fun getLastRefreshTimestamp(): Long = lastRefreshTimestamp

    fun setLastRefreshTimestamp(lastRefreshTimestamp: Long) {
        this.lastRefreshTimestamp = lastRefreshTimestamp
    }

    /**
     * Always makes the icon visible, then picks the on or off drawable for the given mode.
     */
    fun updateTracelessIcon(mode: Boolean) {
        val onOff = mode

        rootView.findViewById<ImageView>(R.id.imgTraceless).visibility = View.VISIBLE
        if (onOff) {
            rootView.findViewById<ImageView>(R.id.imgTraceless).setImageResource(
                R.drawable.icon_traceless_on
            )
        } else {
            rootView.findViewById<ImageView>(R.id.imgTraceless).setImageResource(
                R.drawable.icon_traceless_off
            )
        }
    }

    /**
     * rootView, refreshLayout and recyclerView must be assigned before loadWebsitesFromJson and
     * the network request, since both paths touch them.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_main_overseas, container, false)

        val address = rootView.findViewById<TextView>(R.id.tvAddress)
        val searchDevice = rootView.findViewById<ImageView>(R.id.search_device)
        searchDevice.setOnClickListener(this)

        removeAdView = rootView.findViewById<ImageView>(R.id.img_rm_ad)
        showAdIcon = rootView.findViewById<ImageView>(R.id.showAd)

        refreshLayout = rootView.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)
        refreshLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                val cur = System.currentTimeMillis()
                // Refresh at most once every 8 seconds
                if (cur - getLastRefreshTimestamp() > 8000) {
                    setLastRefreshTimestamp(cur)
                    NetRequests.SuggestionSource.load(resultHandlerLazy)
                } else {
                    refreshLayout.isRefreshing = false
                }
            }
        })

        recyclerView = rootView.findViewById<RecyclerView>(R.id.rvLables)

        // The 5 columns are the total that each item's spanSize is measured against.
        val gridLayoutManager = GridLayoutManager(activity, 5)
        recyclerView.layoutManager = gridLayoutManager

        address.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val activity1 = activity
                // Starts the browser with a shared-element transition from the address view, using
                // the transition name "address".
                startActivity(
                    Intent(activity1, BrowserActivity::class.java),
                    ActivityOptionsCompat.makeSceneTransitionAnimation(activity1!!, address, "address").toBundle()
                )

                StatHelper.logInfo(activity1, "click_edit_text")
            }
        })

        rootView.findViewById<ImageView>(R.id.imgTraceless).setOnClickListener(this)

        optionMenuView = PopupMenuView(requireActivity())

        UUID.randomUUID()

        // Renders the local config synchronously so the grid is filled before the network response
        // arrives.
        loadWebsitesFromJson(WebsiteConfig.getInstance().getWebsiteConfig(activity))

        // The response goes through the shared lazy callback and replaces the grid if it carries a
        // non-empty website array.
        NetRequests.SuggestionSource.load(resultHandlerLazy)

        filterAdsOnStart()

        // Shows a one-off tip anchored to the device-search button, keyed by that button's id as a
        // string.
        GuideTips.show(
            activity, searchDevice, R.id.search_device.toString(),
            getString(R.string.txt_guide_tips)
        )

        return rootView
    }

    override fun getPageName() = "全网"

    /**
     * A single handler for the device-search and traceless buttons, telling them apart by view id.
     */
    override fun onClick(v: View?) {
        if (v == null) {
            return
        }

        val id = v.id
        if (id == R.id.search_device) {
            activity?.let {
                StatHelper.logEventWithValue(it, "search_device", getString(R.string.title_main_fragment))

                DeviceDialog().show(
                    it.supportFragmentManager,
                    "device_dialog"
                )
            }
        } else if (id == R.id.imgTraceless) {
            activity?.let {
                // Only ad-free users can toggle traceless mode, which flips both the stored flag
                // and the icon; others are sent to the pay tips screen when Play services are
                // available.
                if (AdManager.isAdFree(it)) {
                    if (isTracelessMode()) {
                        updateTracelessIcon(false)

                        PreferenceStore.put(it, "MODE_TRACELESS", false)

                        Toast.makeText(
                            it,
                            getString(R.string.txt_privacy_mode_off),
                            Toast.LENGTH_SHORT
                        ).show()
                    } else {
                        updateTracelessIcon(true)

                        PreferenceStore.put(it, "MODE_TRACELESS", true)

                        Toast.makeText(it, getString(R.string.txt_pravicy_mode_on), Toast.LENGTH_SHORT).show()
                    }
                } else {
                    // When GooglePlayChecker.get returns null, the click does nothing.
                    GooglePlayChecker.get()?.apply {
                        if (isAvailable(it)) {
                            PayTipsActivity.start(this@OverseasMainFragment.activity)
                        } else {
                            Toast.makeText(this@OverseasMainFragment.activity, "GooglePlay Services Not Available.", Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // Visibility is refreshed first, then ad rows are stripped and the saved lists loaded, so
        // a purchase made while paused takes effect on return.
        updateTracelessView()

        refreshAdVisibilityLater()
        removeAdItems()

        loadSavedLists()
    }

    override fun onPause() {
        super.onPause()
        // Drops the pending 3-second ad check so it never updates views while the fragment is
        // paused.
        handler.removeCallbacksAndMessages(null)
    }
}
