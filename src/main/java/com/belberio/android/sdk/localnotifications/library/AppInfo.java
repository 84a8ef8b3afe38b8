package com.belberio.android.sdk.localnotifications.library;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * This class provides information about the current application.
 * Contains the installation date of the application.
 * It is deleted when the application is uninstalled or its storage is removed.
 */

public class AppInfo {

    /**
     * Always the application context, so this object keeps no Activity alive.
     */
    private Context context;

    private long installationTimestamp;
    private long lastActivationTimestamp;

    public AppInfo(Context context) {

        // Rejects null up front, before getApplicationContext would be called on it.
        if(context == null) throw new IllegalArgumentException("context can't be null");

        init(context.getApplicationContext());

    }


    /**
     * Initializes this object and its fields
     */
    private void init(Context context) {
        this.context = context;

        loadPreferences();
    }


    /**
     * Loads data from preferences
     */
    private void loadPreferences() {

        // Load app info preferences
        SharedPreferences appInfoPreferences = context.getSharedPreferences(PREFERENCES_APP_INFO, Context.MODE_PRIVATE);

        // 0 is the default when a key is missing and is taken to mean never recorded.
        installationTimestamp = appInfoPreferences.getLong(PREFERENCES_KEY_INSTALLATION_TIMESTAMP, 0);
        lastActivationTimestamp = appInfoPreferences.getLong(PREFERENCES_KEY_LAST_ACTIVATION_TIMESTAMP, 0);

        SharedPreferences.Editor appInfoPreferencesEditor = appInfoPreferences.edit();

        // Each missing timestamp is set to now in memory, but only a missing
        // installation timestamp is written here. The last activation timestamp is stored only by
        // recordActivation.
        if (installationTimestamp == 0 || lastActivationTimestamp == 0) {
            long currentTimeInMillis = System.currentTimeMillis();
            if (lastActivationTimestamp == 0) {
                lastActivationTimestamp = currentTimeInMillis;
            }

            if (installationTimestamp == 0) {
                installationTimestamp = currentTimeInMillis;
                appInfoPreferencesEditor.putLong(PREFERENCES_KEY_INSTALLATION_TIMESTAMP, currentTimeInMillis);
            }
        }

        // commit writes synchronously on the calling thread and runs even when nothing was
        // changed.
        appInfoPreferencesEditor.commit();
    }


    /**
     * Returns the date of installation of the application.
     * The date is not kept if the data of the application is deleted,
     * or if the application is deleted. In this case, the date is updated to the current date.
     * @return the date of installation of the application, represented by milliseconds of the time
     *  elapsed after January 1, 1970, 00:00:00 GMT when the application has been installed or reinstalled.
     */
    public long getInstallationTimestamp() {
        return installationTimestamp;
    }


    /**
     * Returns the date of last activation of the application.
     * @return the date of last activation of the application, represented by milliseconds of the time
     *  elapsed after January 1, 1970, 00:00:00 GMT.
     */
    public long getLastActivationTimestamp() {
        return lastActivationTimestamp;
    }


    /**
     * Record the current date as the last activation time.
     */
    public void recordActivation() {
        SharedPreferences appInfoPreferences = context.getSharedPreferences(PREFERENCES_APP_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor appInfoPreferencesEditor = appInfoPreferences.edit();

        // Stored and committed before NotificationQueue.update runs.
        lastActivationTimestamp = System.currentTimeMillis();

        appInfoPreferencesEditor.putLong(PREFERENCES_KEY_LAST_ACTIVATION_TIMESTAMP, lastActivationTimestamp);
        appInfoPreferencesEditor.commit();

        NotificationQueue.update(context);
    }

/* ************************************************************************************************************
    CONSTANTS
 * ************************************************************************************************************ */

    private final static String PREFERENCES_APP_INFO = "AppInfo.PREFERENCES_APP_INFO";

    private final static String PREFERENCES_KEY_INSTALLATION_TIMESTAMP = "AppInfo.PREFERENCES_KEY_INSTALLATION_TIMESTAMP";
    private final static String PREFERENCES_KEY_LAST_ACTIVATION_TIMESTAMP = "AppInfo.PREFERENCES_KEY_LAST_ACTIVATION_TIMESTAMP";

}
