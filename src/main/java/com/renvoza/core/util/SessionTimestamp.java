package com.renvoza.core.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Persistent timestamp, associated with the application's last "session touch".
 */
public class SessionTimestamp {
    protected long timestamp;

    protected SessionTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * A missing preference loads as 0, so isAfter then returns true for any positive time.
     */
    public static SessionTimestamp load(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("preferencesApplicationSession", Context.MODE_PRIVATE);
        long timestamp = prefs.getLong("timestampStartSession", 0);
        return new SessionTimestamp(timestamp);
    }

    /**
     * Uses the same preference file and key as load. apply writes asynchronously.
     */
    private static void save(Context context, SessionTimestamp stamp) {
        SharedPreferences.Editor editor = context
                .getSharedPreferences("preferencesApplicationSession", Context.MODE_PRIVATE).edit();

        editor.putLong("timestampStartSession", stamp.timestamp);
        editor.apply();
    }

    /**
     * Update the session timestamp, in persistent memory.
     * @return the session timestamp.
     */
    public static SessionTimestamp touchSession(Context context) {
        // The returned object already holds the new time, even if the asynchronous write has not
        // finished.
        SessionTimestamp timestamp = load(context);
        long currentTimeMillis = System.currentTimeMillis();
        timestamp.timestamp = currentTimeMillis;
        save(context, timestamp);
        return timestamp;
    }

    /**
     * Checks whether the given date (in millis) is later than this session timestamp.
     */
    public boolean isAfter(long timeMillis) {
        // The check is strict: a time equal to the stored timestamp returns false.
        return timeMillis > timestamp;
    }
}
