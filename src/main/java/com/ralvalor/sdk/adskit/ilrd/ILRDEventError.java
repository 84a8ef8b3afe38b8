package com.ralvalor.sdk.adskit.ilrd;

/**
 * Impression data that could not be gathered, subclassed per mediation.
 */
public abstract class ILRDEventError {
}
