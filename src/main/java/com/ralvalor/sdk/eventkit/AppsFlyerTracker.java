/*
 * Starts the AppsFlyer attribution library and returns the device identifier it assigns.
 * initialize decodes the dev key and builds a conversion listener. It registers both with the
 * shared AppsFlyerLib instance, sets the customer user id and starts tracking. Only then does it
 * read the AppsFlyer UID for the caller.
 */
package com.ralvalor.sdk.eventkit;

import android.app.Application;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;

import java.util.Map;

import sdk.core.common.base.Preconditions;

class AppsFlyerTracker {
    /**
     * Every callback is empty, so conversion and attribution results are received but discarded.
     */
    private static AppsFlyerConversionListener createConversionListener() {
        return new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataFail(String error) {
            }

            @Override
            public void onConversionDataSuccess(Map<String, Object> data) {
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> data) {
            }

            @Override
            public void onAttributionFailure(String error) {
            }
        };
    }

    static String getAppsFlyerKey() {
        // The key is decoded with StringDecoder on each call and passed straight to
        // AppsFlyerLib.init.
        return StringDecoder.decrypt("UFMEC2RwLgpFYhQNXnxxREYRVHBnew==", "YOUR_DECODING_KEY");
    }

    static String initialize(Application application, String customerUserId) {
        Preconditions.checkNotNull(application);
        String key = getAppsFlyerKey();
        AppsFlyerConversionListener listener = createConversionListener();
        AppsFlyerLib appsFlyer = AppsFlyerLib.getInstance();
        // Each call goes to the same singleton: init, then the customer user id, then start, and
        // the UID is read only after start.
        appsFlyer.init(key, listener, application);
        appsFlyer.setCustomerUserId(customerUserId);
        appsFlyer.start(application);
        return appsFlyer.getAppsFlyerUID(application);
    }
}
