/*
 * Keeps browsing history in the SQLite table "urls" and answers prefix searches over it. Callers
 * use the shared instance and must call initialize first, which builds the helper and opens the
 * database on a background thread. recordVisit schedules addVisit off the calling thread, which
 * either bumps visit_count on the row with the same url or inserts a new row with word1/word2
 * search terms. search runs range queries on url under each known prefix, then on word1 and word2,
 * each capped at ENOUGH_RESULTS rows ordered by visits and recency.
 */
package com.torvizo.wkcast.browser.history

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteException
import android.net.Uri
import android.os.AsyncTask
import com.torvizo.wkcast.util.UrlUtils

class HistoryStore {

    private lateinit var databaseOpenHelper: HistoryDatabaseHelper

    /**
     * Serves both as the LIMIT of each query and, doubled to 20, as the total at which search
     * stops adding word-column results.
     */
    private val ENOUGH_RESULTS = 10

    private object SingletonHolder {
        val instance = HistoryStore()
    }

    companion object {
        /**
         * The lazy property hands out the holder's single instance. databaseOpenHelper is
         * lateinit, so search throws if initialize has not run, while recordVisit's background
         * failure is caught and printed.
         */
        val instance: HistoryStore by lazy {
            SingletonHolder.instance
        }
    }

    fun initialize(context: Context) {
        databaseOpenHelper = HistoryDatabaseHelper(context)
        //
        // Open the database in the background.
        //
        AsyncTask.execute {
            try {
                databaseOpenHelper.writableDatabase
            } catch (e: SQLiteException) {
                // Failures to open the database are ignored here.
            }
        }
    }

