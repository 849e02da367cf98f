/*
 * Holds one shared set of ad-blocking rules: a map from decoded site target to rule strings, and a
 * list of URLs to intercept. Each getter loads the bundled asset JSON when its collection is
 * empty. refreshFromRemoteConfig makes sure the asset rules are loaded first, then parses a remote
 * JSON string on top of them. Both sources pass through parseRules, which replaces each site's
 * entry and appends new intercept URLs.
 */
package com.torvizo.wkcast.ad

import android.content.Context
import android.text.TextUtils
import android.util.Base64
import com.torvizo.wkcast.util.WebsiteConfig
import org.json.JSONObject
import remote.config.RemoteConfigManager

class AdBlockRules private constructor() {

    companion object {
        /**
         * Lazy singleton: every caller shares the same rule collections.
         */
        private val holderInstance: AdBlockRules by lazy {
            InstanceHolder.getInstance()
        }

        fun getInstance(): AdBlockRules {
            return holderInstance
        }
    }

    private object InstanceHolder {
        private val instance = AdBlockRules()
        fun getInstance(): AdBlockRules {
            return instance
        }
    }

    /**
     * The parsed asset is cached after the first successful read; a null result leaves it null, so
     * the read is retried on the next call.
     */
    private var cachedData: JSONObject? = null
    private val assetFileName = "adblock.json"

    private var adFilterMap = HashMap<String, ArrayList<String>>()
    private var adInterceptUrlList: ArrayList<String> = ArrayList()

    private fun loadAssetData(context: Context): JSONObject? {
        if (cachedData == null){
            cachedData = WebsiteConfig.readJsonFromAssets(context, assetFileName)
        }
        return cachedData
    }

    fun getAdFilterMap(context: Context): HashMap<String, ArrayList<String>> {
        // A reload happens only while the map is empty, so an asset with no sites is parsed again
        // on every call.
        if (adFilterMap.isEmpty()) {
            loadFromAssets(context)
        }
        return adFilterMap
    }

    fun getAdInterceptUrls(context: Context): ArrayList<String> {
        if (adInterceptUrlList.isEmpty()) {
            loadFromAssets(context)
        }
        return adInterceptUrlList
    }

    fun refreshFromRemoteConfig(context: Context){
        // Loading the asset first lets remote entries for the same site key override asset ones. A
        // missing key, a non-string value or malformed JSON is swallowed, and the asset rules stay
        // in place.
        getInstance().getAdFilterMap(context)
        try {
            val jsonStr = RemoteConfigManager.getInstance().getValue("siteshideAd", "") as String
            parseRules(JSONObject(jsonStr))
        } catch (e: Exception) {
        }
    }

    fun parseRules(jsonObject: JSONObject?) {
        if (jsonObject == null){
            return
        }
        // Only input shaped like {"data": {...}} is used; anything else leaves the collections
        // unchanged.
        val dataJSONObject = jsonObject.optJSONObject("data") ?: return

        val dataSites = dataJSONObject.optJSONArray("sites")
        if (dataSites != null) {
            (0 until dataSites.length()).forEach { i ->
                val data = dataSites.optJSONObject(i)
                if (data != null) {
                    val target = data.optString("target")
                    if (!TextUtils.isEmpty(target)) {
                        val rules = data.optJSONArray("rules")
                        val listData = arrayListOf<String>()
                        // A site without a rules array gets an empty list.
                        (0 until (rules?.length() ?: 0)).forEach { i ->
                            val ruleString = rules.optString(i)
                            if (!TextUtils.isEmpty(ruleString)) {
                                listData.add(ruleString)
                            }
                        }
                        // The site target is stored Base64-encoded
                        val site = String(Base64.decode(target, Base64.DEFAULT), Charsets.UTF_8)
                        // A later source replaces a site's whole rule list rather than merging it.
                        adFilterMap[site] = listData
                    }
                }
            }
        }
        val intercept_urls = dataJSONObject.optJSONArray("intercept_urls")
        if (intercept_urls != null){
            (0 until intercept_urls.length()).forEach { i ->
                val ruleString = intercept_urls.optString(i)
                if (!TextUtils.isEmpty(ruleString)) {
                    // The linear contains check keeps URLs unique across repeated asset and remote
                    // parses.
                    if (!adInterceptUrlList.contains(ruleString)){
                        adInterceptUrlList.add(ruleString)
                    }
                }
            }
        }
    }

    fun loadFromAssets(context: Context) {
        val jsonObject = loadAssetData(context) ?: return
        parseRules(jsonObject)
    }
}
