package com.ralvalor.sdk.adskit.internal.consent;

import com.ralvalor.sdk.adskit.consent.UserConsentEvent;
import com.ralvalor.sdk.adskit.consent.UserConsentListener;

/**
 * Stores the user consent and notifies its listeners.
 */
public interface ConsentManager {

    void addUserConsentListener(UserConsentListener listener);

    void removeUserConsentListener(UserConsentListener listener);

    /**
     * @return true if the user gave the publisher consent.
     */
    boolean getStatus();

    void notifyUserConsentListeners(UserConsentEvent event);

    void saveStatus(boolean status);
}
