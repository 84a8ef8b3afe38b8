package com.ralvalor.sdk.adskit.interstitial;

import androidx.annotation.NonNull;

/**
 * Interstitial events from the point of view of the SDK.
 */
public class InterstitialEventLayerSdk extends InterstitialEvent {

    public InterstitialEventLayerSdk(int status, @NonNull String metaPlacement) {
        super(status, metaPlacement);
    }
}
