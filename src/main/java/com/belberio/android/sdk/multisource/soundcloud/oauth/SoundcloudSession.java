package com.belberio.android.sdk.multisource.soundcloud.oauth;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Session where are stored SoundCloud data.
 * This session is a singleton.
 * Note: to save the session, you must call save() and to reload the session from disk,
 * call load() (only once is necessary, but if it called twice or more the session is only
 * loaded once).
 * To clear the SoundCloud session just call
 * save(context, null, null) and the session will reset.
 */
public class SoundcloudSession {

    // -- Statics -- //

    private static SoundcloudSession instance;

    /**
     * Created on first call. Every caller shares this instance, so ApiClient's interceptor sees
     * tokens saved from anywhere.
     */
    public static SoundcloudSession getInstance() {
        if (instance == null) {
            instance = new SoundcloudSession();
        }
        return instance;
    }

    // -- Private members -- //

    private boolean loaded;
    private String accessToken;
    private String refreshToken;

    // -- Constructor -- //

    private SoundcloudSession() {
    }

    // -- Public methods -- //

    /**
     * Load the session from devices settings.
     *
     * @param context Current context
     */
    public void load(Context context) {
        // don't load SoundCloud session multiple time
        if (loaded) {
            return;
        }

        SharedPreferences preferences = context.getSharedPreferences(
                "preferencesSoundcloud",
                Context.MODE_PRIVATE);

        // Stored data without apiVersion "2", including a first run where the key is absent, is
        // wiped and the tokens stay null. savePreferences always writes "2", so data saved here
        // survives the next load.
        String oldSoundcloudApiVersion = preferences.getString("apiVersion", null);
        if (!"2".equals(oldSoundcloudApiVersion)) {
            clearPreferences(preferences);
        } else {
            accessToken = preferences.getString("accessToken", null);
            refreshToken = preferences.getString("refreshToken", null);
        }

        // This is set even after a wipe, so save and the getters also work on a fresh install.
        loaded = true;
    }

    /**
     * Passing null tokens removes their keys, because putString with null acts as remove. That is
     * how the session is reset.
     */
    public void save(Context context, String accessToken, String refreshToken) {
        // can't save session if it is not loaded, it can erase the data
        if (!loaded) {
            throw new IllegalStateException("The session store isn't loaded.");
        }

        // Memory is updated before the asynchronous apply(), so the getters return the new values
        // at once.
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;

        SharedPreferences preferences = context.getSharedPreferences(
                "preferencesSoundcloud",
                Context.MODE_PRIVATE);
        savePreferences(preferences);
    }

    // -- Private methods -- //

    @SuppressLint("ApplySharedPref")
    private void clearPreferences(SharedPreferences preferences) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        // commit() is synchronous, so the wipe finishes before load marks the session loaded.
        editor.commit();
    }

    private void savePreferences(SharedPreferences preferences) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("apiVersion", "2");
        editor.putString("accessToken", accessToken);
        editor.putString("refreshToken", refreshToken);
        editor.apply();
    }

    // -- Getters -- //

    public String getAccessToken() {
        // This throws until load has run, including when called from ApiClient's request
        // interceptor.
        if (!loaded) {
            throw new IllegalStateException("The session store isn't loaded.");
        }
        return accessToken;
    }

    public String getRefreshToken() {
        if (!loaded) {
            throw new IllegalStateException("The session store isn't loaded.");
        }
        return refreshToken;
    }
}
