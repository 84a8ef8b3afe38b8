package com.ralvalor.sdk.adskit.interstitial;

import androidx.annotation.NonNull;

/**
 * The SDK skipped showing an interstitial (status 1000), for the given reason.
 */
public class InterstitialEventLayerSdkShowSkipped extends InterstitialEventLayerSdk {

    @NonNull
    private final String reason;

    private InterstitialEventLayerSdkShowSkipped(@NonNull String metaPlacement, @NonNull String reason) {
        super(1000, metaPlacement);
        this.reason = reason;
    }

    /**
     * The minimum delay since the last dismissed interstitial has not elapsed.
     */
    public static InterstitialEventLayerSdkShowSkipped forNotEnoughTimeElapsedReason(@NonNull String metaPlacement) {
        return new InterstitialEventLayerSdkShowSkipped(metaPlacement, "not_enough_time_elapsed");
    }

    @NonNull
    public String getReason() {
        return reason;
    }
}
