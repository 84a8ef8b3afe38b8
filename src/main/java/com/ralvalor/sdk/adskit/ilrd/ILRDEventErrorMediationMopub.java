/*
 * Immutable value holder that pairs the mediation SDK version string with the error message; both
 * are set once in the constructor and only read afterwards.
 */
package com.ralvalor.sdk.adskit.ilrd;

/**
 * Impression data error reported by the MoPub mediation.
 */
public class ILRDEventErrorMediationMopub extends ILRDEventError {

    private final String mopubSdkVersion;
    private final String errorMessage;

    /**
     * Neither argument is checked, so either getter can return null.
     */
    public ILRDEventErrorMediationMopub(String mopubSdkVersion, String errorMessage) {
        this.mopubSdkVersion = mopubSdkVersion;
        this.errorMessage = errorMessage;
    }

    public String getMopubSdkVersion() {
        return mopubSdkVersion;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
