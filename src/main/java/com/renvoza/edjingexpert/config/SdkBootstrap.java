/*
 * Sets up the SDK stack once per process. It creates the shared BaseConfig, builds the EventLogger
 * from it, then hands both to the ads setup, the analytics tracker and the sessions kit. The order
 * matters because each later step reads the static config or eventLogger written by an earlier
 * one.
 */
package com.renvoza.edjingexpert.config;

import android.app.Application;

import com.renvoza.core.event.LibraryEventRouter;
import com.renvoza.edjingexpert.analytics.ExpertAnalyticsTracker;
import com.ralvalor.sdk.appkits.helper.event.ActivityLifecycleLogger;
import com.ralvalor.sdk.eventkit.EventKit;
import com.ralvalor.sdk.eventkit.EventLogger;

import sdk.core.common.base.BaseConfig;
import sdk.core.common.base.services.MobileServices;
import sdk.core.common.base.store.StoreType;
import sessions.setup.SessionsKit;
import sessions.setup.SessionsKitConfig;

class SdkBootstrap {
    private static BaseConfig config;
    private static EventLogger eventLogger;

    static void initialize(Application app) {
        // A non-null config marks that setup has already run, so repeated calls return without
        // reinitializing anything.
        if (config != null) {
            return;
        }

        createClient(app);
        initEventKit();
        AdsBootstrap.init(app, config, eventLogger);

        ExpertAnalyticsTracker expertEventTracker = new ExpertAnalyticsTracker(eventLogger);
        // Routes library events to the tracker, which forwards them to the same event logger.
        LibraryEventRouter.getInstance().install(expertEventTracker);

        SessionsKit.INSTANCE.init(config, new SessionsKitConfig());
    }

    private static void createClient(Application app) {
        config = BaseConfig.create(app, "YOUR_PROJECT_ID", "YOUR_APP_ID", "YOUR_API_KEY",
				MobileServices.GMS, StoreType.GOOGLE, false);
    }

    private static void initEventKit() {
        eventLogger = new EventKit(config).getLogger();
        // The start event is logged right after the logger is created, before ads, analytics and
        // sessions are set up.
        eventLogger.logApplicationStart();
        ActivityLifecycleLogger.registerActivityLogging(config, eventLogger);
    }
}
