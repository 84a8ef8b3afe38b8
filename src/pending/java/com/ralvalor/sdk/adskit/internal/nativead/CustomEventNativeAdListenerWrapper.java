/*
 * Wraps a mediation custom-event native listener so that ad network lifecycle events are reported
 * to InternalEventBridge. `wrap` reads the mediation id, mediation placement and meta placement
 * from the local extras once. It keeps them, with the AddOn network info, in a
 * ReportingNativeAdListener. That listener only reports loading and impression, reports and then
 * forwards failures, and only forwards successful loads. `wrapSilently` forwards failures and
 * loads with no reporting and ignores loading and impression. Callers must call onNativeAdLoading
 * and onNativeAdImpression themselves, since the wrapped listener has no such callbacks.
 */
package com.ralvalor.sdk.adskit.internal.nativead;

import com.mopub.nativeads.BaseNativeAd;
import com.mopub.nativeads.CustomEventNative;
import com.mopub.nativeads.NativeErrorCode;
import com.ralvalor.sdk.adskit.internal.event.InternalEventBridge;
import com.ralvalor.sdk.adskit.internal.utils.LocalExtras;
import com.ralvalor.sdk.adskit.nativead.NativeAdEventLayerAdNetwork;
import com.ralvalor.sdk.adskit.nativead.NativeAdEventLayerAdNetworkError;

import java.util.Map;

@SuppressWarnings({"WeakerAccess", "unused", "UnusedReturnValue"})
public class CustomEventNativeAdListenerWrapper {

    // The three extras are read here and stored in final fields, so every later event carries the
    // values present when wrap was called.
    public static NativeAdListener wrap(
            CustomEventNative.CustomEventNativeListener listener, Map<String, Object> localExtras, AddOn addOnInfo) {
        final String adMediationId = LocalExtras.extractAdMediationId(localExtras);
        final String adMediationPlacement = LocalExtras.extractAdMediationPlacement(localExtras);
        final String metaPlacement = LocalExtras.extractMetaPlacement(localExtras);
        return new ReportingNativeAdListener(
                listener,
                adMediationId,
                adMediationPlacement,
                metaPlacement,
                addOnInfo
        );
    }

    // For callers that want no event reporting; the two extra callbacks are no-ops, so calling
    // them is harmless.
    public static NativeAdListener wrapSilently(final CustomEventNative.CustomEventNativeListener listener) {
        return new NativeAdListener() {
            @Override
            public void onNativeAdLoading() {
                // Do nothing.
            }

            @Override
            public void onNativeAdImpression() {
                // Do nothing.
            }

            @Override
            public void onNativeAdFailed(NativeErrorCode errorCode) {
                listener.onNativeAdFailed(errorCode);
            }

            @Override
            public void onNativeAdLoaded(BaseNativeAd baseNativeAd) {
                listener.onNativeAdLoaded(baseNativeAd);
            }
        };
    }

    // Every report built here carries the same meta placement, network name and placement,
    // mediation id and mediation placement, so events from one ad load can be matched up.
    private static class ReportingNativeAdListener implements NativeAdListener {

        private final CustomEventNative.CustomEventNativeListener listener;
        private final String adMediationId;
        private final String adMediationPlacement;
        private final String metaPlacement;
        private final AddOn adNetworkInfo;

        @Override
        public void onNativeAdLoading() {
            // 3001: loading event type
            InternalEventBridge.reportNativeAdEvent(new NativeAdEventLayerAdNetwork(
                            3001,
                            metaPlacement,
                            adNetworkInfo.getAdNetworkName(),
                            adNetworkInfo.getAdNetworkPlacement(),
                            adMediationId,
                            adMediationPlacement));
        }

        @Override
        public void onNativeAdImpression() {
            // 3002: shown event type
            InternalEventBridge.reportNativeAdEvent(new NativeAdEventLayerAdNetwork(
                            3002,
                            metaPlacement,
                            adNetworkInfo.getAdNetworkName(),
                            adNetworkInfo.getAdNetworkPlacement(),
                            adMediationId,
                            adMediationPlacement));
        }

        @Override
        public void onNativeAdFailed(NativeErrorCode errorCode) {
            // The error is reported before it is forwarded, so the report is sent even if the
            // forwarded callback throws; the enum name() serves as the short reason and toString()
            // as the readable one.
            InternalEventBridge.reportNativeAdEvent(new NativeAdEventLayerAdNetworkError(
                    metaPlacement,
                    adNetworkInfo.getAdNetworkName(),
                    adNetworkInfo.getAdNetworkPlacement(),
                    adMediationId,
                    adMediationPlacement,
                    errorCode.name(),
                    errorCode.toString()
            ));
            listener.onNativeAdFailed(errorCode);
        }

        /**
         * Success is only forwarded; no loaded event is reported here.
         */
        @Override
        public void onNativeAdLoaded(BaseNativeAd baseNativeAd) {
            listener.onNativeAdLoaded(baseNativeAd);
        }

        /**
         * Private, so wrap is the only way to build a reporting listener.
         */
        private ReportingNativeAdListener(
                CustomEventNative.CustomEventNativeListener listener,
                String adMediationId,
                String adMediationPlacement,
                String metaPlacement,
                AddOn addOnInfo) {
            this.listener = listener;
            this.adMediationId = adMediationId;
            this.adMediationPlacement = adMediationPlacement;
            this.metaPlacement = metaPlacement;
            this.adNetworkInfo = addOnInfo;
        }
    }

    // The network name and placement are read on every report rather than cached, so an
    // implementation whose values change is reported with its current values;
    // UNKNOWN_AD_NETWORK_PLACEMENT is offered to implementations as a fallback and is not read in
    // this file.
    public interface AddOn {

        String UNKNOWN_AD_NETWORK_PLACEMENT = "unknown";

        String getAdNetworkName();

        String getAdNetworkPlacement();
    }

    // Adds the loading and impression callbacks that the base listener does not have.
    public interface NativeAdListener extends CustomEventNative.CustomEventNativeListener {

        void onNativeAdLoading();

        void onNativeAdImpression();
    }
}
