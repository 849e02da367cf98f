/*
 * Holds a shared, nullable Firebase handle and reads the on/off switch from a build flag.
 */
package com.torvizo.wkcast.analytics

import com.google.firebase.analytics.FirebaseAnalytics
import com.torvizo.wkcast.config.BuildConfig

/**
 * Where analytics events go; CastApplication sets the Firebase instance at start.
 */
object AnalyticsConfig {
    var firebaseAnalytics: FirebaseAnalytics? = null

    fun isEnabled(): Boolean = BuildConfig.IS_ENABLED
}
