package com.ralvalor.sdk.adskit.rewardedvideo;

import androidx.annotation.NonNull;

/**
 * The {@link RewardedVideoEventLayerAdNetworkTimeout} describes the timeout for the events from the
 * adNetworkPlacement's point of view.
 */
public class RewardedVideoEventLayerAdNetworkTimeout extends RewardedVideoEventLayerAdNetwork {

    /**
     * The timeout duration.
     */
    private int timeoutDuration;

    /**
     * Constructs a {@link RewardedVideoEventLayerAdNetworkTimeout} given its required properties.
     *
     * @param metaPlacement         the meta placement.
     * @param adNetworkId           the ad network id.
     * @param adNetworkPlacement    the ad network placement.
     * @param adMediationId         the identifier of the ad mediation.
     * @param adMediationPlacement  the ad mediation placement.
     * @param timeoutDuration       the timeout duration.
     */
    public RewardedVideoEventLayerAdNetworkTimeout(
            @NonNull String metaPlacement,
            @NonNull String adNetworkId,
            @NonNull String adNetworkPlacement,
            @NonNull String adMediationId,
            @NonNull String adMediationPlacement,
            int timeoutDuration) {
        // The status is always AD_NETWORK_TIMEOUT; callers cannot choose it.
        super(AD_NETWORK_TIMEOUT, metaPlacement, adNetworkId, adNetworkPlacement, adMediationId,
                adMediationPlacement);

        // The duration is stored unchecked, so zero or negative values are kept as given. No unit
        // is stated here. The field is not final but has no setter here.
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
        // Prints every inherited field followed by the duration, read through the getter.
        return "RewardedVideoEventLayerAdNetworkTimeout: { status: " + getStatus() + ", metaPlacement: "
                + getMetaPlacement() + ", ad mediation id: " + getAdMediationId() + ", ad mediation placement: "
                + getAdMediationPlacement() + ", ad network id: " + getAdNetworkId() + ", ad network placement: "
                + getAdNetworkPlacement() + ", timeout duration: " + getTimeoutDuration() + " }";
    }
}
