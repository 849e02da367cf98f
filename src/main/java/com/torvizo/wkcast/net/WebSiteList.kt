/*
 * Splits a JSON array of site entries into pages of at most ten NetModel items, skipping
 * non-object entries and items failing checkRight.
 */
package com.torvizo.wkcast.net

import org.json.JSONArray

class WebSiteList() : BaseNetList() {

    var netModelList = ArrayList<ArrayList<NetModel>>()

    constructor(webSiteArray: JSONArray) : this() {
        type = TYPE_WEB
        var modelList = ArrayList<NetModel>()
        for (i in 0 until webSiteArray.length()) {
            // A page is closed only when the next entry arrives with ten already held; e.g. 23
            // valid entries give pages of 10, 10 and 3.
            if (modelList.size == 10) {
                netModelList.add(modelList)
                modelList = ArrayList()
            }
            val jsonObj = webSiteArray.optJSONObject(i)
            if (jsonObj != null) {
                val name = jsonObj.optString("name")
                val icon = jsonObj.optString("icon")
                val router = jsonObj.optString("router")
                val item = NetModel(name, icon, router)
                if (item.checkRight()) {
                    modelList.add(item)
                }
            }
        }
        // Adds the last page, full or partial; an empty array leaves netModelList empty.
        if (modelList.isNotEmpty()) {
            netModelList.add(modelList)
        }
    }

}
