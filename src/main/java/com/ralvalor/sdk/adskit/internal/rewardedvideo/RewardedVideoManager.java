/*
 * Contract for loading, preloading and querying rewarded videos by placement, and for dispatching
 * their events to registered listeners.
 */
package com.ralvalor.sdk.adskit.internal.rewardedvideo;

import com.ralvalor.sdk.adskit.rewardedvideo.RewardedVideoEvent;
import com.ralvalor.sdk.adskit.rewardedvideo.RewardedVideoListener;

public interface RewardedVideoManager {

    void addListener(RewardedVideoListener listener);

    boolean isAvailable(String metaPlacement);

    void removeListener(RewardedVideoListener listener);

    /**
     * The loading screen sizes its timeout from this value, at one second per item.
     */
    int getAvailableCount();

    boolean loadRewardedVideo(String metaPlacement);

    boolean preloadRewardedVideo(String metaPlacement);

    /**
     * Dispatch rewarded video event to all listeners.
     */
    void dispatchEvent(RewardedVideoEvent mediationEvent);

}
