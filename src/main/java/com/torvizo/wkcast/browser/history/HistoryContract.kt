/*
 * Holds constants only. HistoryStore finds the id by its position in the projection, so reordering
 * the projection changes which column it reads.
 */
package com.torvizo.wkcast.browser.history

/**
 * The "urls" table as HistoryStore reads it. The projection holds the row id both first and
 * fifth, where the visit update and the row reader each look for it.
 */
object HistoryContract {
    val projection = arrayOf("id", "url", "title", "visit_count", "id", "last_visit_time")

    /** What a typed address most likely begins with, most likely first. */
    val urlPrefixes = listOf("http://", "https://", "http://www.", "https://www.")
}
