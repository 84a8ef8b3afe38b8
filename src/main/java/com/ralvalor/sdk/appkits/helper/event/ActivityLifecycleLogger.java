/*
 * Registers one lifecycle callback on the application from BaseConfig. Each callback except
 * save-instance-state forwards a step name and the activity's class name to
 * EventLogger.logActivityReport. The logger holds no state other than the EventLogger, so reports
 * come in the same order the framework sends the lifecycle calls.
 */
package com.ralvalor.sdk.appkits.helper.event;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralvalor.sdk.eventkit.EventLogger;

import sdk.core.common.base.BaseConfig;
import sdk.core.common.base.Preconditions;

/**
 * Logs the activity lifecycle of the application as activity reports of the event kit: the kind
 * is the lifecycle step, the content the activity class name.
 */
public final class ActivityLifecycleLogger implements Application.ActivityLifecycleCallbacks {

    private final EventLogger eventLogger;

    private ActivityLifecycleLogger(EventLogger eventLogger) {
        this.eventLogger = eventLogger;
    }

    /**
     * Each call registers a new instance, so calling this twice makes every lifecycle step be
     * reported twice.
     */
    public static void registerActivityLogging(@NonNull BaseConfig config, @NonNull EventLogger eventLogger) {
        // Both arguments are checked before anything is registered, so a null argument leaves the
        // application unchanged.
        Preconditions.checkNotNull(config);
        Preconditions.checkNotNull(eventLogger);
        config.getApplication().registerActivityLifecycleCallbacks(new ActivityLifecycleLogger(eventLogger));
    }

    private void report(String step, Activity activity) {
        // getName gives the fully qualified class name, for example "com.example.MainActivity", so
        // activities with the same simple name stay apart.
        eventLogger.logActivityReport(step, activity.getClass().getName());
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        report("created", activity);
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        report("started", activity);
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        report("resumed", activity);
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        report("paused", activity);
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        report("stopped", activity);
    }

    /**
     * Left empty, so saving instance state never produces a report.
     */
    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        report("destroyed", activity);
    }
}
