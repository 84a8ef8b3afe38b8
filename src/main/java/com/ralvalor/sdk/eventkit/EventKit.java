/*
 * Assembles the event pipeline and exposes its logger. The public constructor first picks the
 * single advertising-id provider available by class name and starts AppsFlyer. It then builds an
 * EventLoggerImpl from an HTTP sender, a SharedPreferences-backed repository, a main-thread
 * scheduler and a context provider, and wraps it in EventLogger. Last, it registers enrichers that
 * add apps_flyer_id and vendor_id. These need appsFlyerId and the queue to exist, which is why
 * they come after both are set.
 */
package com.ralvalor.sdk.eventkit;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import sdk.core.common.base.BaseConfig;
import sdk.core.common.base.Preconditions;
import sdk.core.common.base.services.MobileServices;

public class EventKit {
    private final EventConfig config;
    private final String appsFlyerId;
    private final EventLogger2 eventQueue;
    private String cachedVendorId;
    private final EventLogger logger;

    @Deprecated
    public EventKit(BaseConfig config) {
        this(new EventConfig.Builder().build(config));
    }

    private void registerAppsFlyerIdEvent() {
        // Uses the id set from AppsFlyerTracker.initialize, so it has to run after that assignment
        // in the constructor.
        ConstantFieldEnricher enricher = new ConstantFieldEnricher("apps_flyer_id", appsFlyerId);
        eventQueue.addListener(enricher);
    }

    private void registerVendorIdEvent() {
        // Goes through the cache, so DeviceIds is asked for the vendor id once when it returns
        // non-null.
        ConstantFieldEnricher enricher = new ConstantFieldEnricher("vendor_id", getVendorId());
        eventQueue.addListener(enricher);
    }

    private EventSender createEventSender() {
        return new HttpEventSender(config);
    }

    private EventRepository createEventStore() {
        // Events are stored in a private SharedPreferences file; 300 is passed to
        // EventRepositoryImpl alongside it.
        Context context = config.getContext();
        SharedPreferences prefs = context.getSharedPreferences(
            "mwm_publishing_sdk_event",
            Context.MODE_PRIVATE
        );
        return new EventRepositoryImpl(prefs, 300);
    }

    /**
     * Reads config through its helpers, so the constructor calls it only after this.config is
     * assigned.
     */
    private EventLogger2 createEventQueue() {
        EventSender sender = createEventSender();
        EventRepository repository = createEventStore();
        Scheduler scheduler = createMainThreadPoster();
        EventLoggerImpl.EventContextProvider contextProvider = createContextProvider();
        return new EventLoggerImpl(sender, repository, scheduler, contextProvider);
    }

    private Scheduler createMainThreadPoster() {
        Looper mainLooper = Looper.getMainLooper();
        Handler handler = new Handler(mainLooper);
        // The scheduler gets both the main looper's thread and a handler that posts to that
        // looper.
        return new HandlerScheduler(mainLooper.getThread(), handler);
    }

    private EventLoggerImpl.EventContextProvider createContextProvider() {
        final Context context = config.getContext();
        return new EventLoggerImpl.EventContextProvider() {
            @Override
            public boolean isOnline() {
                return HttpHelper.isNetworkAvailable(context);
            }

            @Override
            public long currentTimeMillis() {
                return System.currentTimeMillis();
            }

            @Override
            public String installationId() {
                return config.getInstallationId();
            }

            @Override
            public Map<String, String> configs() {
                Map<String, String> configs = new HashMap<>();
                String distribution;
                // Only GOOGLE and HUAWEI store types are mapped; any other store type throws
                // IllegalStateException each time configs() is called.
                switch (config.getStoreType()) {
                    case GOOGLE:
                        distribution = "google";
                        break;
                    case HUAWEI:
                        distribution = "huawei";
                        break;
                    default:
                        throw new IllegalStateException(
                            "Unexpected value: " + config.getStoreType()
                        );
                }
                configs.put("store_distribution", distribution);
                // HMS maps to "huawei"; every other MobileServices value, including null, maps to
                // "google".
                String services = config.getStoreServices() == MobileServices.HMS
                    ? "huawei"
                    : "google";
                configs.put("mobile_services", services);
                return configs;
            }
        };
    }

    // Exactly one of the GMS or HMS identifier providers must be present.
    private AdvertisingIdProvider loadDeviceIdentifierProvider() {
        // Each provider is created by reflection from its class name through a no-arg constructor.
        // It stays null when the class is absent or cannot be instantiated.
        Object gms = null;
        Object hms = null;
        try {
            gms = Class.forName("com.ralvalor.sdk.eventkit.gms.GmsDeviceIdentifierProvider").newInstance();
        } catch (ClassNotFoundException | IllegalAccessException | InstantiationException ignored) {
        }
        try {
            hms = Class.forName("com.ralvalor.sdk.eventkit.hms.HmsDeviceIdentifierProvider").newInstance();
        } catch (ClassNotFoundException | IllegalAccessException | InstantiationException ignored) {
        }

        // The first clause rejects the case where neither loaded and the second rejects both; with
        // gms set and hms null, gms is returned.
        if ((gms != null || hms != null) && (gms == null || hms == null)) {
            if (gms != null) {
                return (AdvertisingIdProvider) gms;
            } else {
                return (AdvertisingIdProvider) hms;
            }
        }
        throw new IllegalStateException("Your application should depends on eventkit-hms or eventkit-gms and not both at the same time.");
    }

    private String getVendorId() {
        // The cache fills only on a non-null result, so a null from DeviceIds makes the next call
        // query again.
        if (cachedVendorId == null) {
            cachedVendorId = DeviceIds.getVendorId();
        }
        return cachedVendorId;
    }

    public EventLogger getLogger() {
        return logger;
    }

    public EventKit(EventConfig config) {
        Preconditions.checkNotNull(config);
        // Runs first, so a missing or doubled provider throws before AppsFlyer is started or
        // anything is assigned.
        AdvertisingIdProvider idProvider = loadDeviceIdentifierProvider();
        this.config = config;
        // The package name is passed as AppsFlyer's customer user id; the returned UID feeds the
        // apps_flyer_id enricher.
        appsFlyerId = AppsFlyerTracker.initialize(
            config.getApplication(),
            config.getPackageName()
        );
        eventQueue = createEventQueue();
        logger = new EventLogger(config.getApplication(), eventQueue, idProvider);
        registerAppsFlyerIdEvent();
        registerVendorIdEvent();
    }
}
