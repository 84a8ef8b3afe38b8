/*
 * Per-placement timeout: startTimer arms a timer, cancelTimer disarms it, and each TimeoutListener
 * is told about every placement whose timer fires.
 */
package com.ralvalor.sdk.adskit.internal.rewardedvideo;

public interface RewardedVideoTimer {

    void addTimeoutListener(TimeoutListener listener);

    void startTimer(String metaPlacement);

    void cancelTimer(String metaPlacement);

    interface TimeoutListener {
        void onTimeout(String metaPlacement);
    }
}
