package com.belberio.android.sdk.multisource.deezer.oauth;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Class wrapping the shared preferences where the access token is saved.
 *
 */
public class SessionStore {

    /**
     * Singleton of the session store.
     */
    private static SessionStore instance;

    /**
     * Access token.
     */
    private String accessToken;

    /**
     * Is the class has been already initialized by the first load.
     */
    private boolean loaded;

    /**
     * Private constructor to avoid any access out of the singleton.
     */
    private SessionStore() {
        // nothing here
    }

    /**
     * Get the instance of the singleton.
     *
     * @return the instance of the singleton.
     */
    public static SessionStore getInstance() {
        // Created on first call. Its getters throw until load has run on this instance.
        if (instance == null) {
            instance = new SessionStore();
        }
        return instance;
    }

    /**
     * Save the access token {@link #accessToken} to the shared preferences.
     *
     * @param sharedPreferences Shared preferences where the access token must be saved.
     */
    private void savePreferences(SharedPreferences sharedPreferences) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The version marker is written with every save so load can tell that the stored token is
        // in the expected format.
        editor.putString("apiVersion", "1");
        editor.putString("accessToken", accessToken);
        editor.apply();
    }

    /**
     * Clear all keys saved in the shared preferences.
     *
     * @param sharedPreferences Shared preferences where the access token must be saved.
     */
    @SuppressLint("ApplySharedPref")
    private void clearPreferences(SharedPreferences sharedPreferences) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        // commit writes synchronously, so the file is already empty when load sets loaded to true.
        editor.commit();
    }

    /**
     * Get the access token.
     *
     * @return the access token.
     * @throws IllegalStateException if the store hasn't been initialized (call to {@link #load(Context)})
     */
    public String getAccessToken() {
        // Null here means loaded but no token stored.
        if (!loaded) {
            throw new IllegalStateException("The session store isn't loaded.");
        }
        return accessToken;
    }

    /**
     * Save the access token.
     *
     * @param context     Context used to get the shared preferences.
     * @param accessToken access token to save.
     * @throws IllegalStateException if the store hasn't been initialized (call to {@link #load(Context)})
     */
    public void saveAccessToken(Context context, String accessToken) {
        if (!loaded) {
            throw new IllegalStateException("The session store isn't loaded.");
        }
        // The in-memory token changes before the asynchronous apply finishes. getAccessToken
        // therefore sees the new value at once. Saving null removes the key, so the next load
        // yields null.
        this.accessToken = accessToken;
        savePreferences(context.getSharedPreferences("preferencesDeezer", Context.MODE_PRIVATE));
    }

    /**
     * Initialize the store with the access token saved in the shared preferences.
     *
     * @param context Context used to get the shared preferences.
     */
    public void load(Context context) {
        // Preferences are read once per process. Later calls ignore the context, so the file is
        // not re-read.
        if (loaded) {
            return;
        }

        SharedPreferences sharedPreferences = context.getSharedPreferences("preferencesDeezer", Context.MODE_PRIVATE);
        // A missing or different apiVersion wipes the whole file and leaves the token null. Only
        // the "1" format is trusted.
        if ("1".equals(sharedPreferences.getString("apiVersion", null))) {
            accessToken = sharedPreferences.getString("accessToken", null);
        } else {
            clearPreferences(sharedPreferences);
        }
        loaded = true;
    }

}
