/*
 * Storage for events kept offline: append, copy out, clear.
 */
package com.ralvalor.sdk.eventkit;

import androidx.annotation.NonNull;

import java.util.List;

interface EventRepository {

    void add(Event event);

    @NonNull
    List<Event> get();

    void clear();
}
