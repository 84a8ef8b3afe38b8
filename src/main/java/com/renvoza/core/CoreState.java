/*
 * Keeps process-wide app settings in static fields: application type, app mode, demo, auto-play
 * and library flags, launch count, the adapter binder factory, a sound system reloader and an
 * ordered list of feature ids. getApplicationType requires setApplicationType to have run first.
 * Feature ids are loaded lazily from shared preferences, cleaned up, written back and then cached
 * for later calls. resetState restores only auto-play and launch count and clears the automix
 * queues and cover paths, leaving the other fields as they were.
 */
package com.renvoza.core;

import android.content.Context;

import androidx.annotation.Nullable;

import com.belberio.android.sdk.multisource.core.MultiSourceLibrary;
import com.renvoza.core.config.BaseApplication;
import com.renvoza.core.automix.QueueManager;
import com.renvoza.core.list.AdapterBinderFactory;
import com.renvoza.core.listeners.SoundSystemReloader;
import com.renvoza.core.util.PatchWorkCreator;
import com.renvoza.core.util.SharedPreferenceHelper;

import java.util.ArrayList;

public class CoreState {
    private static AdapterBinderFactory adapterBinderFactory = new AdapterBinderFactory();
    private static ApplicationType applicationType;
    private static int appMode;
    // whether the application is enabled
    private static boolean enabled = true;
    private static boolean autoPlay = true;
    private static boolean demoMode;
    private static boolean libraryEnabled = true;
    private static int launchCount;
    private static ArrayList<Integer> featureIds;
    private static SoundSystemReloader soundSystemReloader;

    public static void resetState() {
        autoPlay = true;
        launchCount = 0;
        QueueManager.getInstance().clearQueues();
        PatchWorkCreator.getCoverPaths().clear();
    }

    public static boolean isDemoMode() {
        return demoMode;
    }

    public static ApplicationType getApplicationType() {
        // Throws IllegalStateException instead of returning null, so setApplicationType has to be
        // called before any caller reads the type.
        if (applicationType == null) {
            throw new IllegalStateException(
                "the ApplicationType must be initialized before call this method");
        }

        return applicationType;
    }

    public static int getAppMode() {
        return appMode;
    }

    public static MultiSourceLibrary getMultiSourceManager() {
        return MultiSourceLibrary.getInstance();
    }

    public static boolean isAutoPlay() {
        return autoPlay;
    }

    public static boolean isLibraryEnabled() {
        return libraryEnabled;
    }

    public static int getLaunchCount() {
        return launchCount;
    }

    /**
     * Only the first call reads preferences. Later calls return the cached list itself, so a
     * caller that edits it changes the shared order, which saveFeatureIds then stores.
     */
    public static ArrayList<Integer> loadFeatureIds(Context context) {
        if (featureIds == null) {
            featureIds = SharedPreferenceHelper.getSearchOrder(context);
            if (featureIds.contains(2)) {
                // Integer.valueOf makes remove match the value 2 instead of treating 2 as an
                // index; only the first occurrence is removed.
                featureIds.remove(Integer.valueOf(2));
            }
            // Example: saved [2] becomes [] and is replaced by the defaults [11, 0, 3], plus 12
            // when the extra source is available. Saved [2, 3] becomes [3], and
            // ensureRequiredFeatures then appends 11 and 0, giving [3, 11, 0].
            if (featureIds.isEmpty()) {
                featureIds = defaultFeatureIds();
            }
            ensureRequiredFeatures(featureIds);
            // Writes the cleaned list back so the stored order matches what callers see.
            saveFeatureIds(context);
        }

        return featureIds;
    }

    @Nullable
    public static SoundSystemReloader getSoundSystemReloader() {
        // Null until setSoundSystemReloader is called.
        return soundSystemReloader;
    }

    public static AdapterBinderFactory getAdapterBinderFactory() {
        return adapterBinderFactory;
    }

    public static void saveFeatureIds(Context context) {
        // Stores the cached list; before loadFeatureIds has run, that list is still null.
        SharedPreferenceHelper.setSearchOrder(context, featureIds);
    }

    public static void setApplicationType(ApplicationType applicationType) {
        CoreState.applicationType = applicationType;
    }

    public static void setDemoMode(boolean demoMode) {
        CoreState.demoMode = demoMode;
    }

    public static void setAppMode(int appMode) {
        CoreState.appMode = appMode;
    }

    public static void setEnabled(boolean enabled) {
        CoreState.enabled = enabled;
    }

    public static void setLaunchCount(int launchCount) {
        CoreState.launchCount = launchCount;
    }

    public static void setAutoPlay(boolean autoPlay) {
        CoreState.autoPlay = autoPlay;
    }

    public static void setLibraryEnabled(boolean libraryEnabled) {
        CoreState.libraryEnabled = libraryEnabled;
    }

    public static void setSoundSystemReloader(SoundSystemReloader soundSystemReloader) {
        CoreState.soundSystemReloader = soundSystemReloader;
    }

    public static void setAdapterBinderFactory(AdapterBinderFactory adapterBinderFactory) {
        CoreState.adapterBinderFactory = adapterBinderFactory;
    }

    // Default feature ids, used when the saved order is empty
    private static ArrayList<Integer> defaultFeatureIds() {
        ArrayList<Integer> featureIds = new ArrayList<>();
        featureIds.add(11);
        featureIds.add(0);
        featureIds.add(3);
        if (BaseApplication.getCoreComponent().getSourceAvailability().isExtraSourceAvailable()) {
            featureIds.add(12);
        }

        return featureIds;
    }

    /**
     * Appends missing required ids at the end, keeping the saved order of ids already present; 12
     * is required only while the extra source is available.
     */
    private static void ensureRequiredFeatures(ArrayList<Integer> featureIds) {
        if (!featureIds.contains(11)) {
            featureIds.add(11);
        }
        if (!featureIds.contains(0)) {
            featureIds.add(0);
        }
        if (!featureIds.contains(3)) {
            featureIds.add(3);
        }
        if (BaseApplication.getCoreComponent().getSourceAvailability().isExtraSourceAvailable() && !featureIds.contains(
            12)) {
            featureIds.add(12);
        }
    }

    public enum ApplicationType {
        FREE,
        PRO,
        PRO_LE
    }
}
