package com.ralvalor.sdk.adskit.rewardedvideo;

import androidx.annotation.NonNull;

/**
 * The {@link RewardedVideoEventLayerSdk} describes all its events from the point of view
 * of the SDK.
 */
public class RewardedVideoEventLayerSdk extends RewardedVideoEvent {

    /**
     * Constructs a {@link RewardedVideoEventLayerSdk} given its required properties.
     *
     * @param status        the status of the {@link RewardedVideoEvent}.
     * @param metaPlacement the meta placement.
     */
    public RewardedVideoEventLayerSdk(@RewardedVideoStatus int status, @NonNull String metaPlacement) {
        // The status is passed through unchecked, so a mediation or network constant given here is
        // stored as is.
        super(status, metaPlacement);
    }

    @Override
    public String toString() {
        return "RewardedVideoEventLayerSdk: { status: " + getStatus() + ", metaPlacement: " + getMetaPlacement()
                + " }";
    }
}
