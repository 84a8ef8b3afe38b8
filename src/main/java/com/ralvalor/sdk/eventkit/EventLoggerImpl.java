/*
 * Turns a name and value into an event carrying context (installation id, time, connectivity,
 * configs, OS level) and lets registered enrichers add more fields. All building and routing runs
 * on the scheduler's thread, because log() reposts itself there when called from elsewhere.
 * Offline events go to the repository. Online events gather in pendingEvents, and one flush task
 * is pushed back 1500 ms after each online event. When it runs, it merges the stored and pending
 * events into one batch for the sender.
 */
package com.ralvalor.sdk.eventkit;

import android.os.Build;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sdk.core.common.base.Preconditions;

class EventLoggerImpl implements EventLogger2 {

    /**
     * Supplies the context read in buildEvent; isOnline is checked again by log() to route the
     * event and by flush() before sending.
     */
    interface EventContextProvider {

        boolean isOnline();

        long currentTimeMillis();

        @Nullable
        String installationId();

        @NonNull
        Map<String, String> configs();
    }

    @NonNull
    private final EventSender sink;
    @NonNull
    private final EventRepository repository;
    @NonNull
    private final Scheduler scheduler;
    @NonNull
    private final EventContextProvider contextProvider;
    @NonNull
    private final List<EventEnricher> listeners = new ArrayList<EventEnricher>();
    /**
     * One shared instance, so that scheduler.cancel() can find and remove the flush already posted
     * before a new one is posted.
     */
    @NonNull
    private final Runnable flushTask;
    /**
     * Online events waiting for the next flush; read and written only on the scheduler thread.
     */
    @NonNull
    private final List<Event> pendingEvents = new ArrayList<Event>();

    EventLoggerImpl(@NonNull EventSender sink,
                    @NonNull EventRepository repository,
                    @NonNull Scheduler scheduler,
                    @NonNull EventContextProvider contextProvider) {

        Preconditions.checkNotNull(sink);
        Preconditions.checkNotNull(repository);
        Preconditions.checkNotNull(scheduler);
        Preconditions.checkNotNull(contextProvider);

        this.sink = sink;
        this.repository = repository;
        this.scheduler = scheduler;
        this.contextProvider = contextProvider;

        // Created once here, so every cancel and post in log() refers to the same Runnable.
        flushTask = createFlushTask();
    }

    private static void requireNonNull(Object obj, String message) {
        if (obj == null) {
            throw new NullPointerException("Object can not be null. " + message);
        }
    }

    /**
     * Writes the map as a JSON array of key/value objects, in the map's iteration order; for
     * example, {a=1} becomes [{"key":"a","value":"1"}]. An entry whose put throws JSONException is
     * dropped.
     */
    private static String toJson(Map<String, String> map) {
        JSONArray json = new JSONArray();
        for (String key : map.keySet()) {
            try {
                JSONObject elem = new JSONObject();

                elem.put("key", key);
                elem.put("value", map.get(key));
                json.put(elem);
            } catch (JSONException e) { }
        }
        return json.toString();
    }

    @NonNull
    private Event buildEvent(@NonNull String name, @NonNull String value) {
        String id = contextProvider.installationId();
        long ts = contextProvider.currentTimeMillis();
        boolean online = contextProvider.isOnline();
        Map<String, String> configsMap = contextProvider.configs();

        // Build our event with all common fields
        Event.Builder builder = new Event.Builder()
                .putString("installation_id", id)
                .putString("event_type", name)
                .putString("value", value)
                .putLong("local_ts_millis", ts)
                .putBoolean("online", online)
                .putString("configs", EventLoggerImpl.toJson(configsMap))
                .putString("os_version", String.valueOf(Build.VERSION.SDK_INT));

        // Give some freedom to listeners to add more info into our event.
        for (EventEnricher listener : listeners) {
            // Enrichers run in the order they were added, after all common fields are set.
            listener.enrich(builder);
        }
        return builder.build();
    }


    @NonNull
    private Runnable createFlushTask() {
        return new Runnable() {
            @Override
            public void run() {
                EventLoggerImpl.this.flush();
            }
        };
    }


    @MainThread
    private void flush() {

        // If connectivity was lost before the delay ended, nothing is sent; pendingEvents stay in
        // memory until a later flush.
        if (!contextProvider.isOnline()) {
            return;
        }

        // Relies on get() returning a mutable list, which EventRepositoryImpl does by returning a
        // copy; stored events come first, so the offline backlog comes before newer events in the
        // batch.
        List<Event> events = repository.get();
        repository.clear();

        events.addAll(pendingEvents);
        pendingEvents.clear();

        sink.send(events);
    }

    @Override
    public void log(@NonNull final String eventType, @NonNull final String value) {

        // Null checks occur synchronously, before bouncing to the scheduler thread.
        EventLoggerImpl.requireNonNull(eventType, "Null event type: " + eventType);
        EventLoggerImpl.requireNonNull(value, "Null value for event type: " + eventType);

        // Bounce on correct thread.
        if (!scheduler.isCurrentThread()) {
            // Reposts the same call; on the scheduler thread isCurrentThread() is true, so the
            // second pass builds the event.
            scheduler.post(new Runnable() {
                @Override
                public void run() {
                    log(eventType, value);
                }
            });
            return;
        }

        // On the scheduler thread.
        final Event event = buildEvent(eventType, value);

        // Offline events are persisted instead of kept in memory, so they wait for the next online
        // flush.
        if (!contextProvider.isOnline()) {
            repository.add(event);
            return;
        }

        pendingEvents.add(event);

        // Debounce: events logged at 0 ms and 1000 ms give one flush at 2500 ms that carries both.
        scheduler.cancel(flushTask);
        scheduler.postDelayed(flushTask, 1500);
    }

    @Override
    public void addListener(EventEnricher listener) {
        // Duplicates are found with equals, so adding the same enricher again is ignored.
        if (listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
    }
}
