/*
 * Immutable MoPub impression record. It keeps the ad type required by the base class, together
 * with the SDK version and the raw JSON payload exactly as passed in.
 */
package com.ralvalor.sdk.adskit.ilrd;

import androidx.annotation.NonNull;

import org.json.JSONObject;

/**
 * Impression data reported by the MoPub mediation.
 */
public class ILRDEventImpressionDataMediationMopub extends ILRDEventImpressionData {

    @NonNull
    private final AdType adType;
    private final String mopubSdkVersion;
    /**
     * getImpressionData returns this same object rather than a copy, so changes made through it
     * are visible here.
     */
    private final JSONObject impressionData;

    public ILRDEventImpressionDataMediationMopub(@NonNull AdType adType, String mopubSdkVersion,
                                                 JSONObject impressionData) {
        this.adType = adType;
        this.mopubSdkVersion = mopubSdkVersion;
        this.impressionData = impressionData;
    }

    @NonNull
    @Override
    public AdType getAdType() {
        return adType;
    }

    public String getMopubSdkVersion() {
        return mopubSdkVersion;
    }

    public JSONObject getImpressionData() {
        return impressionData;
    }
}
