/*
 * Turns a JSONArray of strings into a list of pairs with empty second values, putting the given
 * search key at index 0. Every array entry must be a String, or the cast throws
 * ClassCastException.
 */
package com.torvizo.wkcast.util

import android.content.Context
import org.json.JSONArray

object SearchKeyBuilder {
    fun buildSearchKeys(context: Context, searchKey: String, keyJson: JSONArray): ArrayList<Pair<String, String>> {
        val searchKeys = ArrayList<Pair<String, String>>()
        // The list is still empty here, so this method copies every array entry.
        if (searchKeys.size < 10) {
            for (i in 0 until keyJson.length()) {
                val tempObj = keyJson.get(i)
                val keyOb = tempObj as String
                searchKeys.add(Pair(keyOb, ""))
            }
        }
        searchKeys.add(0, Pair(searchKey, ""))
        return searchKeys
    }

    fun buildSearchKeyPairs(searchKey: String, keyJson: JSONArray): ArrayList<Pair<String, String>> {
        val searchKeys = ArrayList<Pair<String, String>>()
        for (i in 0 until keyJson.length()) {
            val tempObj = keyJson.get(i)
            val keyOb = tempObj as String
            // This method keeps only the first ten entries, so the result holds at most eleven
            // pairs.
            if (searchKeys.size < 10) {
                searchKeys.add(Pair(keyOb, ""))
            }
        }
        // Inserting at 0 shifts the copied keys one place right.
        searchKeys.add(0, Pair(searchKey, ""))
        return searchKeys
    }
}
