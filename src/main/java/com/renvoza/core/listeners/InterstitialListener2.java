/*
 * Single callback asking the implementer to show an interstitial.
 */
package com.renvoza.core.listeners;

public interface InterstitialListener2 {
    void showInterstitial();
}
