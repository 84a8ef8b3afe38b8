package com.ralvalor.sdk.adskit.ilrd;

import androidx.annotation.NonNull;

/**
 * Interface used to notify developers that the SDK received Impression Level Revenue Data.
 */
public interface ILRDListener {

    /**
     * Method called on a success event, regrouping the data of the impression.
     */
    void onImpressionData(@NonNull ILRDEventImpressionData data);

    /**
     * Method called when there is an error, and the impression data could not be gathered.
     */
    void onImpressionError(@NonNull ILRDEventError error);
}
