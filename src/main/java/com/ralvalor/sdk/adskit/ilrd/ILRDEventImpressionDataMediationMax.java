package com.ralvalor.sdk.adskit.ilrd;

import androidx.annotation.NonNull;

import com.ralvalor.sdk.adskit.internal.precondition.Precondition;

/**
 * Data corresponding to an Impression on the Max Mediation.
 * It includes the kind of ad it was, its revenue, and the revenue precision of the received data.
 */
public class ILRDEventImpressionDataMediationMax extends ILRDEventImpressionData {


    // kind of the advertisement that is opened in the impression
    @NonNull
    private final AdType adType;

    // ad revenue precision
    @NonNull
    private final String revenuePrecision;

    // revenue of this impression
    private final double revenue;

    /**
     * Immutable value object. The ad type and precision must be non-null or the precondition check
     * fails. Revenue is stored as given with no range check, so zero or negative values pass
     * through unchanged.
     */
    public ILRDEventImpressionDataMediationMax(@NonNull AdType adType,
                                               @NonNull String revenuePrecision,
                                               double revenue) {
        Precondition.checkNotNull(adType);
        Precondition.checkNotNull(revenuePrecision);
        this.adType = adType;
        this.revenuePrecision = revenuePrecision;
        this.revenue = revenue;
    }

    @NonNull
    public AdType getAdType() {
        return adType;
    }

    public double getRevenue() {
        return revenue;
    }

    @NonNull
    public String getRevenuePrecision() {
        return revenuePrecision;
    }

    @NonNull
    @Override
    public String toString() {
        return "ILRDEventImpressionDataMediationMax{"
                + "adType=" + adType
                + ", revenuePrecision=" + revenuePrecision
                + ", revenue=" + revenue
                + '}';
    }
}
