/*
 * Reports whether an effect id is unlocked by looking it up in a set of ids read once, at
 * construction, from a JSON array string under the "fx_ids" preference. Listeners are kept in a
 * list without duplicates, and the id set changes only during that init load.
 */
package com.renvoza.core.locked_feature

import android.content.SharedPreferences
import org.json.JSONArray

class FxLockStore(sharedPreferences: SharedPreferences) : FxUnlockRepository {

    companion object {
        private const val KEY_FX_IDS = "fx_ids"
    }

    private val preferences = sharedPreferences
    private val listeners = mutableListOf<FxUnlockRepository.FxUnlockListener>()
    private val fxIds = mutableSetOf<String>()

    init {
        loadIds()
    }

    private fun loadIds() {
        // A missing key yields null and leaves the set empty, so every lookup returns false.
        preferences.getString(KEY_FX_IDS, null)?.let { json ->
          parseIds(JSONArray(json))
        }
    }

    private fun parseIds(json: JSONArray) {
        val ids = (0 until json.length()).map(json::getString)
        fxIds.clear()
        fxIds.addAll(ids)
    }

    override fun isFxUnlocked(fxId: String): Boolean = fxIds.contains(fxId)

    override fun removeListener(listener: FxUnlockRepository.FxUnlockListener) {
        listeners.remove(listener)
    }

    override fun addListener(listener: FxUnlockRepository.FxUnlockListener) {
        if (listeners.contains(listener)) {
            return
        }
        listeners.add(listener)
    }
}
