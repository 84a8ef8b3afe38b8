/*
 * Immutable AdMob impression record. The ad type satisfies the abstract getAdType of the base
 * class; the precision type, currency code and micros value are stored as given.
 */
package com.ralvalor.sdk.adskit.ilrd;

import androidx.annotation.NonNull;

/**
 * Impression data reported by the AdMob mediation: a value in micros of a currency.
 */
public class ILRDEventImpressionDataMediationAbMob extends ILRDEventImpressionData {

    @NonNull
    private final AdType adType;
    private final int precisionType;
    private final String currencyCode;
    /**
     * Micros are millionths of one currency unit: 1500000 with code "USD" is 1.5 dollars. A long
     * holds large totals without rounding.
     */
    private final long valueMicros;

    public ILRDEventImpressionDataMediationAbMob(@NonNull AdType adType, int precisionType,
                                                 String currencyCode, long valueMicros) {
        this.adType = adType;
        this.precisionType = precisionType;
        this.currencyCode = currencyCode;
        this.valueMicros = valueMicros;
    }

    @NonNull
    @Override
    public AdType getAdType() {
        return adType;
    }

    public int getPrecisionType() {
        return precisionType;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public long getValueMicros() {
        return valueMicros;
    }
}
