/*
 * Implements the consent wrapper for the Max mediation path by refusing every call: setting a
 * listener, granting consent and revoking consent each throw an IllegalStateException, so consent
 * must never be routed through this implementation.
 */
package com.ralvalor.sdk.adskit.internal.consent

import com.ralvalor.sdk.adskit.AdsKitWrapper

internal class MaxConsentWrapper : AdsKitWrapper.ConsentWrapper {
    /**
     * Throw an [IllegalStateException]
     */
    override fun setListener(listener: AdsKitWrapper.ConsentWrapper.Listener) {
        throw IllegalStateException("This method shouldn't be called for Max implementation")
    }

    /**
     * Throw an [IllegalStateException]
     */
    override fun grandConsent() {
        throw IllegalStateException("This method shouldn't be called for Max implementation")
    }

    /**
     * Throw an [IllegalStateException]
     */
    override fun revokeConsent() {
        throw IllegalStateException("This method shouldn't be called for Max implementation")
    }
}
