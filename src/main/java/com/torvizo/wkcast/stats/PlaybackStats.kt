package com.torvizo.wkcast.stats

import com.torvizo.wkcast.CastApplication
import com.torvizo.wkcast.analytics.StatHelper
import com.torvizo.wkcast.dbmodel.CastVideoHistory
import com.torvizo.wkcast.dbmodel.VideoHistoryManager

/**
 * What is cast: each URL goes into the cast history, and a failed cast is reported.
 */
class PlaybackStats private constructor() {

    fun setPlayUrl(url: String) {
        val context = CastApplication.instance ?: return
        VideoHistoryManager.saveHistory(context, CastVideoHistory(url, "", ""))
    }

    fun setErrorCode(code: Int) {
        StatHelper.logEventWithInt(CastApplication.instance, "cast_error_code", code)
    }

    fun setFailedUrl(url: String) {
        StatHelper.logEventWithValue("cast_failed_url", url)
    }

    fun setErrorMessage(message: String?) {
        StatHelper.logEventWithValue("cast_error_message", message)
    }

    companion object {
        @JvmField
        val inst = PlaybackStats()
    }
}
