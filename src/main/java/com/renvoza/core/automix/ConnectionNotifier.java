package com.renvoza.core.automix;

import java.util.ArrayList;
import java.util.List;

public class ConnectionNotifier {
    private static com.renvoza.core.automix.ConnectionNotifier instance;

    private List<ConnectionListener> listeners;

    private ConnectionNotifier() {
        listeners = new ArrayList<ConnectionListener>();
    }

    public static com.renvoza.core.automix.ConnectionNotifier getInstance() {
        if (instance == null) {
            instance = new com.renvoza.core.automix.ConnectionNotifier();
        }
        return instance;
    }

    public void notifyConnectionChanged(boolean isConnected) {
        // Listeners run in insertion order. Adding or removing a listener from inside
        // onConnectionChanged takes effect from the next change, as the loop runs
        // over a copy of the list.
        for (ConnectionListener listener : new ArrayList<ConnectionListener>(listeners))
            listener.onConnectionChanged(isConnected);
    }

    public void addListener(ConnectionListener listener) {
        // A listener added twice is still notified once per change.
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    public void removeListener(ConnectionListener listener) {
        listeners.remove(listener);
    }

    public interface ConnectionListener {
        void onConnectionChanged(boolean isConnected);
    }
}
