package com.ralvalor.sdk.adskit.banner;

import androidx.annotation.NonNull;

import com.ralvalor.sdk.adskit.internal.precondition.Precondition;

/**
 * Banner event fired when an error occurred.
 */
@SuppressWarnings({"unused","WeakerAccess"})
public class BannerEventLayerAdNetworkError extends BannerEventLayerAdNetwork {

    @NonNull
    private final String errorKind;
    @NonNull
    private final String errorReason;

    /**
     * Constructs a new Banner network error event.
     *
     * @param metaPlacement         The meta placement.
     * @param adNetworkId           The id of the ad network.
     * @param adNetworkPlacement    The placement that's been planed by the Mediation.
     * @param adMediationId         The id of the Ad Mediation.
     * @param adMediationPlacement  The meta placement mapped with this ad network placement
     *                              in the Ad Mediation settings.
     * @param errorKind             The kind of the error.
     * @param errorReason           A user-friendly reason associated with the error.
     */
    public BannerEventLayerAdNetworkError(@NonNull final String metaPlacement,
                                   @NonNull final String adNetworkId,
                                   @NonNull final String adNetworkPlacement,
                                   @NonNull final String adMediationId,
                                   @NonNull final String adMediationPlacement,
                                   @NonNull final String errorKind,
                                   @NonNull final String errorReason) {
        // The status is always AD_NETWORK_ERROR. Callers cannot choose it, so listeners can test
        // getStatus() against this value.
        super(AD_NETWORK_ERROR, metaPlacement, adNetworkId, adNetworkPlacement,
                adMediationId, adMediationPlacement);
        // Error kind and reason are checked only after the parent's checks, so a null placement or
        // id fails first.
        Precondition.checkNotNull(errorKind);
        Precondition.checkNotNull(errorReason);
        // Both error strings are kept as given and are never null once the object is built.
        this.errorKind = errorKind;
        this.errorReason = errorReason;
    }

    /**
     * @return The kind of the error.
     */
    @NonNull
    public String getErrorKind() {
        return errorKind;
    }

    /**
     * @return A user-friendly reason associated with the error.
     */
    @NonNull
    public String getErrorReason() {
        return errorReason;
    }

    @Override
    public String toString() {
        // Lists every inherited field as well as the error kind and reason, so one log line
        // describes the whole failure.
        return "BannerEventLayerAdNetworkError: " +
                "{ status: " + getStatus() +
                ", metaPlacement: " + getMetaPlacement() +
                ", ad mediation id: " + getAdMediationId() +
                ", ad mediation placement: " + getAdMediationPlacement() +
                ", ad network id: " + getAdNetworkId() +
                ", ad network placement: " + getAdNetworkPlacement() +
                ", error kind: " + getErrorKind() +
                ", error reason: " + getErrorReason() +
                ", }";
    }
}
