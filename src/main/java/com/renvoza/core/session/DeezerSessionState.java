/*
 * Reads a snapshot of two connection-prompt settings from private shared preferences into a value
 * object whose fields are read through getters. getInstance is the public way to get one, and each
 * call reads the preferences again.
 */
package com.renvoza.core.session;

import android.content.Context;
import android.content.SharedPreferences;

public class DeezerSessionState {
    protected long timestampDisplayLater;
    protected boolean hasToDisplayConnection;

    protected DeezerSessionState(long timestampDisplayLater, boolean hasToDisplayConnection) {
        this.timestampDisplayLater = timestampDisplayLater;
        this.hasToDisplayConnection = hasToDisplayConnection;
    }

    public static DeezerSessionState getInstance(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("preferencesDeezerSession", Context.MODE_PRIVATE);
        // Without saved values, the timestamp defaults to 0 and the connection prompt defaults to
        // being shown.
        long timestampDisplayLater = sharedPreferences.getLong("timestampDisplayLater", 0);
        boolean hasToDisplayConnection = sharedPreferences.getBoolean("hasToDisplayConnection", true);
        return new DeezerSessionState(timestampDisplayLater, hasToDisplayConnection);
    }

    public long getTimestampDisplayLater() {
        return timestampDisplayLater;
    }

    public boolean hasToDisplayConnection() {
        return hasToDisplayConnection;
    }
}
