package com.renvoza.core.featureversion;

/**
 * A class which holds policies associated to the trial period.
 */
public interface TrialPolicy {

    /**
     * Indicates if the app is near it's expiration date (trial period, beta...).
     *
     * @return true if the app is near it's expiration date.
     */
    boolean isNearExpiry();

    /**
     * Indicates if the app is still in trial period.
     *
     * @return true if the app is still in it's trial period.
     */
    boolean isActive();
}
