/*
 * Exposes a GooglePlayChecker's playStoreBillingClient through the Kotlin runtime's mutable
 * property reference API, with the checker passed in held as the receiver for every get and set.
 */
package com.torvizo.wkcast.billing

import com.android.billingclient.api.BillingClient
import kotlin.jvm.internal.MutablePropertyReference0Impl

// Bound reference to GooglePlayChecker.playStoreBillingClient
internal class PlayStoreBillingClientProperty(checker: GooglePlayChecker) : MutablePropertyReference0Impl(
    checker, GooglePlayChecker::class.java, "playStoreBillingClient",
    "getPlayStoreBillingClient()Lcom/android/billingclient/api/BillingClient;", 0
) {
    override fun get(): Any? {
        return (receiver as GooglePlayChecker).playStoreBillingClient
    }

    /**
     * The value arrives untyped and is cast to BillingClient, so a wrong type or null throws here.
     */
    override fun set(value: Any?) {
        (receiver as GooglePlayChecker).playStoreBillingClient = value as BillingClient
    }
}
