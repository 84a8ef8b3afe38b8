/*
 * Reports a skin as locked when its id is in a set loaded during construction from the "skin_ids"
 * preference, stored as a JSON array of strings.
 */
package com.renvoza.core.locked_feature

import android.content.SharedPreferences
import org.json.JSONArray

class SkinLockStore(sharedPreferences: SharedPreferences) : SkinLockSource {
    companion object {
        private const val KEY_SKIN_IDS = "skin_ids"
    }

    private val preferences = sharedPreferences
    private val listeners = mutableListOf<SkinLockSource.SkinLockListener>()
    private val skinIds = mutableSetOf<String>()

    init {
        loadIds()
    }

    private fun loadIds() {
        preferences.getString(KEY_SKIN_IDS, null)?.let { json ->
            parseIds(JSONArray(json))
        }
    }

    private fun parseIds(json: JSONArray) {
        // Indexes 0 to length minus one are read in order; clearing first makes the set match the
        // stored array, and duplicate ids in the array collapse to one entry.
        val ids = (0 until json.length()).map(json::getString)
        skinIds.clear()
        skinIds.addAll(ids)
    }

    override fun addListener(listener: SkinLockSource.SkinLockListener) {
        if (listeners.contains(listener)) {
            return
        }
        listeners.add(listener)
    }

    override fun isSkinLocked(skinId: String): Boolean = skinIds.contains(skinId)

    override fun removeListener(listener: SkinLockSource.SkinLockListener) {
        listeners.remove(listener)
    }
}
