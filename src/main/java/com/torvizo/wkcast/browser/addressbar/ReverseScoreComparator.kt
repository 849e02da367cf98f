/*
 * Orders history entries by score with the highest first, by comparing the second score against
 * the first; any other type fails the cast.
 */
package com.torvizo.wkcast.browser.addressbar

import com.torvizo.wkcast.browser.history.HistoryEntry

internal class ReverseScoreComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val first = a as HistoryEntry
        val second = b as HistoryEntry
        return compareValues(second.score, first.score)
    }
}
