package com.ralvalor.sdk.adskit.rewardedvideo;

import androidx.annotation.NonNull;

import com.ralvalor.sdk.adskit.internal.precondition.Precondition;

/**
 * The {@link RewardedVideoEventLayerAdNetworkError} describes the error for the events from the
 * adNetworkPlacement's point of view.
 */
public class RewardedVideoEventLayerAdNetworkError extends RewardedVideoEventLayerAdNetwork {

    /**
     * The error kind.
     */
    @NonNull
    private final String errorKind;

    /**
     * The error reason.
     */
    @NonNull
    private final String errorReason;

    /**
     * Constructs a {@link RewardedVideoEventLayerAdNetworkError} given its required properties.
     *
     * @param metaPlacement         the meta placement.
     * @param adNetworkId           the ad network id.
     * @param adNetworkPlacement    the ad network placement.
     * @param adMediationId         the identifier of the ad mediation.
     * @param adMediationPlacement  the ad mediation placement.
     * @param errorKind             the error kind.
     * @param errorReason           the error reason.
     */
    public RewardedVideoEventLayerAdNetworkError(
            @NonNull String metaPlacement,
            @NonNull String adNetworkId,
            @NonNull String adNetworkPlacement,
            @NonNull String adMediationId,
            @NonNull String adMediationPlacement,
            @NonNull String errorKind,
            @NonNull String errorReason) {
        // No status parameter is taken; it is always AD_NETWORK_ERROR, so this class cannot carry
        // any other status.
        super(AD_NETWORK_ERROR, metaPlacement, adNetworkId, adNetworkPlacement, adMediationId,
                adMediationPlacement);

        // errorKind and errorReason are checked only after the super constructor has checked the
        // other five strings.
        Precondition.checkNotNull(errorKind);
        Precondition.checkNotNull(errorReason);

        this.errorKind = errorKind;
        this.errorReason = errorReason;
    }

    /**
     * Gets the error kind.
     *
     * @return the error kind.
     */
    @NonNull
    public String getErrorKind() {
        return errorKind;
    }

    /**
     * Gets the error reason.
     *
     * @return the error reason.
     */
    @NonNull
    public String getErrorReason() {
        return errorReason;
    }

    @Override
    public String toString() {
        // The text ends with ", }" rather than " }", so anything matching the exact text must
        // allow for the extra comma.
        return "RewardedVideoEventLayerAdNetworkError: { status: " + getStatus() + ", metaPlacement: " + getMetaPlacement()
                + ", ad mediation id: " + getAdMediationId() + ", ad mediation placement: " + getAdMediationPlacement()
                + ", ad network id: " + getAdNetworkId() + ", ad network placement: " + getAdNetworkPlacement()
                + ", error kind: " + getErrorKind() + ", error reason: " + getErrorReason() + ", }";
    }
}
