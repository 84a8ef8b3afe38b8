package com.renvoza.edjingexpert.ads;

import android.app.Activity;

/**
 * Ads of the app: the initialization and consent state of the ads kit, and its interstitial.
 */
public interface AdsManager {

    /**
     * Initialization steps of the ads kit, in order.
     */
    enum InitializationStatus {
        IDLE,
        INITIALIZING_GDPR,
        INITIALIZING_GDPR_WAITING_APP_TO_CHECK,
        INITIALIZING_GDPR_DISPLAYING,
        INITIALIZING_MEDIATION,
        INITIALIZED
    }

    /**
     * Told when an interstitial is dismissed, with its placement.
     */
    interface OnInterstitialDismissedListener {
        void onInterstitialDismissed(String placement);
    }

    /**
     * Told when the initialization status changes.
     */
    interface OnInitialisedListener {
        void onInitialisationChanged();
    }

    InitializationStatus getStatus();

    /**
     * Shows the consent screen when the user must be asked.
     *
     * @return true if the consent screen was requested.
     */
    boolean showConsent(Activity activity);

    void addInterstitialListener(OnInterstitialDismissedListener listener);

    void removeInterstitialListener(OnInterstitialDismissedListener listener);

    void addInitialisationListener(OnInitialisedListener listener);

    void removeInitialisationListener(OnInitialisedListener listener);

    void loadInterstitial(Activity activity);

    void showInterstitial(Activity activity);
}
