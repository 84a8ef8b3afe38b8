/*
 * Builds the ads SDK configuration from the shared BaseConfig, initializes AdsKit with it, and
 * then registers the ads event listeners on the application with the given EventLogger.
 * AdsKit.init runs before the listeners are registered.
 */
package com.renvoza.edjingexpert.config;

import android.app.Application;

import com.ralvalor.sdk.adskit.AdsConfig;
import com.ralvalor.sdk.adskit.AdsKit;
import com.ralvalor.sdk.appkits_helper_adskit.AdsKitEventTracker;
import com.ralvalor.sdk.eventkit.EventLogger;

import java.util.HashMap;
import java.util.Map;

import sdk.core.common.base.BaseConfig;

class AdsBootstrap {

    static void init(Application app, BaseConfig baseConfig, EventLogger eventLogger) {
        initAds(app, baseConfig, eventLogger);
    }

    private static void initAds(Application app, BaseConfig baseConfig, EventLogger eventLogger) {
        AdsConfig.Builder adsConfigBuilder = new AdsConfig.Builder();
        Map<String, String> bannerPlacementsMeta = new HashMap<>();
        // A single banner placement keyed "fs-platine" is collected into the map, which is passed
        // to setMetaPlacement together with the value 30.
        bannerPlacementsMeta.put("fs-platine", "YOUR_AD_UNIT_ID");
        adsConfigBuilder.setMetaPlacement(30, bannerPlacementsMeta);
        AdsConfig config = adsConfigBuilder.build(baseConfig);
        AdsKit.init(config);

        AdsKitEventTracker.registerListeners(
                app,
                eventLogger
        );
    }
}
