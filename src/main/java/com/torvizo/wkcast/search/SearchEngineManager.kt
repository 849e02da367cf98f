/*
 * Holds the search engines and which one is selected, shared through one lazily created instance.
 * loadEngines rebuilds the list from the remote config entry search_engine, then calls
 * getCurrentEngine. That call fills an empty selection from the key saved in PreferenceStore, or
 * else from the first entry. setCurrentEngine changes the selection and saves its key, and
 * getSearchEngineList seeds a built-in default whenever the list is empty.
 */
package com.torvizo.wkcast.search

import android.content.Context
import android.text.TextUtils
import com.torvizo.wkcast.util.PreferenceStore
import org.json.JSONArray
import org.json.JSONObject
import remote.config.RemoteConfigManager

class SearchEngineManager {
    private val searchEngineList = ArrayList<SearchEngine>()

    private var currentEngine : SearchEngine? = null
    /**
     * Index of currentEngine in searchEngineList; it is -1 until an engine is chosen.
     */
    private var currentEnginePos : Int = -1

    fun addDefaultEngine() {
        val defEngine = SearchEngine("8c1de65a0b2ca613efad04aa15dd73cd", "https://cdn.example/image/google-48.png", "https://www.google.com/search?q=%s", "Google")
        searchEngineList.add(defEngine)
        currentEngine = defEngine
        currentEnginePos = 0
    }


    fun getCurrentEngine(context: Context) : SearchEngine? {

        // Resolution runs only while nothing is selected, so later calls return the cached engine
        // even after loadEngines replaces the list.
        if (currentEngine == null) {
            val ck = PreferenceStore.get(context, "CURRENT_ENGINE_KEY", "") as String
            if (!TextUtils.isEmpty(ck)) {
                val list = ArrayList<Int>()
                for (i in 0 until searchEngineList.size) {
                    if (ck == searchEngineList[i].key) {
                        list.add(i)
                    }
                }

                // If several entries share the saved key, the last one wins; with no match the
                // selection stays null and the next call searches again.
                for (pos in list) {
                    currentEngine = searchEngineList[pos]
                    currentEnginePos = pos
                }

            } else {
                if (searchEngineList.isNotEmpty()) {
                    currentEngine = searchEngineList[0]
                    currentEnginePos = 0
                }
            }


        }

        return currentEngine
    }

    fun getSearchEngineList() : ArrayList<SearchEngine> {
        if (searchEngineList.isEmpty()) {
            addDefaultEngine()
        }
        return searchEngineList
    }

    fun loadEngines(context: Context) {
        try {
            val jsons = RemoteConfigManager.getInstance().getValue("search_engine", "") as String

            // Parsing comes before clear, so a config that fails to parse leaves the earlier list
            // in place.
            val json = JSONArray(jsons)
            searchEngineList.clear()

            val jsarr = ArrayList<JSONObject>()
            for (j in 0 until json.length()) {
                // Elements that are not JSON objects are skipped.
                val item = json.optJSONObject(j)
                if (item != null) {
                    jsarr.add(item)
                }
            }

            val engines = ArrayList<SearchEngine>(jsarr.size)
            for (ja in jsarr) {
                // Missing fields come back as empty strings, and the isValid check below decides
                // whether such an engine is kept.
                val ek = ja.optString("key")
                val eice = ja.optString("icon")
                val eurl = ja.optString("search_url")
                val eName = ja.optString("name")
                engines.add(SearchEngine(ek, eice, eurl, eName))
            }

            for (e in engines) {
                if (e.isValid()) {
                    searchEngineList.add(e)
                }
            }

        } catch (e : Exception) {
            // A missing or malformed remote config is ignored
        }
        getCurrentEngine(context)
    }


    fun setCurrentEngine(context: Context, engine: SearchEngine?) {
        if (engine != null && engine.isValid()) {
            currentEngine = engine
            // Only the key is persisted, so a fresh instance's getCurrentEngine can find the
            // engine again in the loaded list.
            PreferenceStore.put(context, "CURRENT_ENGINE_KEY", engine.key)
        }
    }





    private object SingletonHolder {
        val instance = SearchEngineManager()

    }

    companion object {
        /**
         * The lazy delegate defers touching the holder until first access, and every caller gets
         * the holder's single instance.
         */
        val instance: SearchEngineManager by lazy { SearchEngineManager.SingletonHolder.instance }
    }


}