    fun recordVisit(item: HistoryEntry) {
        val itemCopy = item.copy()
        AsyncTask.execute {
            try {
                addVisit(itemCopy)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun normalizeUrl(url: String): String {
        return url
    }

    private fun normalizeExp(exp: String): String {
        return exp
    }

    private fun addVisit(item: HistoryEntry) {
        if (!databaseOpenHelper.isAvailable()) {
            return
        }

        // Both normalizers return their input unchanged, so the raw url is the lookup key.
        val url = normalizeExp(normalizeUrl(item.url))

        val values = ContentValues()
        values.put("title", item.title)
        values.put("last_visit_time", item.lastVisitTime)

        // Expect at most one existing entry for this.
        var success = false
        // Column positions 0 and 3 are read below by index, so this depends on the order of
        // HistoryContract.projection.
        val cursor = databaseOpenHelper.readableDatabase.query(
                "urls",
                HistoryContract.projection,
                "url=?", arrayOf(url), null, null, null)
        if (cursor != null && cursor.moveToFirst()) {
            val id = cursor.getInt(0)
            // A row seen 4 times is stored with 5, and its title and last_visit_time are
            // overwritten with the new values.
            values.put("visit_count", cursor.getInt(3) + 1)
            databaseOpenHelper.readableDatabase.update(
                    "urls",
                    values,
                    "id=?",
                    arrayOf("" + id))
            success = true
        }
        cursor?.close()
        if (success) {
            return
        }

        // Create a new entry in the db.

        values.put("url", url)
        values.put("visit_count", 1)

        putWordColumns(values, url)

        databaseOpenHelper.writableDatabase.insert(
                "urls", null, values)
    }

    // Index URL terms for search.
    // Takes the host labels after the first one (after the first two when the
    // host starts with "www"), drops top-level domains, appends the path
    // segments and stores the first two terms in the word1 and word2 columns.
    private fun putWordColumns(contentValues: ContentValues, url: String) {
        try {
            val uri = Uri.parse(url)
            val host = uri.host ?: ""
            val pathSegments = uri.pathSegments
            val domainTerms = host.split(".")
            val domainTermsIndexOffset = if (domainTerms[0] == "www") 2 else 1
            val indexes = ArrayList<String>()
            for (i in domainTermsIndexOffset..domainTerms.lastIndex) {
                // Skip top-level domains.
                if (!UrlUtils.isTopLevelDomain(domainTerms[i])) {
                    indexes.add(domainTerms[i])
                }
            }
            indexes.addAll(pathSegments)

            // With fewer than two terms word2, or both columns, stay unset; any parse error is
            // swallowed and the row is still inserted without word columns.
            val l = Math.min(2, indexes.size)
            0.until(l).forEach { contentValues.put("word" + (it + 1), indexes[it]) }
        } catch (e: Exception) {
        }
    }

    fun search(word: String): ArrayList<HistoryEntry> {
        val results = ArrayList<HistoryEntry>()

        //
        // When the word carries none of the known URL prefixes, search URLs
        // under each prefix.
        //
        val urlPrefixes = HistoryContract.urlPrefixes
        // If the word already starts with a known prefix, the url search is skipped; otherwise
        // every prefix is prepended and queried, in list order.
        if (!urlPrefixes.any { word.startsWith(it) }) {
            // Plausible url prefixes first
            urlPrefixes.map {
                it + word
            }.forEach { results.addAll(queryUrlPrefix(it)) }
        }

        // Single-character words skip the word columns. Results are not de-duplicated, so one row
        // can appear from several queries.
        if (word.length >= 2) {
            // Match against "word1", then "word2".
            val phases = 1..2
            for (phase in phases) {
                results.addAll(queryWordPrefix(phase, word))
                // The count includes rows from the url queries, so the second phase can be skipped
                // entirely.
                if (results.size > ENOUGH_RESULTS * 2) {
                    // Stop looking for more results once there are enough.
                    return results
                }
            }
        }
        return results
    }

    private fun queryUrlPrefix(prefix: String): ArrayList<HistoryEntry> {
        val results = ArrayList<HistoryEntry>()
        if (!databaseOpenHelper.isAvailable()) {
            return results
        }

        // The range ends at the prefix with its last character incremented, so "abc" matches
        // ["abc", "abd"). An empty prefix would throw from last().
        val nextLastChar = prefix.last() + 1
        val end = prefix.substring(0, prefix.lastIndex) + nextLastChar

        val likeClause = "url >= ? AND url < ?"
        val likeArgs = arrayOf(prefix, end)
        val orderBy = "visit_count DESC, last_visit_time DESC"
        val cursor = databaseOpenHelper.readableDatabase.query(
                "urls",
                HistoryContract.projection,
                likeClause, likeArgs, null, null, orderBy, ENOUGH_RESULTS.toString())
        readItems(cursor, results)
        cursor?.close()
        return results
    }

    private fun queryWordPrefix(index: Int, word: String): ArrayList<HistoryEntry> {
        val results = ArrayList<HistoryEntry>()
        if (!databaseOpenHelper.isAvailable()) {
            return results
        }

        val nextLastChar = word.last() + 1
        val end = word.substring(0, word.lastIndex) + nextLastChar

        // index is 1 or 2 and selects word1 or word2; only the bounds are bound as arguments.
        val likeClause = "word$index >= ? AND word$index < ?"
        val likeArgs = arrayOf(word, end)
        val orderBy = "visit_count DESC, last_visit_time DESC"
        val cursor = databaseOpenHelper.readableDatabase.query(
                "urls",
                HistoryContract.projection,
                likeClause, likeArgs, null, null, orderBy, ENOUGH_RESULTS.toString())
        readItems(cursor, results)
        cursor?.close()
        return results
    }

    private fun readItems(cursor: Cursor?, result: ArrayList<HistoryEntry>) {
        // A null or empty cursor leaves result unchanged; rows are appended, never replacing what
        // callers already collected.
        if (cursor == null || !cursor.moveToFirst()) {
            return
        }
        while (!cursor.isAfterLast) {
            val url = cursor.getString(1)
            val title = cursor.getString(2)
            val visits = cursor.getInt(3)
            val id = cursor.getInt(4)
            val lastVisits = cursor.getLong(5)
            result.add(HistoryEntry(url, title, visits, id, lastVisits))
            cursor.moveToNext()
        }
    }
}
