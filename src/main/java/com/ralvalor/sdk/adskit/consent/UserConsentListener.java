package com.ralvalor.sdk.adskit.consent;

import androidx.annotation.NonNull;

/**
 * Listener which will receive events linked to the GDPR consent dialog.
 */
public interface UserConsentListener {

    /**
     * Notification for every {@link UserConsentEvent}.
     *
     * @param userConsentEvent The received {@link UserConsentEvent}.
     */
    void onUserConsentEventReceived(@NonNull UserConsentEvent userConsentEvent);
}
