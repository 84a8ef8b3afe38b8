/*
 * Routes banner, interstitial, native and rewarded video events from inside the SDK to a single
 * EventDelegate held in a process-wide static instance. install must run before any report call.
 * Each static report method first checks that an instance exists, then hands the event to that
 * instance, which calls the delegate method matching the event type. Calling install again
 * replaces the previous instance and its delegate.
 */
package com.ralvalor.sdk.adskit.internal.event;

import com.ralvalor.sdk.adskit.banner.BannerEvent;
import com.ralvalor.sdk.adskit.internal.precondition.Precondition;
import com.ralvalor.sdk.adskit.interstitial.InterstitialEvent;
import com.ralvalor.sdk.adskit.nativead.NativeAdEvent;
import com.ralvalor.sdk.adskit.rewardedvideo.RewardedVideoEvent;

public class InternalEventBridge {

    /**
     * Receiver for every reported event, with one method per ad format; each is called only by the
     * matching report method below.
     */
    public interface EventDelegate {

        void sendNativeAdEvent(NativeAdEvent event);
        void sendRewardedVideoEvent(RewardedVideoEvent event);
        void sendInterstitialEvent(InterstitialEvent event);
        void sendBannerEvent(BannerEvent event);
    }

    /**
     * Set only by install and null until then, which makes every report method throw.
     */
    private static InternalEventBridge sInstance;
    private final EventDelegate delegate;

    private InternalEventBridge(EventDelegate delegate) {
        Precondition.checkNotNull(delegate);
        this.delegate = delegate;
    }

    /**
     * Shared guard for the four report methods, so a call made before install fails with
     * IllegalStateException rather than a NullPointerException.
     */
    private static void ensureInternalBridgeInstalled() {
        if (sInstance == null) {
            throw new IllegalStateException("No internal bridge found.");
        }
    }

    public static void install(EventDelegate delegate) {
        Precondition.checkNotNull(delegate);
        sInstance = new InternalEventBridge(delegate);
    }

    public static void reportBannerEvent(BannerEvent event) {
        ensureInternalBridgeInstalled();
        sInstance.reportBannerEventInternal(event);
    }

    private void reportBannerEventInternal(BannerEvent event) {
        delegate.sendBannerEvent(event);
    }

    public static void reportInterstitialEvent(InterstitialEvent event) {
        ensureInternalBridgeInstalled();
        sInstance.reportInterstitialEventInternal(event);
    }

    private void reportInterstitialEventInternal(InterstitialEvent event) {
        delegate.sendInterstitialEvent(event);
    }

    public static void reportNativeAdEvent(NativeAdEvent event) {
        ensureInternalBridgeInstalled();
        sInstance.reportNativeAdEventInternal(event);
    }

    private void reportNativeAdEventInternal(NativeAdEvent event) {
        delegate.sendNativeAdEvent(event);
    }

    public static void reportRewardedVideoEvent(RewardedVideoEvent event) {
        ensureInternalBridgeInstalled();
        sInstance.reportRewardedVideoEventInternal(event);
    }

    private void reportRewardedVideoEventInternal(RewardedVideoEvent event) {
        delegate.sendRewardedVideoEvent(event);
    }
}
