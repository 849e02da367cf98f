/*
 * Reports readiness only when a context exists and the application's database is ready.
 */
package com.torvizo.wkcast.dbmodel

import android.content.Context
import com.torvizo.wkcast.CastApplication

object AppStateChecker {
  fun isAppReady(context: Context?): Boolean {
    return context != null && CastApplication.instance?.isDatabaseReady() == true
  }
}
