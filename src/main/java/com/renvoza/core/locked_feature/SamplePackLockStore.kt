/*
 * Reports a sample pack as locked when its id is in a set read once, at construction, from a JSON
 * array string under the "sample_pack_ids" preference.
 */
package com.renvoza.core.locked_feature

import android.content.SharedPreferences
import org.json.JSONArray

class SamplePackLockStore(sharedPreferences: SharedPreferences) : SamplePackLockSource {

    companion object {
        private const val KEY_SAMPLE_PACK_IDS = "sample_pack_ids"
    }

  private val preferences = sharedPreferences
  private val listeners = mutableListOf<SamplePackLockSource.SamplePackLockListener>()
  private val samplePackIds = mutableSetOf<String>()

    init {
        loadIds()
    }

    private fun loadIds() {
        // An absent key gives null, so the set stays empty and no pack is reported locked; a
        // malformed string makes the JSONArray constructor throw JSONException out of the
        // constructor.
        preferences.getString(KEY_SAMPLE_PACK_IDS, null)?.let { json ->
            parseIds(JSONArray(json))
        }
    }

    private fun parseIds(json: JSONArray) {
        val ids = (0 until json.length()).map(json::getString)
        samplePackIds.clear()
        samplePackIds.addAll(ids)
    }

    override fun isSamplePackLocked(samplePackId: String): Boolean = samplePackIds.contains(samplePackId)

  override fun removeListener(listener: SamplePackLockSource.SamplePackLockListener) {
    listeners.remove(listener)
  }

  override fun addListener(listener: SamplePackLockSource.SamplePackLockListener) {
        if (listeners.contains(listener)) {
            return
        }
        listeners.add(listener)
  }
}
