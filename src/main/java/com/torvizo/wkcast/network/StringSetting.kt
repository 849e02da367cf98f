/*
 * Holds a named string setting. It moves the value between memory, PreferenceStore and incoming
 * JSON, and hands the registry list to the PreferenceItem constructor.
 */
package com.torvizo.wkcast.network

import android.content.Context
import com.torvizo.wkcast.util.PreferenceStore
import java.util.ArrayList
import org.json.JSONObject

class StringSetting(
    val key: String,
    var value: String,
    registry: ArrayList<PreferenceItem>
) : PreferenceItem(registry) {

    override fun save(context: Context) {
        PreferenceStore.put(context, key, value)
    }

    /**
     * Only a successful read under key replaces the value, which is then persisted at once. A
     * missing key throws and leaves both memory and storage unchanged.
     */
    override fun loadFromJson(jsonObj: JSONObject, context: Context) {
        try {
            value = jsonObj.getString(key)
            save(context)
        } catch (e: Exception) {
            // missing or non-string entry; keep the current value
        }
    }

    override fun restore(context: Context) {
        // The current value is passed as the fallback, and the result is cast to String, which
        // throws if the store returns another type.
        value = PreferenceStore.get(context, key, value) as String
    }
}
