package com.ralvalor.sdk.adskit.rewardedvideo;

import androidx.annotation.NonNull;

import com.ralvalor.sdk.adskit.internal.precondition.Precondition;

/**
 * The {@link RewardedVideoEventLayerAdMediation} describes all its events from the
 * adMediationPlacement's point of view.
 */
public class RewardedVideoEventLayerAdMediation extends RewardedVideoEvent {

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
     * Constructs a {@link RewardedVideoEventLayerAdMediation} given its required properties.
     *
     * @param status                the status of the {@link RewardedVideoEvent}.
     * @param metaPlacement         the meta placement.
     * @param adMediationId         the identifier of the ad mediation.
     * @param adMediationPlacement  the ad mediation placement.
     */
    public RewardedVideoEventLayerAdMediation(
            @RewardedVideoStatus int status,
            @NonNull String metaPlacement,
            @NonNull String adMediationId,
            @NonNull String adMediationPlacement) {
        // Java requires the super call to come first, so metaPlacement is checked before the
        // mediation values.
        super(status, metaPlacement);

        // Both mediation values are checked before either field is assigned.
        Precondition.checkNotNull(adMediationId);
        Precondition.checkNotNull(adMediationPlacement);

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

    @Override
    public String toString() {
        // The output ends with " }", the same as the base class.
        return "RewardedVideoEventLayerAdMediation: { status: " + getStatus() + ", metaPlacement: " + getMetaPlacement()
                + ", ad mediation id: " + getAdMediationId() + ", ad mediation placement: " + getAdMediationPlacement()
                + " }";    }
}
