/*
 * Settings for the event pipeline. Some values are copied from a BaseConfig once at construction,
 * and the rest are read from it on each call. An HTTP client and a debug flag sit alongside them.
 * The Builder supplies a new OkHttpClient when none was set.
 */
package com.ralvalor.sdk.eventkit;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;

import okhttp3.OkHttpClient;

import sdk.core.common.base.BaseConfig;
import sdk.core.common.base.Preconditions;
import sdk.core.common.base.services.MobileServices;
import sdk.core.common.base.store.StoreType;

public class EventConfig {
    private final BaseConfig sdkConfig;
    private final String appId;
    private final long appVersionCode;
    private final String packageName;
    private final String sdkVersion;
    private final StoreType storeType;
    @NonNull
    private final OkHttpClient httpClient;
    private final boolean debugMode;

    EventConfig(
        @NonNull BaseConfig sdkConfig,
        @NonNull OkHttpClient httpClient,
        boolean debugMode
    ) {
        Preconditions.checkNotNull(sdkConfig);
        Preconditions.checkNotNull(httpClient);
        this.sdkConfig = sdkConfig;
        // appId, version code, package name and store type are read once here. getApiKey,
        // getRegion and the other delegating getters read BaseConfig live.
        this.appId = sdkConfig.getAppId();
        this.appVersionCode = sdkConfig.getAppVersionCode();
        this.packageName = sdkConfig.getPackageName();
        // Fixed SDK version string returned by getSdkVersion.
        this.sdkVersion = "2.02.03";
        this.storeType = sdkConfig.getStoreType();
        this.httpClient = httpClient;
        this.debugMode = debugMode;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public Application getApplication() {
        return this.sdkConfig.getApplication();
    }

    public Context getContext() {
        // Returns the application's base context rather than the Application object that
        // getApplication returns.
        return this.sdkConfig.getApplication().getBaseContext();
    }

    public String getApiKey() {
        return sdkConfig.getApiKey();
    }

    public String getApiSecret() {
        return sdkConfig.getApiSecret();
    }

    public String getAppId() {
        return appId;
    }

    public BaseConfig.Region getRegion() {
        return sdkConfig.getRegion();
    }

    public String getProjectId() {
        return sdkConfig.getProjectId();
    }

    public String getPackageName() {
        return packageName;
    }

    public String getInstallationId() {
        return sdkConfig.getInstallationId();
    }

    public MobileServices getStoreServices() {
        return sdkConfig.getMobileServices();
    }

    @NonNull
    public OkHttpClient getHttpClient() {
        return httpClient;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    StoreType getStoreType() {
        return storeType;
    }

    /**
     * The inverse of BaseConfig's development flag; HttpEventSender uses it to choose between the
     * production and dev- hosts.
     */
    public boolean isProduction() {
        return !sdkConfig.isDevelopment();
    }

    /**
     * httpClient starts null and debugMode starts false.
     */
    public static class Builder {
        private OkHttpClient httpClient = null;
        private boolean debugMode = false;

        @NonNull
        public EventConfig build(BaseConfig sdkConfig) {
            // A null client is replaced by a default OkHttpClient, so the constructor's non-null
            // check on httpClient passes here.
            OkHttpClient client = httpClient == null ? new OkHttpClient() : httpClient;
            return new EventConfig(sdkConfig, client, debugMode);
        }
    }
}
