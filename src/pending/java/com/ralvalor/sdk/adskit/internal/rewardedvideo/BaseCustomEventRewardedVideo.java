package com.ralvalor.sdk.adskit.internal.rewardedvideo;

import android.app.Activity;

import com.mopub.mobileads.CustomEventRewardedVideo;
import com.mopub.mobileads.MoPubErrorCode;
import com.ralvalor.sdk.adskit.internal.event.InternalEventBridge;
import com.ralvalor.sdk.adskit.internal.utils.LocalExtras;
import com.ralvalor.sdk.adskit.rewardedvideo.RewardedVideoEventLayerAdNetwork;
import com.ralvalor.sdk.adskit.rewardedvideo.RewardedVideoEventLayerAdNetworkError;
import com.ralvalor.sdk.adskit.rewardedvideo.RewardedVideoEventLayerAdNetworkTimeout;

import java.util.Map;

/**
 * Base rewarded video custom event that reports loading, shown, completed, error and timeout
 * events of the ad network to the {@link InternalEventBridge}.
 */
public abstract class BaseCustomEventRewardedVideo extends CustomEventRewardedVideo {

    public static final String UNKNOWN_AD_NETWORK_PLACEMENT = "unknown";

    /**
     * These start empty rather than null, so events reported before loadWithSdkInitialized carry
     * empty ids.
     */
    private String adMediationId = "";
    private String adMediationPlacement = "";
    private String metaPlacement = "";

    private void reportTimeout(int timeoutMs) {
        InternalEventBridge.reportRewardedVideoEvent(
                new RewardedVideoEventLayerAdNetworkTimeout(
                        metaPlacement,
                        this.getAdNetworkName(),
                        this.getAdNetworkPlacement(),
                        adMediationId,
                        adMediationPlacement,
                        timeoutMs));
    }

    /**
     * @return The ad network placement, or {@link #UNKNOWN_AD_NETWORK_PLACEMENT} if it is null.
     */
    @Deprecated
    @Override
    protected final String getAdNetworkId() {
        // The fallback applies only here. Reported events pass getAdNetworkPlacement() unchanged,
        // so they may carry null.
        String adNetworkPlacement = getAdNetworkPlacement();
        return adNetworkPlacement == null ? UNKNOWN_AD_NETWORK_PLACEMENT : adNetworkPlacement;
    }

    /**
     * @return A String identifying the concrete instance implementing this abstract class.
     */
    protected abstract String getAdNetworkName();

    /**
     * @return A String identifying the placement being requested on the ad network.
     */
    protected abstract String getAdNetworkPlacement();

    /**
     * Extracts the mediation and meta placement data from the local extras.
     * Subclasses overriding this method should call it.
     */
    @Override
    protected void loadWithSdkInitialized(
            Activity activity,
            Map<String, Object> localExtras,
            Map<String, String> serverExtras)
            throws Exception {

        // Overwritten on every load. A subclass that overrides this method without calling super
        // reports empty ids, or the ids from an earlier load.
        adMediationId = LocalExtras.extractAdMediationId(localExtras);
        adMediationPlacement = LocalExtras.extractAdMediationPlacement(localExtras);
        metaPlacement = LocalExtras.extractMetaPlacement(localExtras);
    }

    /**
     * Reports the timeout through {@link #reportTimeout(int)}.
     */
    @Override
    protected void onTimeout(int timeoutMs) {
        // Only reports the timeout, passing timeoutMs unchanged. Any other handling is left to
        // MoPub or to subclasses.
        reportTimeout(timeoutMs);
    }

    /**
     * Subclasses should call this method to report a completed rewarded video.
     */
    public void reportCompleted() {
        // 3003: completed event type
        InternalEventBridge.reportRewardedVideoEvent(
                new RewardedVideoEventLayerAdNetwork(
                        3003,
                        metaPlacement,
                        this.getAdNetworkName(),
                        this.getAdNetworkPlacement(),
                        adMediationId,
                        adMediationPlacement));
    }

    /**
     * Subclasses should call this method to report a loading error.
     */
    public void reportError(MoPubErrorCode moPubErrorCode) {
        // name() gives the enum constant's identifier, and toString() gives the error's message
        // text. Both are sent so the event carries a stable key and a readable reason.
        String shortReason = moPubErrorCode.name();
        String humanReadableReason = moPubErrorCode.toString();
        InternalEventBridge.reportRewardedVideoEvent(
                new RewardedVideoEventLayerAdNetworkError(
                        metaPlacement,
                        this.getAdNetworkName(),
                        this.getAdNetworkPlacement(),
                        adMediationId,
                        adMediationPlacement,
                        shortReason,
                        humanReadableReason));
    }

    /**
     * Subclasses should call this method when loading starts.
     */
    public void reportLoading() {
        // 3001: loading event type
        InternalEventBridge.reportRewardedVideoEvent(
                new RewardedVideoEventLayerAdNetwork(
                        3001,
                        metaPlacement,
                        this.getAdNetworkName(),
                        this.getAdNetworkPlacement(),
                        adMediationId,
                        adMediationPlacement));
    }

    /**
     * Subclasses should call this method when the rewarded media is shown.
     */
    public void reportShown() {
        // 3002: shown event type
        InternalEventBridge.reportRewardedVideoEvent(
                new RewardedVideoEventLayerAdNetwork(
                        3002,
                        metaPlacement,
                        this.getAdNetworkName(),
                        this.getAdNetworkPlacement(),
                        adMediationId,
                        adMediationPlacement));
    }
}
