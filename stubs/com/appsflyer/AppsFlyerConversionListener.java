// Stand-in for the AppsFlyer conversion listener (not served here).
package com.appsflyer;

import java.util.Map;

/**
 * Install attribution callbacks.
 */
public interface AppsFlyerConversionListener {

    void onConversionDataSuccess(Map<String, Object> conversionData);

    void onConversionDataFail(String errorMessage);

    void onAppOpenAttribution(Map<String, String> attributionData);

    void onAttributionFailure(String errorMessage);
}
