/*
 * Builds the address bar's completion rows. The filter gathers rows on a background thread:
 * history matches sorted by score, then network suggestions, then one row per search engine. It
 * then replaces the shared completionItems list with those rows and refreshes the list. getView,
 * getCount and the view-type methods all read that same list, and getView draws each row by its
 * item kind. addClipboardItem adds a single clipboard URL row, but only while the list is still
 * empty.
 */
package com.torvizo.wkcast.browser.addressbar

import android.annotation.SuppressLint
import android.content.ClipDescription
import android.content.ClipboardManager
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.TextView
import com.torvizo.wkcast.browser.history.HistoryStore
import com.torvizo.wkcast.intl.R
import com.torvizo.wkcast.network.NetRequests
import com.torvizo.wkcast.search.SearchEngineManager
import com.torvizo.wkcast.util.UrlUtils

internal class CompletionAdapter(private val context: Context) : BaseAdapter(), Filterable {

    /**
     * Shared row list: publishResults replaces its contents in place, addClipboardItem appends to
     * it, and getView and getCount read it.
     */
    private var completionItems = ArrayList<BaseCompletionItem>()
    @SuppressLint("InflateParams")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val type = getItemViewType(position)
        var view = convertView
        // A new row view is inflated once, and its child views are cached in a ViewHolder tag so
        // that recycled views skip findViewById.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_address_completion, null)
            view.tag = ViewHolder(
                    view.findViewById(R.id.icon),
                    view.findViewById(R.id.primary_text),
                    view.findViewById(R.id.secondary_text),
                    view.findViewById(R.id.return_icon))
        }
        val holder = view!!.tag as ViewHolder

        val item = completionItems[position]
        holder.primaryText.text = item.title
        when (item) {
            is SearchCompletionItem -> {
                holder.secondaryText.visibility = View.GONE
                holder.icon.setImageResource(R.drawable.completion_item_word)
            }
            is UrlCompletionItem -> {
                holder.secondaryText.visibility = View.VISIBLE
                holder.secondaryText.text = item.url
                holder.icon.setImageResource(R.drawable.completion_item_url)
            }
            is ClipboardCompletionItem -> {
                holder.secondaryText.visibility = View.VISIBLE
                holder.secondaryText.text = item.title
                holder.primaryText.text = item.url
                holder.icon.setImageResource(R.drawable.ic_paste)
            }
            is SearchEngineCompletionItem -> holder.secondaryText.visibility = View.GONE
        }
        return view
    }

    override fun getItem(position: Int): Any = completionItems[position]

    override fun getItemViewType(position: Int) = itemTypeOf(completionItems[position])

    override fun getViewTypeCount() = itemTypeCount()

    override fun getItemId(position: Int) = position.toLong()

    override fun getCount() = completionItems.size

    private val completionFilter = object : Filter() {
        // This result has a count of 0, so publishResults leaves the current rows unchanged.
        private val emptyResults = FilterResults()

        override fun performFiltering(charSequence: CharSequence?): FilterResults {
            if (charSequence == null) {
                return emptyResults
            }

            val completionItems = ArrayList<BaseCompletionItem>()
            // If the history lookup fails, the error is logged and the step is skipped, so that
            // suggestions and engine rows are still returned.
            try {
                val historyEntries = HistoryStore.instance.search(charSequence.toString())
                // Sorts the entries by descending score; for example, scores 3, 9, 5 become 9, 5,
                // 3.
                if (historyEntries.size > 1) {
                    historyEntries.sortWith(ReverseScoreComparator())
                }
                for (entry in historyEntries) {
                    completionItems.add(UrlCompletionItem(entry.title, entry.url))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            val sources = NetRequests.SuggestionSource.getSuggestions(charSequence.toString())
            try {
                for (source in sources) {
                    // A suggestion that is a valid URL becomes a URL row whose title and URL are
                    // both the suggested text.
                    if (UrlUtils.isValidUrl(source.first)) {
                        completionItems.add(UrlCompletionItem(source.first, source.first))
                    } else {
                        completionItems.add(SearchCompletionItem(source.first))
                    }
                }
                // The list ends with a row per search engine, to search the typed words with it.
                for (engine in SearchEngineManager.instance.getSearchEngineList()) {
                    completionItems.add(SearchEngineCompletionItem(engine, charSequence.toString()))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return FilterResults().apply {
                values = completionItems
                count = completionItems.size
            }
        }

        override fun publishResults(charSequence: CharSequence?, filterResults: FilterResults) {
            try {
                // An empty result keeps the previously shown rows instead of clearing the list.
                if (filterResults.count > 0) {
                    completionItems.clear()
                    // The cast matches the ArrayList that performFiltering stores in values.
                    completionItems.addAll(filterResults.values as ArrayList<BaseCompletionItem>)
                    notifyDataSetChanged()
                }
            } catch (e: Exception) { }
        }
    }

    override fun getFilter() = completionFilter


    fun addClipboardItem(context: Context) {
        // The clipboard row is offered only when the list is empty, so it never mixes with filter
        // results.
        if (completionItems.size != 0) {
            return
        }
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        if (clipboard.hasPrimaryClip()
                && clipboard.primaryClipDescription?.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN) == true) {
            // Only the text of the clip's first item is checked, and only if it parses as a valid
            // URL.
            val text = clipboard.primaryClip?.getItemAt(0)?.text?.toString()
            if (text != null && UrlUtils.isValidUrl(text)) {
                completionItems.add(ClipboardCompletionItem(context.getString(R.string.clipdata), text))
                notifyDataSetChanged()
                return
            }
        }
        // The adapter is notified even when no row was added.
        notifyDataSetChanged()
    }
}
