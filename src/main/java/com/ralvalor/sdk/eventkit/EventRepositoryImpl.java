/*
 * Keeps a list of events, bounded in size, that is stored as JSON in SharedPreferences under the
 * "events" key. The list loads from preferences the first time add, get or clear is called. After
 * that, each add or clear rewrites the whole stored list.
 */
package com.ralvalor.sdk.eventkit;

import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import sdk.core.common.base.Preconditions;
import sdk.core.common.base.log.Logger;

class EventRepositoryImpl implements EventRepository {

    private static final String TAG = "EventRepositoryImpl";

    @NonNull
    private final SharedPreferences preferences;
    /**
     * Capacity; for example, with maxSize 3 and three stored events, a fourth add drops the oldest
     * one first.
     */
    private final int maxSize;

    private boolean loaded = false;
    @NonNull
    private final List<Event> events;

    EventRepositoryImpl(@NonNull SharedPreferences preferences, int maxSize) {
        Preconditions.checkNotNull(preferences);

        this.preferences = preferences;
        this.maxSize = maxSize;

        events = new ArrayList<Event>();
    }

    private void loadEvents() {
        if (loaded) {
            return;
        }

        // If parsing fails, the error is logged and the list stays empty; loaded is still set, so
        // the next save overwrites the stored string.
        String json = preferences.getString("events", null);
        if (json != null) {
            try {
                List<Event> eventList = Event.parseList(json);
                events.addAll(eventList);
            } catch (JSONException e) {
                Logger.logError(TAG, "Events load from repository failed", e);
            }
        }

        loaded = true;
    }

    private void saveEvents() {
        try {
            String json = Event.listToJson(events);
            // apply() updates memory at once and writes to disk in the background.
            preferences.edit().putString("events", json).apply();
        } catch (JSONException e) {
            Logger.logError(TAG, "Events save to repository failed", e);
        }
    }

    @Override
    public void add(@NonNull Event event) {
        loadEvents();

        // Removes only one event per add, at index 0, which is the oldest.
        if (events.size() >= maxSize) {
            events.remove(0);
        }

        events.add(event);

        saveEvents();
    }

    @NonNull
    @Override
    public List<Event> get() {
        loadEvents();
        // Returns a copy, so callers can change it without touching the stored list.
        return new ArrayList<Event>(events);
    }

    @Override
    public void clear() {
        loadEvents();
        events.clear();

        saveEvents();
    }
}
