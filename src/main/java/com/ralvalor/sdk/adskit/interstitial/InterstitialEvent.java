package com.ralvalor.sdk.adskit.interstitial;

import androidx.annotation.NonNull;

import com.ralvalor.sdk.adskit.internal.precondition.Precondition;

/**
 * Base class of the interstitial events: 1000s for the SDK (1000 show skipped, 1001 shown, 1002
 * dismissed), 2000s for the ad mediation (2000 requested, 2001 trying to display).
 */
public abstract class InterstitialEvent {

    private final int status;

    @NonNull
    private final String metaPlacement;

    public InterstitialEvent(int status, @NonNull String metaPlacement) {
        Precondition.checkNotNull(metaPlacement);
        this.status = status;
        this.metaPlacement = metaPlacement;
    }

    public int getStatus() {
        return status;
    }

    @NonNull
    public String getMetaPlacement() {
        return metaPlacement;
    }
}
