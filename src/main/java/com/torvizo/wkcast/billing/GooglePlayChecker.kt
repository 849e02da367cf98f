/*
 * Wraps one shared BillingClient in two flows. For a query, initialize or queryInventory stores
 * the product ids, and they are sent once the client is connected; the results reach the
 * QueryCallback as a map keyed by sku. For a purchase, launchPurchaseFlow opens the Play sheet,
 * and the outcome returns through onPurchasesUpdated, which verifies, reports and acknowledges
 * each bought item. Each listener is a single slot that its setter replaces, so only the most
 * recently registered caller hears results.
 */
package com.torvizo.wkcast.billing

import android.app.Activity
import android.app.Application
import android.content.Context
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.mopub.MoPubHelper

/**
 * Google Play purchases through the Play Billing client: a product query, then the purchase flow.
 * A purchase counts only once PurchaseVerifier accepts it; it is then acknowledged.
 */
class GooglePlayChecker private constructor() : PurchasesUpdatedListener, BillingClientStateListener {

    interface QueryCallback {
        fun onFailure(code: Int, msg: String)

        fun onSuccess(skuDetailsMaps: HashMap<String, SkuDetails>)
    }

    fun interface PurchaseListener {
        fun onPurchaseResult(code: Int, msg: String, purchase: Any?)
    }

    /**
     * Built on the first initialize; calling launchPurchaseFlow before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var playStoreBillingClient: BillingClient

    /**
     * Set by both initialize and queryInventory; whichever runs last decides the type used by the
     * next query.
     */
    private var skuType = BillingClient.SkuType.INAPP
    /**
     * At most one query waits at a time; a new queryInventory replaces ids that have not been sent
     * yet.
     */
    private var pendingQuery: List<String>? = null
    private var queryListener: QueryCallback? = null
    private var purchaseListener: PurchaseListener? = null

    fun isAvailable(context: Context): Boolean = MoPubHelper.getInstance().isSupportGooglePay(context)

    fun setQueryListener(listener: QueryCallback?) {
        queryListener = listener
    }

    fun setPurchaseListener(listener: PurchaseListener?) {
        purchaseListener = listener
    }

    /**
     * Connects the billing client, then runs the query asked for by queryInventory.
     */
    fun initialize(application: Application, type: String) {
        skuType = type
        // Repeat calls reuse the same client, so the listener is registered only once.
        if (!::playStoreBillingClient.isInitialized) {
            playStoreBillingClient = BillingClient.newBuilder(application)
                .enablePendingPurchases()
                .setListener(this)
                .build()
        }
        // An already connected client will not call onBillingSetupFinished again, so the waiting
        // query is sent here.
        if (playStoreBillingClient.isReady) {
            runPendingQuery()
        } else {
            playStoreBillingClient.startConnection(this)
        }
    }

    /**
     * Asks for the products' details, now if the client is connected, else once it is.
     */
    fun queryInventory(ids: List<String>, type: String) {
        pendingQuery = ids
        skuType = type
        // Before the client exists or finishes connecting, the ids just wait until setup
        // completes.
        if (::playStoreBillingClient.isInitialized && playStoreBillingClient.isReady) {
            runPendingQuery()
        }
    }

    override fun onBillingSetupFinished(result: BillingResult) {
        if (result.responseCode == BillingClient.BillingResponseCode.OK) {
            runPendingQuery()
        } else {
            // A failed setup discards the waiting ids, so retrying needs another queryInventory as
            // well as a reconnect.
            pendingQuery = null
            queryListener?.onFailure(result.responseCode, result.debugMessage)
        }
    }

    override fun onBillingServiceDisconnected() {
    }

    private fun runPendingQuery() {
        // Taking and clearing the ids first means each request is sent once, even when setup
        // completion and queryInventory both reach this method.
        val ids = pendingQuery ?: return
        pendingQuery = null
        val params = SkuDetailsParams.newBuilder().setSkusList(ids).setType(skuType).build()
        playStoreBillingClient.querySkuDetailsAsync(params) { result, details ->
            if (result.responseCode == BillingClient.BillingResponseCode.OK && details != null) {
                val map = HashMap<String, SkuDetails>()
                // Keyed by sku id; if an id appears twice, the later detail replaces the earlier
                // one.
                details.forEach { map[it.sku] = it }
                queryListener?.onSuccess(map)
            } else {
                queryListener?.onFailure(result.responseCode, result.debugMessage)
            }
        }
    }

    fun launchPurchaseFlow(activity: Activity, skuDetails: SkuDetails) {
        val params = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build()
        val result = playStoreBillingClient.launchBillingFlow(activity, params)
        // Reports here only when the sheet fails to open; a launched flow reports later through
        // onPurchasesUpdated.
        if (result.responseCode != BillingClient.BillingResponseCode.OK) {
            purchaseListener?.onPurchaseResult(result.responseCode, result.debugMessage, null)
        }
    }

    override fun onPurchasesUpdated(result: BillingResult, purchases: MutableList<Purchase>?) {
        // A cancel, an error or a null list produces one report with no purchase attached.
        if (result.responseCode != BillingClient.BillingResponseCode.OK || purchases == null) {
            purchaseListener?.onPurchaseResult(result.responseCode, result.debugMessage, null)
            return
        }
        for (purchase in purchases) {
            // Purchases that are not yet in the PURCHASED state, such as pending ones, are skipped
            // without any report.
            if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) {
                continue
            }
            if (!PurchaseVerifier.isPurchaseValid(purchase)) {
                purchaseListener?.onPurchaseResult(VERIFY_ORDER_FAILED, "purchase not verified", purchase)
                continue
            }
            // Success is reported before acknowledgement; a successful acknowledge then sends a
            // second report with PURCHASE_FINISHED, and a failed one sends nothing more.
            purchaseListener?.onPurchaseResult(result.responseCode, result.debugMessage, purchase)
            // Purchases that are already acknowledged are reported but not acknowledged again.
            if (!purchase.isAcknowledged) {
                val params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
                playStoreBillingClient.acknowledgePurchase(params) { ack ->
                    if (ack.responseCode == BillingClient.BillingResponseCode.OK) {
                        purchaseListener?.onPurchaseResult(PURCHASE_FINISHED, ack.debugMessage, purchase)
                    }
                }
            }
        }
    }

    companion object INSTANCE {
        /** A purchase that PurchaseVerifier refused. */
        const val VERIFY_ORDER_FAILED = 4387

        /** A purchase that Play has acknowledged. */
        const val PURCHASE_FINISHED = 4388

        /**
         * Created on the first get(); Kotlin's default lazy mode is synchronized, so all threads
         * share one instance.
         */
        private val checker by lazy { GooglePlayChecker() }

        fun get(): GooglePlayChecker? = checker
    }
}
