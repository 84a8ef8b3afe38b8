/*
 * Drives the loading screen: start begins waiting for a placement, and stop ends the wait.
 */
package com.ralvalor.sdk.adskit.internal.rewardedvideo;

public interface RewardedVideoPresenter {

    void start(String metaPlacement);
    void stop();
}
