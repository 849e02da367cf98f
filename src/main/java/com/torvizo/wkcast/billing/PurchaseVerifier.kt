/*
 * Decides whether a Play Billing purchase is genuine. isPurchaseValid first requires the purchase
 * JSON to have an orderId that starts with "GPA.". It then has verifyPurchase decode a Base64
 * X.509 RSA public key and check the Base64 signature over the exact JSON text with SHA1withRSA.
 * The object keeps no mutable state. isPurchaseValid reports bad input as false, while a missing
 * algorithm is rethrown as RuntimeException.
 */
package com.torvizo.wkcast.billing

import android.text.TextUtils
import android.util.Base64
import com.android.billingclient.api.Purchase
import java.io.IOException
import java.security.InvalidKeyException
import java.security.KeyFactory
import java.security.NoSuchAlgorithmException
import java.security.PublicKey
import java.security.Signature
import java.security.SignatureException
import java.security.spec.InvalidKeySpecException
import java.security.spec.X509EncodedKeySpec
import org.json.JSONObject

object PurchaseVerifier {
    private const val TAG = "GP/Security"
    private const val KEY_FACTORY_ALGORITHM = "RSA"
    private const val SIGNATURE_ALGORITHM = "SHA1withRSA"
    const val BASE_64_ENCODED_PUBLIC_KEY = "YOUR_BASE64_ENCODED_PUBLIC_KEY"

    @Throws(IOException::class)
    private fun decodePublicKey(encodedPublicKey: String): PublicKey {
        try {
            val decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT)
            val keyFactory = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM)
            return keyFactory.generatePublic(X509EncodedKeySpec(decodedKey))
        } catch (e: NoSuchAlgorithmException) {
            // An absent RSA implementation is a platform failure, not a bad key, so it is rethrown
            // unchecked rather than reported as invalid input.
            throw RuntimeException(e)
        } catch (e: InvalidKeySpecException) {
            val msg = "Invalid key specification: $e"
            throw IOException(msg)
        }
    }

    /**
     * An undecodable signature, a key that cannot init the verifier, or malformed signature bytes
     * all give false. Only a missing SHA1withRSA implementation escapes, as RuntimeException.
     */
    private fun verifySignature(publicKey: PublicKey, signedData: String, signature: String): Boolean {
        val signatureBytes: ByteArray
        try {
            signatureBytes = Base64.decode(signature, Base64.DEFAULT)
        } catch (e: IllegalArgumentException) {
            return false
        }
        try {
            val signatureAlgorithm = Signature.getInstance(SIGNATURE_ALGORITHM)
            signatureAlgorithm.initVerify(publicKey)
            // The signature covers the UTF-8 bytes of the exact JSON string, so any reformatting
            // of the signed text makes verification fail.
            signatureAlgorithm.update(signedData.toByteArray(Charsets.UTF_8))
            if (!signatureAlgorithm.verify(signatureBytes)) {
                return false
            }
            return true
        } catch (e: NoSuchAlgorithmException) {
            throw RuntimeException(e)
        } catch (e: InvalidKeyException) {
            return false
        } catch (e: SignatureException) {
            return false
        }
    }

    /**
     * optString makes a missing orderId fail the prefix check, and unparsable JSON is swallowed.
     * Example: {"orderId":"GPA.1"} gives true, while {} or plain text gives false.
     */
    fun isPlayStoreOrderId(order: String?): Boolean {
        if (order == null) {
            return false
        }
        try {
            val orderId = JSONObject(order).optString("orderId")
            if (orderId.startsWith("GPA.")) {
                return true
            }
        } catch (e: Exception) {
            // not a parsable order; treated as not coming from Google Play
        }
        return false
    }

    fun isPurchaseValid(p: Purchase?): Boolean {
        if (p == null) {
            return false
        }
        // This cheap prefix check runs before any key parsing or cryptography.
        if (!isPlayStoreOrderId(p.originalJson)) {
            return false
        }
        // IOException from a bad key spec and IllegalArgumentException from bad Base64 both become
        // false here, so callers of isPurchaseValid never see them.
        return try {
            verifyPurchase(BASE_64_ENCODED_PUBLIC_KEY, p.originalJson, p.signature)
        } catch (e: IOException) {
            false
        } catch (e: IllegalArgumentException) {
            false
        }
    }

    @Throws(IOException::class)
    fun verifyPurchase(base64PublicKey: String, signedData: String, signature: String): Boolean {
        // Any empty argument returns false before key decoding is attempted.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signature)) {
            return false
        }
        return verifySignature(decodePublicKey(base64PublicKey), signedData, signature)
    }
}
