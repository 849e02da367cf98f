/*
 * Keeps video history records through SugarRecord, keyed by the MD5 of the trimmed video URL, and
 * marks rows invalid with an IS_VALID flag instead of removing them. Every method first checks
 * AppStateChecker and returns null or false when the app is not ready. saveHistory uses findByUrl
 * to update a matching valid row or insert a new one, and the read methods return only valid rows,
 * newest first.
 */
package com.torvizo.wkcast.dbmodel

import android.content.Context
import android.text.TextUtils
import com.torvizo.wkcast.util.Miscellaneous
import com.orm.SugarRecord

object VideoHistoryManager {

  fun saveHistory(context: Context, videoHistory: CastVideoHistory): Boolean {
    if (!videoHistory.checkRight() || !AppStateChecker.isAppReady(context)) {
      return false
    }
    // Only valid rows match, so saving an invalidated URL again creates a new row rather than
    // reviving the old one.
    var history: CastVideoHistory? = findByUrl(context, videoHistory.getVideoUrl())
    if (history == null) {
      videoHistory.setValid(true)
      videoHistory.save()
    } else {
      history.setVideoPic(videoHistory.getVideoPic())
      history.setVideoTitle(videoHistory.getVideoTitle())
      history.setValid(true)
      history.setVideoUrl(videoHistory.getVideoUrl())
      // The MD5 is recomputed from the stored URL so that the column findByUrl queries stays in
      // step with it.
      history.setMd5(Miscellaneous.string2md5(history.getVideoUrl().trim()))
      history.setTime(videoHistory.getTime())
      history.save()
    }
    return true
  }

  fun findByUrl(context: Context, videoUrl: String): CastVideoHistory? {
    var list: MutableList<*>? = null
    if (TextUtils.isEmpty(videoUrl) || !AppStateChecker.isAppReady(context)) {
      return null
    }
    try {
      list = (SugarRecord.find(CastVideoHistory::class.java, "MD5 = ? AND IS_VALID = 1",
          Miscellaneous.string2md5(videoUrl.trim()))
          ?: return null)
    } catch (e: Exception) {
    }
    // Query errors are swallowed, so a failure looks the same as no match; when several rows
    // match, the first one returned wins.
    return if (list == null || list.isEmpty()) {
      null
    } else list.get(0) as CastVideoHistory
  }

  /**
   * Works like getValidHistory but is capped at the 20 newest rows by TIME, and an empty result
   * becomes null.
   */
  fun getRecentHistory(context: Context): ArrayList<CastVideoHistory>? {
    if (!AppStateChecker.isAppReady(context)) {
      return null
    }
    try {
      val list = SugarRecord.find(
          CastVideoHistory::class.java,
          " IS_VALID = 1 ORDER BY TIME DESC limit 0, 20"
      ) as ArrayList<CastVideoHistory>
      if (list.isEmpty()) {
        return null
      }
      return list
    } catch (e: Exception) {
    }
    return null
}

    fun getValidHistory(context: Context): ArrayList<CastVideoHistory>? {
        if (!AppStateChecker.isAppReady(context)) {
            return null
        }
        try {
            val list = SugarRecord.find(
                CastVideoHistory::class.java,
                    " IS_VALID = 1 ORDER BY TIME DESC"
            ) as ArrayList<CastVideoHistory>
            if (list.isEmpty()) {
                return null
            }
            return list
        } catch (e: Exception) {
        }
        return null
}

    fun invalidate(context: Context, videoHistory: CastVideoHistory): Boolean {
        if (!videoHistory.checkRight() || !AppStateChecker.isAppReady(context)) {
            return false
        }
        val local = findByUrl(context, videoHistory.getVideoUrl())
        if (local != null) {
            local.setValid(false)
            local.save()
        }
        // Returns true even when no valid row matched.
        return true
    }

    fun invalidateAll(context: Context): Boolean {
        if (!AppStateChecker.isAppReady(context)) {
            return false
        }
        // An exception part way through leaves the rows already saved invalidated and returns
        // false; having no valid rows counts as success.
        try {
            val histories = SugarRecord.find(
                    CastVideoHistory::class.java,
                    " IS_VALID = 1"
            )
            if (histories == null || histories.isEmpty()) {
                return true
            }
            var i = 0
            val size = histories.size
            while (i < size) {
                val mHistory = histories[i] as CastVideoHistory
                mHistory.setValid(false)
                mHistory.save()
                i += 1
            }
            return true
        } catch (e: Exception) {
        }
        return false
    }

}
