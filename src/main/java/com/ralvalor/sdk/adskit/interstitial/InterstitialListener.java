package com.ralvalor.sdk.adskit.interstitial;

/**
 * Receives the interstitial events.
 */
public interface InterstitialListener {

    void onInterstitialEventReceived(InterstitialEvent interstitialEvent);
}
