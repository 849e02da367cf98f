/*
 * A string list that saves itself to a preference as a JSON array through toString and is read
 * back through fromString; for example, the ids a and b become ["a","b"].
 */
package com.torvizo.wkcast.main

import org.json.JSONArray

/**
 * Website ids kept in a preference (the pinned and the removed ones), stored as a JSON array.
 */
class PreferenceWebsiteList : ArrayList<String>() {

    override fun toString(): String = JSONArray(this).toString()

    companion object {
        /** An empty or unreadable value gives an empty list. */
        fun fromString(value: String): PreferenceWebsiteList {
            val list = PreferenceWebsiteList()
            // Any parse failure is swallowed, and entries read before the failure stay in the
            // list.
            try {
                val array = JSONArray(value)
                for (i in 0 until array.length()) {
                    list.add(array.getString(i))
                }
            } catch (e: Exception) {
            }
            return list
        }
    }
}
