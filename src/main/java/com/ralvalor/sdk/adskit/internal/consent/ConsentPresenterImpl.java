package com.ralvalor.sdk.adskit.internal.consent;

import com.ralvalor.sdk.adskit.consent.UserConsentEvent;
import com.ralvalor.sdk.adskit.internal.precondition.Precondition;

/**
 * Default implementation of {@link ConsentPresenter}.
 */
class ConsentPresenterImpl implements ConsentPresenter {

    private final ConsentManager consentManager;

    ConsentPresenterImpl(ConsentManager consentManager) {
        Precondition.checkNotNull(consentManager);
        this.consentManager = consentManager;
    }

    /**
     * Save to our data layer that the user refused the consent.
     * Update data model, notify UI components and the Consent Activity owner.
     */
    @Override
    public void declineConsent() {
        // Listeners are notified before the status is saved, so getStatus still returns the
        // previous value inside their callbacks.
        UserConsentEvent event = new UserConsentEvent(UserConsentEvent.TYPE_CONSENT_SCREEN_BTN_DECLINE_CLICKED);
        consentManager.notifyUserConsentListeners(event);
        // Save to data layer
        consentManager.saveStatus(false);
    }

    /**
     * Save to our data layer that the user accepted the consent.
     * Update data model, notify UI components and the Consent Activity owner.
     */
    @Override
    public void acceptConsent() {
        // Same order as on decline: notify first, then persist.
        UserConsentEvent event = new UserConsentEvent(UserConsentEvent.TYPE_CONSENT_SCREEN_BTN_ACCEPT_CLICKED);
        consentManager.notifyUserConsentListeners(event);
        // Save to data layer
        consentManager.saveStatus(true);
    }

}
