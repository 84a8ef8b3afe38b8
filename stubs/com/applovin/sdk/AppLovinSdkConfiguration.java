// Stand-in for the AppLovin SDK configuration (not served here).
package com.applovin.sdk;

/**
 * What the SDK learned at initialization.
 */
public class AppLovinSdkConfiguration {

    /**
     * Whether the user must be asked for consent.
     */
    public enum ConsentDialogState {
        UNKNOWN, APPLIES, DOES_NOT_APPLY
    }

    private final ConsentDialogState consentDialogState;

    AppLovinSdkConfiguration(ConsentDialogState consentDialogState) {
        this.consentDialogState = consentDialogState;
    }

    public ConsentDialogState getConsentDialogState() {
        return consentDialogState;
    }
}
