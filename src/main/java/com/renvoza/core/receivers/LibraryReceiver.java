package com.renvoza.core.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Receiver for event notifications.
 * <p/>
 * The associated intent may be sent from an activity, a fragment,
 * a service, etc... In order to receive those events, you should...
 * <ul>
 * <li>extend this class
 * <li>override the class methods (one per event ACTION)
 * <li>instantiate a new LibraryReceiver (traditionally in your component constructor)
 * <li>call {@link LibraryReceiver#register(LibraryReceiver)}
 * {@link LibraryReceiver#unregister(LibraryReceiver)}
 * in resume/pause or create/destroy cycle.
 * </ul>
 */
public class LibraryReceiver extends BroadcastReceiver {

    private static final String ACTION_PLAYLIST_CREATED = "LibraryReceiver.ACTION_PLAYLIST_CREATED";

    /**
     * Shared by all instances. An action added here also needs a case in onReceive, or receiving
     * it throws.
     */
    private static final IntentFilter intentFilter;
    static {
        intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_PLAYLIST_CREATED);
    }

    //The following reference need to be wrapped around a WeakReference if we can't guarantee
    //the related components to be unregistered prior to their death !
    protected Context context;

    /**
     * The context is kept so register and unregister reach the same LocalBroadcastManager.
     */
    public LibraryReceiver(Context context) {
        this.context = context;
    }

    public static void register(LibraryReceiver myReceiver) {
        // Local broadcasts stay inside this process; other apps never see them.
        LocalBroadcastManager.getInstance(myReceiver.context).registerReceiver(myReceiver, intentFilter);
    }

    public static void notifyLibraryChanged(Context context) {
        Intent intent = new Intent(ACTION_PLAYLIST_CREATED);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void unregister(LibraryReceiver myReceiver) {
        // Must pair with register on the same instance. Until then the manager keeps a reference
        // to the receiver and through it to its context.
        LocalBroadcastManager.getInstance(myReceiver.context).unregisterReceiver(myReceiver);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // Only actions in the shared filter can arrive here, so any other action is treated as an
        // error.
        switch (action) {
            case ACTION_PLAYLIST_CREATED:
                onPlaylistCreated();
                break;
            default:
                throw new IllegalArgumentException("Unsupported action found : " + action);
        }
    }

    /**
     * Empty by default; subclasses override only the events they need.
     */
    protected void onPlaylistCreated() {

    }
}
