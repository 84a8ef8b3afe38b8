package com.ralvalor.sdk.adskit.rewardedvideo;

import androidx.annotation.NonNull;

import com.ralvalor.sdk.adskit.internal.precondition.Precondition;

/**
 * The {@link RewardedVideoEventLayerAdNetwork} describes all its events from the point of view of
 * the adNetworkPlacement. It introduces the ad network id and its placement.
 */
public class RewardedVideoEventLayerAdNetwork extends RewardedVideoEvent {

    /**
     * The ad network id.
     */
    @NonNull
    private final String adNetworkId;

    /**
     * The ad network placement.
     */
    @NonNull
    private final String adNetworkPlacement;

    /**
     * The identifier of the ad mediation.
     */
    @NonNull
    private final String adMediationId;

    /**
     * The ad mediation placement.
     */
    @NonNull
    private final String adMediationPlacement;

    /**
     * Constructs a {@link RewardedVideoEventLayerAdNetwork} given its required properties.
     *
     * @param status                the status of the {@link RewardedVideoEvent}.
     * @param metaPlacement         the meta placement.
     * @param adNetworkId           the ad network id.
     * @param adNetworkPlacement    the ad network placement.
     * @param adMediationId         the identifier of the ad mediation.
     * @param adMediationPlacement  the ad mediation placement.
     */
    public RewardedVideoEventLayerAdNetwork(
            @RewardedVideoStatus int status,
            @NonNull String metaPlacement,
            @NonNull String adNetworkId,
            @NonNull String adNetworkPlacement,
            @NonNull String adMediationId,
            @NonNull String adMediationPlacement) {
        // This class extends RewardedVideoEvent directly and keeps its own copies of the mediation
        // id and placement. A network event is therefore never an instance of
        // RewardedVideoEventLayerAdMediation, and an instanceof check for that type will not match
        // it.
        super(status, metaPlacement);

        // All four values are checked before any assignment. metaPlacement has already been
        // checked in the super constructor.
        Precondition.checkNotNull(adNetworkId);
        Precondition.checkNotNull(adNetworkPlacement);
        Precondition.checkNotNull(adMediationId);
        Precondition.checkNotNull(adMediationPlacement);

        this.adNetworkId = adNetworkId;
        this.adNetworkPlacement = adNetworkPlacement;
        this.adMediationId = adMediationId;
        this.adMediationPlacement = adMediationPlacement;
    }

    /**
     * Gets the ad mediation id.
     *
     * @return the ad mediation id.
     */
    @NonNull
    public String getAdMediationId() {
        return adMediationId;
    }

    /**
     * Gets the ad mediation placement.
     *
     * @return the ad mediation placement.
     */
    @NonNull
    public String getAdMediationPlacement() {
        return adMediationPlacement;
    }

    /**
     * Gets the ad network id.
     *
     * @return the ad network id.
     */
    @NonNull
    public String getAdNetworkId() {
        return adNetworkId;
    }

    /**
     * Gets the ad network placement.
     *
     * @return the ad network placement.
     */
    @NonNull
    public String getAdNetworkPlacement() {
        return adNetworkPlacement;
    }

    @Override
    public String toString() {
        // Mediation fields are printed before network fields, the reverse of the constructor
        // parameter order.
        return "RewardedVideoEventLayerAdNetwork: { status: " + getStatus() + ", metaPlacement: " + getMetaPlacement()
                + ", ad mediation id: " + getAdMediationId() + ", ad mediation placement: " + getAdMediationPlacement()
                + ", ad network id: " + getAdNetworkId() + ", ad network placement: " + getAdNetworkPlacement()
                + " }";
    }
}
