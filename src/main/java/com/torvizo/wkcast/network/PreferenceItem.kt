/*
 * A base for settings that can be saved, restored, or loaded from JSON.
 */
package com.torvizo.wkcast.network

import android.content.Context
import java.util.ArrayList
import org.json.JSONObject

/**
 * One stored setting. Each item adds itself to the registry it is given, so the owner of the
 * registry can restore or update all of its settings at once.
 */
abstract class PreferenceItem(registry: ArrayList<PreferenceItem>) {

    init {
        // This runs before the subclass's own fields are set, so the registry holds the item
        // before it is fully built.
        registry.add(this)
    }

    abstract fun save(context: Context)

    abstract fun loadFromJson(jsonObj: JSONObject, context: Context)

    abstract fun restore(context: Context)
}
