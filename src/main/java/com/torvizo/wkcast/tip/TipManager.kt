package com.torvizo.wkcast.tip

import android.app.Activity
import com.torvizo.wkcast.billing.GooglePlayChecker

/**
 * When the premium (tip) entries of the My tab can be offered.
 */
object TipManager {

    /** Without Google Play nothing can be bought or redeemed, so the divider before those rows goes. */
    @JvmStatic
    fun shouldHideRedeemDivider(activity: Activity): Boolean = GooglePlayChecker.get()?.isAvailable(activity) != true
}
