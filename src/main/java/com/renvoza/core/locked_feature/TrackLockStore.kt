/*
 * Reports a track as locked when its id is in a set read during construction from the "track_ids"
 * preference, stored as a JSON array of strings.
 */
package com.renvoza.core.locked_feature

import android.content.SharedPreferences
import org.json.JSONArray

class TrackLockStore(sharedPreferences: SharedPreferences) : TrackLockSource {
    companion object {
        private const val KEY_TRACK_IDS = "track_ids"
    }

    private val preferences = sharedPreferences
    private val listeners = mutableListOf<TrackLockSource.TrackLockListener>()
    private val trackIds = mutableSetOf<String>()

    /**
     * This init block must stay after the property declarations: Kotlin runs initialisers in
     * source order, and moving it above preferences or trackIds would read them before they are
     * set.
     */
    init {
        loadIds()
    }

    override fun addListener(listener: TrackLockSource.TrackLockListener) {
        if (listeners.contains(listener)) {
            return
        }
        listeners.add(listener)
    }

    override fun removeListener(listener: TrackLockSource.TrackLockListener) {
        listeners.remove(listener)
    }

    override fun isTrackLocked(trackId: String): Boolean = trackIds.contains(trackId)

    private fun parseIds(json: JSONArray) {
        val ids = (0 until json.length()).map(json::getString)
        trackIds.clear()
        trackIds.addAll(ids)
    }

    private fun loadIds() {
        preferences.getString(KEY_TRACK_IDS, null)?.let { json ->
            parseIds(JSONArray(json))
        }
    }
}
