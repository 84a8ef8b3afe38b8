package com.ralvalor.sdk.adskit.banner;

import androidx.annotation.NonNull;

import com.ralvalor.sdk.adskit.internal.precondition.Precondition;

/**
 * Event related to the ad network layer, planned to a Banner.
 * Always filled with Meta information and Ad Mediation information.
 */
@SuppressWarnings("unused")
public class BannerEventLayerAdNetwork extends BannerEvent {

    @NonNull
    private final String adMediationId;
    @NonNull
    private final String adMediationPlacement;
    @NonNull
    private final String adNetworkId;
    @NonNull
    private final String adNetworkPlacement;

    /**
     * Constructs a new Banner event.
     *
     * @param status                The Banner status.
     * @param metaPlacement         The meta placement.
     * @param adNetworkId           The id of the ad network.
     * @param adNetworkPlacement    The placement that's been planned by the Mediation.
     * @param adMediationId         The id of the Ad Mediation.
     * @param adMediationPlacement  The meta placement mapped with this ad network placement
     *                              in the Ad Mediation settings.
     */
    public BannerEventLayerAdNetwork(final int status,
                              @NonNull final String metaPlacement,
                              @NonNull final String adNetworkId,
                              @NonNull final String adNetworkPlacement,
                              @NonNull final String adMediationId,
                              @NonNull final String adMediationPlacement) {
        // Java requires the super call first, so metaPlacement is null-checked before the fields
        // of this class.
        super(status, metaPlacement);
        // All four ids are checked before any field is assigned, so a null argument stops
        // construction.
        Precondition.checkNotNull(adNetworkId);
        Precondition.checkNotNull(adNetworkPlacement);
        Precondition.checkNotNull(adMediationId);
        Precondition.checkNotNull(adMediationPlacement);
        // The constructor takes adNetworkId before adMediationId, but the fields are declared the
        // other way round. All six parameters are Strings, so swapped arguments still compile and
        // are only visible in the event data.
        this.adNetworkId = adNetworkId;
        this.adNetworkPlacement = adNetworkPlacement;
        this.adMediationId = adMediationId;
        this.adMediationPlacement = adMediationPlacement;
    }

    /**
     * @return The id of the Ad Mediation.
     */
    @NonNull
    @SuppressWarnings("unused")
    public String getAdMediationId() {
        return adMediationId;
    }

    /**
     * @return The meta placement mapped with this ad network placement
     * in the Ad Mediation settings.
     */
    @NonNull
    @SuppressWarnings("unused")
    public String getAdMediationPlacement() {
        return adMediationPlacement;
    }

    /**
     * @return The id of the ad network.
     */
    @NonNull
    public String getAdNetworkId() {
        return adNetworkId;
    }

    /**
     * @return The placement that's been planned by the Mediation.
     */
    @NonNull
    public String getAdNetworkPlacement() {
        return adNetworkPlacement;
    }

    @Override
    public String toString() {
        // Mediation values are printed before network values, which is the reverse of the
        // constructor's parameter order.
        return "BannerEventLayerAdNetwork: " +
                "{ status: " + getStatus() +
                ", metaPlacement: " + getMetaPlacement() +
                ", ad mediation id: " + getAdMediationId() +
                ", ad mediation placement: " + getAdMediationPlacement() +
                ", ad network id: " + getAdNetworkId() +
                ", ad network placement: " + getAdNetworkPlacement() +
                " }";
    }
}
