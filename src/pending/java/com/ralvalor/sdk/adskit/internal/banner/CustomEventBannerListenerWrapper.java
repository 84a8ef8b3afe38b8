/*
 * Wraps a MoPub CustomEventBannerListener so that banner loading, loaded and failed callbacks
 * become banner event-layer objects sent to InternalEventBridge.reportBannerEvent. The public wrap
 * method builds a private forwarder. That forwarder reads the mediation id, mediation placement
 * and meta placement out of the local extras once, when it is built, and asks a BannerAddon for
 * the network name and network placement each time it builds an event. For loaded and failed
 * callbacks the event is reported before the delegate is called. The clicked, collapsed, expanded,
 * impression and leave-application callbacks go straight to the delegate.
 */
package com.ralvalor.sdk.adskit.internal.banner;

import android.view.View;

import com.mopub.mobileads.CustomEventBanner.CustomEventBannerListener;
import com.mopub.mobileads.MoPubErrorCode;
import com.ralvalor.sdk.adskit.banner.BannerEventLayerAdNetwork;
import com.ralvalor.sdk.adskit.banner.BannerEventLayerAdNetworkError;
import com.ralvalor.sdk.adskit.internal.event.InternalEventBridge;
import com.ralvalor.sdk.adskit.internal.precondition.Precondition;
import com.ralvalor.sdk.adskit.internal.utils.LocalExtras;

import java.util.Map;

public final class CustomEventBannerListenerWrapper {

    /**
     * Forwards every callback to the delegate listener and reports loading, loaded and failed
     * events to the internal event bridge.
     */
    private static class BannerListenerForwarder implements CustomEventBannerListener {

        /**
         * Every field is set once in the constructor; the three strings are read from local extras
         * at that point, so later changes to that map do not reach events.
         */
        private CustomEventBannerListener delegate;
        /**
         * Asked for the network name and placement each time an event is built, so each event
         * carries the values current when its callback fires.
         */
        private BannerAddon bannerAddon;
        private String adMediationId;
        private String adMediationPlacement;
        private String metaPlacement;

        @Override
        public void onBannerClicked() {
            delegate.onBannerClicked();
        }

        @Override
        public void onBannerCollapsed() {
            delegate.onBannerCollapsed();
        }

        @Override
        public void onBannerExpanded() {
            delegate.onBannerExpanded();
        }

        @Override
        public void onBannerFailed(MoPubErrorCode errorCode) {
            // name() gives the enum constant's identifier and toString() the enum's text form;
            // both go into the error event.
            String errorName = errorCode.name();
            String errorDescription = errorCode.toString();
            // The arguments run: meta placement, network name, network placement, mediation id,
            // mediation placement, then the two error strings.
            BannerEventLayerAdNetworkError event = new BannerEventLayerAdNetworkError(metaPlacement,
                    bannerAddon.getAdNetworkName(), bannerAddon.getAdNetworkPlacement(),
                    adMediationId, adMediationPlacement, errorName, errorDescription);
            // Reported before forwarding, so the bridge already has the failure even if the
            // delegate throws.
            InternalEventBridge.reportBannerEvent(event);
            delegate.onBannerFailed(errorCode);
        }

        @Override
        public void onBannerImpression() {
            delegate.onBannerImpression();
        }

        @Override
        public void onBannerLoaded(View bannerView) {
            // Built from the same five strings as the loading event, but with code 3002 instead of
            // 3001; it is reported before the delegate gets the view.
            BannerEventLayerAdNetwork event = new BannerEventLayerAdNetwork(3002,
                    metaPlacement, bannerAddon.getAdNetworkName(),
                    bannerAddon.getAdNetworkPlacement(), adMediationId, adMediationPlacement);
            InternalEventBridge.reportBannerEvent(event);
            delegate.onBannerLoaded(bannerView);
        }

        @Override
        public void onBannerLoading() {
            BannerEventLayerAdNetwork event = new BannerEventLayerAdNetwork(3001,
                    metaPlacement, bannerAddon.getAdNetworkName(),
                    bannerAddon.getAdNetworkPlacement(), adMediationId, adMediationPlacement);
            InternalEventBridge.reportBannerEvent(event);
        }

        @Override
        public void onLeaveApplication() {
            delegate.onLeaveApplication();
        }

        private BannerListenerForwarder(CustomEventBannerListener delegate,
                                        Map<String, Object> localExtras, BannerAddon bannerAddon) {
            // All three arguments go through Precondition.checkNotNull before anything is stored
            // or read from the extras.
            Precondition.checkNotNull(delegate);
            Precondition.checkNotNull(localExtras);
            Precondition.checkNotNull(bannerAddon);

            this.delegate = delegate;
            this.bannerAddon = bannerAddon;
            this.adMediationId = LocalExtras.extractAdMediationId(localExtras);
            this.adMediationPlacement = LocalExtras.extractAdMediationPlacement(localExtras);
            this.metaPlacement = LocalExtras.extractMetaPlacement(localExtras);
        }

    }

    /**
     * Wraps the original listener with another listener that reports some banner events
     * before passing them on.
     *
     * @param delegate the custom event banner listener callback to wrap
     * @return a wrapper that reports its own events, then calls the delegate listener
     */
    public static CustomEventBannerListener wrap(CustomEventBannerListener delegate,
                                                 Map<String, Object> localExtras,
                                                 BannerAddon bannerAddon) {
        // Each call builds a new forwarder, so wrapped listeners share no state.
        return new BannerListenerForwarder(delegate, localExtras, bannerAddon);
    }
}
