/*
 * Public logging facade: it checks that the event type and value are non-null and hands them to
 * the queue. The first logged event starts a background thread that fetches the advertising id. A
 * non-null id is posted back to the main thread and logged as an advertising_id event. That event
 * takes the same path but starts no second fetch, because the flag is already set.
 */
package com.ralvalor.sdk.eventkit;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.WorkerThread;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.core.common.base.Preconditions;

public class EventLogger {
    private final Application application;
    private final EventLogger2 eventQueue;
    private final AdvertisingIdProvider advertisingIdProvider;
    /**
     * Set by the first logEvent and never cleared, so at most one fetch runs per instance.
     */
    private boolean advertisingIdRequested;
    private final Handler mainHandler;

    EventLogger(
        Application application,
        EventLogger2 eventQueue,
        AdvertisingIdProvider advertisingIdProvider
    ) {
        Preconditions.checkNotNull(application);
        Preconditions.checkNotNull(eventQueue);
        this.application = application;
        this.eventQueue = eventQueue;
        this.advertisingIdProvider = advertisingIdProvider;
        // Handler on the main looper, used to bring the fetched id back from the worker thread.
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.advertisingIdRequested = false;
    }

    private static void requireNonNull(Object object, String message) {
        if (object == null) {
            throw new NullPointerException("Object can not be null. " + message);
        }
    }

    private void fetchAdvertisingIdAsync() {
        if (advertisingIdRequested) {
            return;
        }
        // The flag is set before the thread starts, so calls made while the fetch is running
        // return early.
        advertisingIdRequested = true;
        Thread thread = new Thread() {
            @Override
            public void run() {
                fetchAdvertisingId();
            }
        };
        thread.start();
    }

    @WorkerThread
    private void fetchAdvertisingId() {
        // Runs on the thread started by fetchAdvertisingIdAsync; only the logging is posted to the
        // main thread.
        String advertisingId = advertisingIdProvider.getId(application);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // A null id logs nothing, and since the flag stays set the fetch is not tried
                // again.
                if (advertisingId != null) {
                    logEvent("advertising_id", advertisingId);
                }
            }
        });
    }

    public void logActivityReport(String activityKind, String content) {
        try {
            JSONObject json = new JSONObject();
            json.put("activity_report_kind", activityKind);
            json.put("activity_report_content", content);
            // The report is nested as a JSON string, e.g. value
            // {"activity_report_kind":"k","activity_report_content":"c"} under event type
            // activity_report.
            logEvent("activity_report", json.toString());
        } catch (JSONException e) {
            Log.e("EventLogger", "Error while sending activity report", e);
        }
    }

    public void logApplicationStart() {
        // The value is empty rather than null, because logEvent rejects null values.
        logEvent("application_start", "");
    }

    public void logEvent(String eventType, String value) {
        // When eventType is null, the concatenation gives "Object can not be null. Null event
        // type: null".
        requireNonNull(eventType, "Null event type: " + eventType);
        requireNonNull(value, "Null value for event type: " + eventType);
        eventQueue.log(eventType, value);
        // Called after queuing, so the first event is already logged before the advertising-id
        // fetch begins.
        fetchAdvertisingIdAsync();
    }
}
