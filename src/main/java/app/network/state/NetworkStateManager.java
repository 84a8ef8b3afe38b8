/*
 * Keeps a visible and an available flag in the private preferences file "preferencesNetwork" and
 * reports reachable only when both are true. Instances come only from Builder, where withContext
 * must come before build. build then keeps the application context and loads both flags.
 * setAvailable changes one flag in memory, writes both back, then broadcasts the new availability
 * through ServerStateBroadcastReceiver.
 */
package app.network.state;

import android.content.Context;
import android.content.SharedPreferences;

import com.belberio.android.sdk.multisource.network.server.service.ServerStateBroadcastReceiver;

/**
 * Persists the network visibility and availability flags.
 */
public class NetworkStateManager {

    private boolean visible;

    private boolean available;
    private Context context;

    private void loadState() {
        final SharedPreferences preferences = context.getSharedPreferences("preferencesNetwork", Context.MODE_PRIVATE);
        // Missing keys default to true, so a manager with nothing stored yet is reachable.
        visible = preferences.getBoolean("isVisible", true);
        available = preferences.getBoolean("isAvailable", true);
    }

    private void saveState() {
        final SharedPreferences preferences = context.getSharedPreferences("preferencesNetwork", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("isVisible", visible);
        editor.putBoolean("isAvailable", available);
        // commit writes synchronously on the calling thread, and it writes both flags even when
        // only one changed.
        editor.commit();
    }

    /**
     * @return true if the state is both available and visible.
     */
    public boolean isReachable() {
        return available && visible;
    }

    /**
     * Set and persist the availability flag, then broadcast it.
     * @param available the new availability flag.
     */
    public void setAvailable(boolean available) {
        this.available = available;
        saveState();
        ServerStateBroadcastReceiver.broadcastServerState(context, available);
    }

    private NetworkStateManager() {

    }

    public static class Builder {
        private NetworkStateManager manager;

        public Builder() {
            manager = new NetworkStateManager();
        }

        public NetworkStateManager build() {
            // Calling build without withContext first ends here with an exception.
            if (manager.context == null) {
                throw new IllegalArgumentException("context can't be null");
            } else {
                // Keeping the application context means the manager never holds on to an Activity
                // passed in by the caller.
                manager.context = manager.context.getApplicationContext();
                manager.loadState();
            }
            return manager;
        }

        public Builder withContext(Context context) {
            manager.context = context;
            return this;
        }

    }
}
