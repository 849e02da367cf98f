/*
 * Exposes a GooglePlayChecker's playStoreBillingClient as a mutable property reference whose
 * receiver is fixed when the holder is built, so get and set always target that one checker.
 */
package com.torvizo.wkcast.billing

import com.android.billingclient.api.BillingClient
import kotlin.jvm.internal.MutablePropertyReference0Impl

// Bound reference to GooglePlayChecker.playStoreBillingClient
internal class PlayStoreBillingClientHolder(checker: GooglePlayChecker) : MutablePropertyReference0Impl(
    checker, GooglePlayChecker::class.java, "playStoreBillingClient",
    "getPlayStoreBillingClient()Lcom/android/billingclient/api/BillingClient;", 0
) {
    override fun get(): Any? {
        return (receiver as GooglePlayChecker).playStoreBillingClient
    }

    /**
     * Because of the cast to BillingClient, passing null or a different type throws instead of
     * storing it.
     */
    override fun set(value: Any?) {
        (receiver as GooglePlayChecker).playStoreBillingClient = value as BillingClient
    }
}
