/*
 * Sends usage events to Firebase Analytics, but only when AnalyticsConfig.isEnabled() is true and
 * the event name is not empty. trackUsers handles daily and first-open reporting, and keeps its
 * state in PreferenceStore. The public log functions pass through private wrappers, which build a
 * Bundle and call logEvent and swallow any exception it throws. Nothing is sent while
 * AnalyticsConfig.firebaseAnalytics is null.
 */
@file:JvmName("AnalyticsKt")

package com.torvizo.wkcast.analytics

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import com.torvizo.wkcast.util.ChannelManager
import com.torvizo.wkcast.util.PreferenceStore
import java.util.Calendar
import java.util.Locale

fun trackUsers(context: Context) {
    trackUserEvents(context)
}

fun handleException(e: java.lang.Exception) {
}

/**
 * Compares day-of-year and year in the default time zone, so 23:59 and 00:01 on the next day
 * differ; a stored default of 0L lies in a much earlier year, so the result is false.
 */
fun isSameDay(t1: Long, t2: Long): Boolean {
    val cal1 = Calendar.getInstance()
    cal1.timeInMillis = t1
    val cal2 = Calendar.getInstance()
    cal2.timeInMillis = t2
    return cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR) && cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
}

private fun trackUserEvents(context: Context) {
    val channel = ChannelManager.getChannelFrom(context)
    val lastActiveUserTime = PreferenceStore.get(context, "LAST_ACTIVE_USER_SENT_TIME", 0L) as Long ?: 0L
    val curTime = System.currentTimeMillis()
    // Sends at most once per local calendar day, because curTime is saved afterwards; the very
    // first call sees the 0L default and sends.
    if (!isSameDay(lastActiveUserTime, curTime)) {
        sendValueEventIfEnabled("ActiveUserChannel", channel)
        sendValueEventIfEnabled("ActiveUserCountry", Locale.getDefault().displayCountry)
        sendValueEventIfEnabled("ActiveUserLanguage", Locale.getDefault().displayLanguage)
        PreferenceStore.put(context, "LAST_ACTIVE_USER_SENT_TIME", curTime)
    }
    // Defaults to true and is set to false after sending, so the new-user events go out on the
    // first run only.
    val firstOpen = PreferenceStore.get(context, "FIRST_OPEN_APP", true) as Boolean
    if (firstOpen) {
        sendValueEventIfEnabled("NewUserChannel", channel)
        sendValueEventIfEnabled("NewUserCountry", Locale.getDefault().displayCountry)
        sendValueEventIfEnabled("NewUserLanguage", Locale.getDefault().displayLanguage)
        PreferenceStore.put(context, "FIRST_OPEN_APP", false)
    }
}

private fun sendEventIfEnabled(eventCategory: String) {
    if (AnalyticsConfig.isEnabled() && !TextUtils.isEmpty(eventCategory)) {
        sendEvent(eventCategory)
    }
}

private fun sendValueEventIfEnabled(key: String, value: String) {
    if (AnalyticsConfig.isEnabled() && !TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
        sendValueEvent(key, value)
    }
}

private fun sendParamsEventIfEnabled(key: String, vararg params: Map.Entry<String, String>) {
    if (AnalyticsConfig.isEnabled() && !TextUtils.isEmpty(key)) {
        sendParamsEvent(key, *params)
    }
}

fun logEvent(key: String) {
    sendEventIfEnabled(key)
}

fun logEventWithValue(key: String, value: String? = null) {
    // A null value becomes empty, which sendValueEventIfEnabled rejects, so no event is logged.
    sendValueEventIfEnabled(key, value ?: "")
}

fun logEventWithParams(key: String, vararg params: Map.Entry<String, String>,) {
    sendParamsEventIfEnabled(key, *params)
}

fun logEventWithPairs(key: String, vararg params: Pair<String, String>) {
    if (AnalyticsConfig.isEnabled() &&! TextUtils.isEmpty(key)) {
        val bundle = Bundle()
        // Bundle.putString overwrites an existing key, so among pairs with the same first value
        // the last one wins.
        params.forEach {
            bundle.putString(it.first, it.second)
        }
        AnalyticsConfig.firebaseAnalytics?.logEvent(key, bundle)
    }
}
private fun sendEvent(name: String) {
    if (AnalyticsConfig.isEnabled() &&! TextUtils.isEmpty(name)) {
        try {
            AnalyticsConfig.firebaseAnalytics?.logEvent(name, null)
        } catch (ex: Exception) {
        }
    }
}

private fun sendValueEvent(name: String, value: String) {
    if (AnalyticsConfig.isEnabled() &&! TextUtils.isEmpty(name)) {
        val v = if(TextUtils.isEmpty(value)) "unknown" else value
        val bundle = Bundle()
        // The value always goes under the parameter name "event", whatever the event name.
        bundle.putString("event", v)
        try {
            AnalyticsConfig.firebaseAnalytics?.logEvent(name, bundle)
        } catch (ex: Exception) {
        }
    }
}

private fun sendParamsEvent(key: String, vararg params: Map.Entry<String, String>) {
    if (AnalyticsConfig.isEnabled() &&! TextUtils.isEmpty(key)) {
        val bundle = Bundle()
        params.forEach {
            bundle.putString(it.key, it.value)
        }
        try {
            AnalyticsConfig.firebaseAnalytics?.logEvent(key, bundle)
        } catch (ex: Exception) {
        }
    }
}


fun setToList(set: HashSet<String>): List<String> {
    return set.toList()
}

/**
 * Duplicate strings collapse into one entry, and converting back yields the HashSet's unspecified
 * iteration order.
 */
fun listToSet(list: List<String>): HashSet<String> {
    return list.toHashSet()
}

fun onSearch(searchStr: String) {

}
