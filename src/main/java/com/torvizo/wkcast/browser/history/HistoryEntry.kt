/*
 * Builds a fresh visit from its defaults: one visit, id 0, stamped now.
 */
package com.torvizo.wkcast.browser.history

/**
 * One visited page. Its score ranks it among completions: more visits rank higher, and a visit
 * counts for less as days pass.
 */
data class HistoryEntry(
    val url: String,
    val title: String?,
    val visitCount: Int = 1,
    val id: Int = 0,
    val lastVisitTime: Long = System.currentTimeMillis()
) {
    /**
     * For example, 4 visits last seen 3 days ago score 4 / (1 + 3) = 1.0, while 4 visits seen just
     * now score 4.
     */
    val score: Double
        get() = visitCount / (1.0 + (System.currentTimeMillis() - lastVisitTime) / DAY_MILLIS)

    private companion object {
        const val DAY_MILLIS = 24 * 60 * 60 * 1000.0
    }
}
