/*
 * Keeps NetModel rows in a Sugar ORM table, looked up by their router value against the NET_ADDR
 * column, with soft deletion through the IS_VALID flag. upsert and invalidate both find the
 * current valid row through findByUrl before saving, and findTopModels ranks valid rows by play
 * count. Every call returns null or false until AppStateChecker reports the app ready.
 */
package com.torvizo.wkcast.dbmodel

import android.content.Context
import android.text.TextUtils
import com.orm.SugarRecord
import com.torvizo.wkcast.net.NetModel

object NetModelStore {
    /**
     * @param netModel model
     * @return 1. false app未初始化完成
     *         2. true
     */
    fun invalidate(context: Context, netModel: NetModel): Boolean {
        if (!netModel.checkRight() || !AppStateChecker.isAppReady(context)) {
            return false
        }
        // Only a row still flagged valid is found, so calls after the first find nothing and
        // change nothing, yet still return true.
        val lastNetModel = findByUrl(context, netModel.router)
        lastNetModel?.let {
            lastNetModel.valid = false
            lastNetModel.save()
        }
        return true
    }

    /**
     * @param url url
     * @return 1. null no record or app未初始化完成
     *         2. netModel
     */
    fun findByUrl(context: Context, url: String): NetModel? {
        if (TextUtils.isEmpty(url) || !AppStateChecker.isAppReady(context)) {
            return null
        }
        return try {
            // Only the first matching valid row is used, and any exception from the query becomes
            // null, the same as no match.
            val netModels = SugarRecord.find(NetModel::class.java, "NET_ADDR = ? AND IS_VALID = 1", url)
            if (netModels == null || netModels.isEmpty()) {
                return null
            }
            netModels[0]
        } catch (e: Exception) {
            null
        }
    }

    /**
     * @return 1. null app未初始化完成
     *         2. exception
     *         3. list size = 0
     *         4. list size > 0
     */
    fun findTopModels(context: Context): MutableList<NetModel>? {
        if (!AppStateChecker.isAppReady(context)) {
            return null
        }
        return try {
            // The arguments are the where clause, its args, an empty group by, the order and the
            // limit: at most 9 valid rows, highest PLAYER_COUNT first.
            SugarRecord.find(NetModel::class.java, "IS_VALID = ?", arrayOf("1"), "", "PLAYER_COUNT desc", "9")
        } catch (e: Exception) {
            null
        }
    }

    /**
     * @param netModel model
     * @return 1. false app未初始化完成
     *         2. true
     */
    fun upsert(context: Context, netModel: NetModel): Boolean {
        if (!netModel.checkRight() || !AppStateChecker.isAppReady(context)) {
            return false
        }
        val lastNetModel = findByUrl(context, netModel.router)
        // A lookup that threw also lands here, so the incoming model is saved as its own row with
        // its count plus one, e.g. 0 becomes 1.
        if (lastNetModel == null) {
            netModel.playerCount = netModel.playerCount + 1
            netModel.valid = true
            netModel.save()
        } else {
            lastNetModel.valid = true
            // The existing row keeps its id and its count goes up by one, e.g. 4 becomes 5, while
            // it takes the incoming router, name and picture.
            lastNetModel.playerCount = lastNetModel.playerCount + 1
            lastNetModel.router = netModel.router
            lastNetModel.netName = netModel.netName
            lastNetModel.netPic = netModel.netPic
            lastNetModel.save()
        }
        return true
    }
}
