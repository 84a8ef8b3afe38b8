/*
 * Builds the HTTP headers for SDK requests from an EventConfig and reports whether a network
 * connection exists. addHeaders copies buildHeaders' map into an OkHttp request builder.
 */
package com.ralvalor.sdk.eventkit;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import sdk.core.common.base.services.MobileServices;
import okhttp3.Request;

import java.util.HashMap;
import java.util.Map;

final class HttpHelper {

    static void addHeaders(Request.Builder builder, EventConfig config) {
        Map<String, String> headers = buildHeaders(config);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            builder.addHeader(header.getKey(), header.getValue());
        }
    }

    static Map<String, String> buildHeaders(EventConfig config) {

        boolean prod = config.isProduction();
        MobileServices storeService = config.getStoreServices();

        // Only HMS store services give "hms"; any other value, null included, gives "android".
        String deviceType =
            (storeService == MobileServices.HMS) ? "hms" : "android";

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("User-Agent", userAgent(config));
        headers.put("X-App-Id", config.getApiKey());
        headers.put("X-App-Key", config.getApiSecret());
        headers.put("X-App-Version", config.getAppId());
        headers.put("X-Device-Type", deviceType);
        headers.put("X-Sdk-Version", config.getSdkVersion());
        // A production config sends "prod"; every other config sends "dev".
        if (prod) {
            headers.put("X-Env", "prod");
        } else {
            headers.put("X-Env", "dev");
        }
        return headers;
    }

    private static String userAgent(EventConfig config) {
        // For example, API key K and app id A give "K/A okhttp/3.12.1".
        return config.getApiKey() + "/" + config.getAppId() + " okhttp/3.12.1";
    }

    static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // False when there is no active network; connecting still counts as available.
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }
}
