/*
 * Extends ResponseBodyInterstitial so that its loading, shown and failed events are also reported
 * to InternalEventBridge.reportInterstitialEvent. loadInterstitial records the mediation values
 * from local extras and reports loading. It then gives the superclass a private forwarder in place
 * of the caller's listener, so every listener callback from the superclass passes through the
 * forwarder. The forwarder holds its owning instance to reach the private report methods. It
 * reports shown and failed, then passes each callback on to the caller's listener when that
 * listener is not null.
 */
package com.ralvalor.sdk.adskit.internal.interstitial;

import android.content.Context;

import com.mopub.mobileads.CustomEventInterstitial.CustomEventInterstitialListener;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.ResponseBodyInterstitial;
import com.ralvalor.sdk.adskit.internal.event.InternalEventBridge;
import com.ralvalor.sdk.adskit.internal.utils.LocalExtras;
import com.ralvalor.sdk.adskit.interstitial.InterstitialEventLayerAdNetwork;
import com.ralvalor.sdk.adskit.interstitial.InterstitialEventLayerAdNetworkError;

import java.util.Map;

public abstract class BaseResponseBodyInterstitial extends ResponseBodyInterstitial {

    /**
     * A fixed network id used for every event from this class, which has no subclass hook to
     * supply one.
     */
    private static final String AD_NETWORK_ID = "mopub";
    /**
     * These stay empty until loadInterstitial runs, and each load overwrites them, so an instance
     * reports the values of its latest load.
     */
    private String adMediationId = "";
    private String adMediationPlacement = "";
    private String metaPlacement = "";

    @Override
    public void loadInterstitial(Context context,
                                 CustomEventInterstitialListener interstitialListener,
                                 Map<String, Object> localExtras,
                                 Map<String, String> serverExtras) {
        // Holds this instance rather than copies of the fields, so events built later read
        // whatever the fields hold at that time.
        CustomEventInterstitialListener forwarder =
                new ResponseBodyListenerForwarder(this, interstitialListener);

        adMediationId = LocalExtras.extractAdMediationId(localExtras);
        adMediationPlacement = LocalExtras.extractAdMediationPlacement(localExtras);
        metaPlacement = LocalExtras.extractMetaPlacement(localExtras);

        // Reported after the fields are set, so the event carries this load's mediation values,
        // and before super.loadInterstitial, so it comes before any callback the superclass makes.
        reportLoading();
        super.loadInterstitial(context, forwarder, localExtras, serverExtras);
    }

    private void reportError(MoPubErrorCode errorCode) {
        String errorName = errorCode.name();
        String errorDescription = errorCode.toString();
        InterstitialEventLayerAdNetworkError event =
                new InterstitialEventLayerAdNetworkError(metaPlacement,
                        AD_NETWORK_ID, adMediationPlacement, adMediationId,
                        adMediationPlacement, errorName, errorDescription);
        // Only the bridge event is sent here; the forwarder passes the failure on to its delegate
        // after this returns.
        InternalEventBridge.reportInterstitialEvent(event);
    }

    /**
     * Called only from loadInterstitial; code 3001 goes with the same fields as the shown event.
     */
    private void reportLoading() {
        InterstitialEventLayerAdNetwork event =
                new InterstitialEventLayerAdNetwork(3001,
                        metaPlacement, AD_NETWORK_ID, adMediationPlacement, adMediationId,
                        adMediationPlacement);
        InternalEventBridge.reportInterstitialEvent(event);
    }

    /**
     * Reached only through the forwarder's onInterstitialShown, with code 3002.
     */
    private void reportShown() {
        InterstitialEventLayerAdNetwork event =
                new InterstitialEventLayerAdNetwork(3002,
                        metaPlacement, AD_NETWORK_ID, adMediationPlacement, adMediationId,
                        adMediationPlacement);
        InternalEventBridge.reportInterstitialEvent(event);
    }

    /**
     * Static, so it carries no hidden outer reference; the owner field gives it access to the
     * outer class's private report methods, which Java allows inside one top-level class.
     */
    private static class ResponseBodyListenerForwarder implements CustomEventInterstitialListener {

        private BaseResponseBodyInterstitial owner;
        /**
         * Not checked at construction, so each callback guards it; owner is not guarded and is
         * used directly in the failed and shown callbacks.
         */
        private final CustomEventInterstitialListener delegate;

        @Override
        public void onInterstitialClicked() {
            if (delegate != null) {
                delegate.onInterstitialClicked();
            }
        }

        @Override
        public void onInterstitialDismissed() {
            if (delegate != null) {
                delegate.onInterstitialDismissed();
            }
        }

        @Override
        public void onInterstitialFailed(MoPubErrorCode errorCode) {
            // Reported before forwarding, so the bridge records the failure before the delegate
            // hears of it.
            owner.reportError(errorCode);
            if (delegate != null) {
                delegate.onInterstitialFailed(errorCode);
            }
        }

        @Override
        public void onInterstitialImpression() {
            if (delegate != null) {
                delegate.onInterstitialImpression();
            }
        }

        @Override
        public void onInterstitialLoaded() {
            if (delegate != null) {
                delegate.onInterstitialLoaded();
            }
        }

        @Override
        public void onInterstitialShown() {
            // Reported before forwarding, so the shown event reaches the bridge before the
            // delegate reacts.
            owner.reportShown();
            if (delegate != null) {
                delegate.onInterstitialShown();
            }
        }

        @Override
        public void onLeaveApplication() {
            if (delegate != null) {
                delegate.onLeaveApplication();
            }
        }

        /**
         * Private, but loadInterstitial can still call it because both sit in the same top-level
         * class.
         */
        private ResponseBodyListenerForwarder(BaseResponseBodyInterstitial owner,
                                              CustomEventInterstitialListener delegate) {
            this.owner = owner;
            this.delegate = delegate;
        }
    }
}
