package com.ralvalor.sdk.adskit.ilrd;

import androidx.annotation.NonNull;

/**
 * Impression level revenue data of one ad impression, subclassed per mediation.
 */
public abstract class ILRDEventImpressionData {

    /**
     * Kind of ad the impression belongs to.
     */
    public enum AdType {
        BANNER, INTERSTITIAL, REWARDED
    }

    @NonNull
    public abstract AdType getAdType();
}
