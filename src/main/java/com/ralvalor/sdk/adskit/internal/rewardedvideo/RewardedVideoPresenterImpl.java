/*
 * Coordinates the loading screen for one rewarded video placement. start subscribes to the
 * manager, then either loads a video that is already available or starts the timeout and preloads.
 * Manager events then either load the video or close the screen with an error, and both paths
 * cancel the timer. If the timer fires first, the screen closes with an error and an
 * AD_SDK_TIMEOUT event goes out through InternalEventBridge.
 */
package com.ralvalor.sdk.adskit.internal.rewardedvideo;

import com.ralvalor.sdk.adskit.internal.event.InternalEventBridge;
import com.ralvalor.sdk.adskit.internal.precondition.Precondition;
import com.ralvalor.sdk.adskit.rewardedvideo.RewardedVideoEvent;
import com.ralvalor.sdk.adskit.rewardedvideo.RewardedVideoEventLayerSdkTimeout;
import com.ralvalor.sdk.adskit.rewardedvideo.RewardedVideoListener;

class RewardedVideoPresenterImpl implements RewardedVideoPresenter {

    private RewardedVideoView view;
    private RewardedVideoManager manager;
    private RewardedVideoTimer timer;

    private RewardedVideoListener listener;
    private String metaPlacement;

    /**
     * Create a RewardedVideoPresenter
     * @param view of the RewardedVideo
     * @param manager a RewardedVideoManager
     * @param timer a RewardedVideoTimer
     */
    RewardedVideoPresenterImpl(RewardedVideoView view,
                               RewardedVideoManager manager,
                               RewardedVideoTimer timer) {
        Precondition.checkNotNull(view);
        Precondition.checkNotNull(manager);
        Precondition.checkNotNull(timer);

        this.view = view;
        this.manager = manager;
        this.timer = timer;
        // A single listener instance is kept, so stop removes exactly the object that start added.
        this.listener = createRewardedVideoListener();
        // The timeout listener is added once here rather than in start, so repeated start calls do
        // not register it twice.
        this.timer.addTimeoutListener(createTimeoutListener());
    }

    private RewardedVideoTimer.TimeoutListener createTimeoutListener() {
        return new RewardedVideoTimer.TimeoutListener() {
            @Override
            public void onTimeout(String metaPlacement) {
                view.hideScreen();
                view.displayErrorMessage();
                reportTimeout(metaPlacement);
            }
        };
    }

    private RewardedVideoListener createRewardedVideoListener() {
        return new RewardedVideoListener() {
            @Override
            public void onRewardedVideoEventReceived(RewardedVideoEvent event) {
                // Only the three statuses below are handled; any other status does nothing.
                switch (event.getStatus()) {
                    // video loaded: show it and stop waiting
                    case RewardedVideoEvent.AD_MEDIATION_LOAD_SUCCESS:
                        // Once the video has loaded, loadRewardedVideo is called for the event's
                        // placement, and the screen stays open until AD_SDK_SHOW arrives.
                        manager.loadRewardedVideo(event.getMetaPlacement());
                        timer.cancelTimer(event.getMetaPlacement());
                        break;

                    // video failed to load
                    case RewardedVideoEvent.AD_MEDIATION_LOAD_FAIL:
                        view.hideScreen();
                        view.displayErrorMessage();
                        timer.cancelTimer(event.getMetaPlacement());
                        break;

                    case RewardedVideoEvent.AD_SDK_SHOW:
                        view.hideScreen();
                        break;
                }
            }
        };
    }

    /**
     * Along with the placement, the event carries the manager's current available count.
     */
    private void reportTimeout(String metaPlacement) {
        InternalEventBridge.reportRewardedVideoEvent(new RewardedVideoEventLayerSdkTimeout(
                RewardedVideoEvent.AD_SDK_TIMEOUT,
                metaPlacement, manager.getAvailableCount()));
    }

    @Override
    public void start(String metaPlacement) {
        manager.addListener(listener);
        this.metaPlacement = metaPlacement;
        // An available video is loaded directly with no timer. Otherwise the timer starts before
        // the preload request, so a result delivered during the preload call still finds a timer
        // to cancel.
        if (manager.isAvailable(metaPlacement)) {
            manager.loadRewardedVideo(metaPlacement);
        } else {
            timer.startTimer(metaPlacement);
            manager.preloadRewardedVideo(metaPlacement);
        }
    }

    @Override
    public void stop() {
        manager.removeListener(listener);
        // Cancelling a placement that has no timer returns quietly, so stop is harmless after a
        // direct load or when no placement was set.
        timer.cancelTimer(metaPlacement);
    }
}
