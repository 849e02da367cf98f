package com.torvizo.wkcast.browser.addressbar

import com.torvizo.wkcast.search.SearchEngine

/**
 * A row of the address bar's completion list.
 */
internal sealed class BaseCompletionItem(val title: String?)

/** A term to search for. */
internal class SearchCompletionItem(title: String) : BaseCompletionItem(title)

/** A page to open, from the history or the suggestions. */
internal class UrlCompletionItem(title: String?, val url: String) : BaseCompletionItem(title)

/** An address on the clipboard. */
internal class ClipboardCompletionItem(title: String, val url: String) : BaseCompletionItem(title)

/** A search engine to search the typed words with. */
internal class SearchEngineCompletionItem(val engine: SearchEngine, val query: String) : BaseCompletionItem(engine.name)
