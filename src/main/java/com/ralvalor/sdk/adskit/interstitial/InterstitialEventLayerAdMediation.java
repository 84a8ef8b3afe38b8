/*
 * Adds the mediation's id and placement to the status and meta placement held by
 * InterstitialEvent. All three strings must be non-null; the constructor throws
 * NullPointerException otherwise, and the fields never change after construction.
 */
package com.ralvalor.sdk.adskit.interstitial;

import androidx.annotation.NonNull;

import com.ralvalor.sdk.adskit.internal.precondition.Precondition;

/**
 * Interstitial events from the point of view of the ad mediation.
 */
public class InterstitialEventLayerAdMediation extends InterstitialEvent {

    @NonNull
    private final String adMediationId;

    @NonNull
    private final String adMediationPlacement;

    public InterstitialEventLayerAdMediation(int status,
                                             @NonNull String metaPlacement,
                                             @NonNull String adMediationId,
                                             @NonNull String adMediationPlacement) {
        // The superclass checks metaPlacement first, so a null meta placement throws before the
        // mediation arguments are looked at.
        super(status, metaPlacement);
        // Precondition.checkNotNull throws a bare NullPointerException with no message, so the
        // stack trace is the only sign of which argument was null.
        Precondition.checkNotNull(adMediationId);
        Precondition.checkNotNull(adMediationPlacement);
        this.adMediationId = adMediationId;
        this.adMediationPlacement = adMediationPlacement;
    }

    @NonNull
    public String getAdMediationId() {
        return adMediationId;
    }

    @NonNull
    public String getAdMediationPlacement() {
        return adMediationPlacement;
    }
}
