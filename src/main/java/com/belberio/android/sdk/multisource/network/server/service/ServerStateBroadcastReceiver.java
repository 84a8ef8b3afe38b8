/*
 * Sends a local broadcast saying whether the local music server is available. It only sends; it
 * has no instances and keeps no state.
 */
package com.belberio.android.sdk.multisource.network.server.service;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Tells the application whether the local music server is available.
 */
public final class ServerStateBroadcastReceiver {

    public static final String ACTION_SERVER_STATE = "ServerStateBroadcastReceiver.Actions.ACTION_SERVER_STATE";
    public static final String EXTRA_AVAILABLE = "ServerStateBroadcastReceiver.Extras.EXTRA_AVAILABLE";

    private ServerStateBroadcastReceiver() {
    }

    /**
     * Listeners register for ACTION_SERVER_STATE with LocalBroadcastManager and read
     * EXTRA_AVAILABLE as a boolean. The intent is never seen outside the app's process.
     */
    public static void broadcastServerState(Context context, boolean available) {
        Intent intent = new Intent(ACTION_SERVER_STATE);
        intent.putExtra(EXTRA_AVAILABLE, available);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
