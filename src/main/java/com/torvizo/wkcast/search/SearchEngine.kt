package com.torvizo.wkcast.search

import android.text.TextUtils

/**
 * A web search: searchUrl holds %s where the query goes.
 */
data class SearchEngine(val key: String, val icon: String, val searchUrl: String, val name: String) {

    fun isValid(): Boolean = !TextUtils.isEmpty(key) && searchUrl.contains("%s")
}
