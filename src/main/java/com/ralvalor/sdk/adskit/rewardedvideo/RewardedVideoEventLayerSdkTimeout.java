package com.ralvalor.sdk.adskit.rewardedvideo;

import androidx.annotation.NonNull;

/**
 * The {@link RewardedVideoEventLayerSdkTimeout} describes the SDK timeout.
 */
public class RewardedVideoEventLayerSdkTimeout extends RewardedVideoEvent {

    /**
     * The timeout duration.
     */
    private int timeoutDuration;

    /**
     * Constructs a {@link RewardedVideoEventLayerSdkTimeout} given its required properties.
     *
     * @param status            the status of the {@link RewardedVideoEvent}.
     * @param metaPlacement     the meta placement.
     * @param timeoutDuration   the timeout duration.
     */
    public RewardedVideoEventLayerSdkTimeout(
            @RewardedVideoStatus int status,
            @NonNull String metaPlacement,
            int timeoutDuration) {
        // Unlike the network timeout, the status comes from the caller rather than being fixed.
        super(status, metaPlacement);
        // The duration is stored without a range check; zero or negative values are kept.
        this.timeoutDuration = timeoutDuration;
    }

    /**
     * Gets the timeout duration.
     *
     * @return the timeout duration.
     */
    public int getTimeoutDuration() {
        return timeoutDuration;
    }

    @Override
    public String toString() {
        // There is no comma before timeoutDuration, and the field is read directly rather than
        // through the getter.
        return "RewardedVideoEventLayerSdkTimeout: { status: " + getStatus() + ", metaPlacement: " + getMetaPlacement()
                + " timeoutDuration: " + timeoutDuration + " }";
    }
}
