/*
 * Maps each completion item kind to a fixed view type from 0 to 3, consistent with itemTypeCount.
 */
package com.torvizo.wkcast.browser.addressbar

internal fun itemTypeOf(obj: BaseCompletionItem) = when(obj) {
    is SearchCompletionItem -> 0
    is UrlCompletionItem -> 1
    is ClipboardCompletionItem -> 2
    is SearchEngineCompletionItem -> 3
}

internal fun itemTypeCount() = 4
