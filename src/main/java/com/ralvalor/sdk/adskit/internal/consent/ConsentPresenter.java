package com.ralvalor.sdk.adskit.internal.consent;

/**
 * The presenter responsible of updating the model, and thus notify our listeners when the user has
 * pressed one of the button in our consent activity.
 */
public interface ConsentPresenter {
    /**
     * Save to our data layer that the user refused the consent.
     */
    void declineConsent();

    /**
     * Save to our data layer that the user accepted the consent.
     */
    void acceptConsent();
}
