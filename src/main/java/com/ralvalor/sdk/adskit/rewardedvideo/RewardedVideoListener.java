package com.ralvalor.sdk.adskit.rewardedvideo;

import androidx.annotation.NonNull;

/**
 * Expose methods used by the Rewarded Video Package to communicate with the developer's code.
 */
public interface RewardedVideoListener {

    /**
     * Triggered when a rewarded video event is received.
     *
     * @param event The {@link RewardedVideoEvent} that was received.
     */
    void onRewardedVideoEventReceived(@NonNull RewardedVideoEvent event);
}
