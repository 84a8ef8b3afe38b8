/*
 * Keeps the installed version code in a SharedPreferences file, reading it once on first access
 * and serving it from memory afterward.
 */
package com.renvoza.core.featureversion;

import android.content.SharedPreferences;

import com.renvoza.core.util.Preconditions;

class SharedPrefsVersionStore implements VersionStore {

    private static final String KEY_INSTALL_APP_VERSION = "key.install_application_version";

    private boolean loaded = false;
    private long    installedVersion = -1;

    private final SharedPreferences preferences;

    SharedPrefsVersionStore(SharedPreferences preferences) {
        Preconditions.checkNotNull(preferences);

        this.preferences = preferences;
    }

    /**
     * Runs on the first get or set only; the default passed to getLong is the initial -1, so an
     * absent key yields -1.
     */
    private void loadIfNeeded() {
        if (loaded) {
            return;
        }

        loaded = true;
        installedVersion = preferences.getLong(KEY_INSTALL_APP_VERSION, installedVersion);
    }

    @Override
    public void setInstalledVersion(long version) {
        loadIfNeeded();

        installedVersion = version;
        // apply writes to disk asynchronously, while the in-memory field already holds the new
        // value for the next get.
        preferences.edit().putLong(KEY_INSTALL_APP_VERSION, installedVersion).apply();
    }

    @Override
    public long getInstalledVersion() {
        loadIfNeeded();

        return installedVersion;
    }
}
