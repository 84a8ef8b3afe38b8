/*
 * Base class for interstitial custom events. Its final four-argument loadInterstitial stores the
 * MoPub listener and the mediation values from local extras, then hands the load to the subclass's
 * three-argument loadInterstitial. Subclasses call the report methods as their network's callbacks
 * arrive. Error, loading and shown events also go to InternalEventBridge.reportInterstitialEvent
 * with the subclass's network id and placement, and every report except loading is passed to the
 * stored listener when one is set. After invalidate clears the listener, listener calls are
 * dropped but bridge events are still sent.
 */
package com.ralvalor.sdk.adskit.internal.interstitial;

import android.content.Context;
import android.content.pm.PackageManager;

import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.CustomEventInterstitial.CustomEventInterstitialListener;
import com.mopub.mobileads.MoPubErrorCode;
import com.ralvalor.sdk.adskit.internal.event.InternalEventBridge;
import com.ralvalor.sdk.adskit.internal.utils.LocalExtras;
import com.ralvalor.sdk.adskit.interstitial.InterstitialEventLayerAdNetwork;
import com.ralvalor.sdk.adskit.interstitial.InterstitialEventLayerAdNetworkError;

import java.util.Map;

public abstract class BaseCustomEventInterstitial extends CustomEventInterstitial {
    /**
     * Protected for subclasses to return from getAdNetworkPlacement; this class itself does not
     * read it.
     */
    protected static final String UNKNOWN_AD_NETWORK_PLACEMENT = "unknown";

    /**
     * Null until loadInterstitial runs and again after invalidate; each report method copies it
     * into a local first, so a single null check covers the call.
     */
    private CustomEventInterstitialListener mInterstitialListener;
    /**
     * Stays empty until loadInterstitial reads the extras, so a report made before loading builds
     * an event with empty mediation fields.
     */
    private String adMediationId = "";
    private String adMediationPlacement = "";
    private String metaPlacement = "";

    protected abstract void loadInterstitial(Context context, Map<String, Object> localExtras,
                                             Map<String, String> serverExtras)
            throws PackageManager.NameNotFoundException;

    /**
     * These two are called for every bridge event, including events reported while the subclass is
     * still loading, so they must return usable values from the first report on.
     */
    protected abstract String getAdNetworkId();
    protected abstract String getAdNetworkPlacement();

    protected void invalidate() {
        mInterstitialListener = null;
    }

    /**
     * Final, so the listener and extras are always recorded before subclass loading starts; the
     * subclass gets the context and both maps but not the listener.
     */
    @Override
    protected final void loadInterstitial(Context context,
                                          CustomEventInterstitialListener interstitialListener,
                                          Map<String, Object> localExtras,
                                          Map<String, String> serverExtras)
            throws PackageManager.NameNotFoundException {

        // Stored before the subclass load runs, because a subclass that reports synchronously
        // inside its load would otherwise find no listener.
        mInterstitialListener = interstitialListener;

        adMediationId = LocalExtras.extractAdMediationId(localExtras);
        adMediationPlacement = LocalExtras.extractAdMediationPlacement(localExtras);
        metaPlacement = LocalExtras.extractMetaPlacement(localExtras);

        // A NameNotFoundException from the subclass passes on to the caller unchanged.
        loadInterstitial(context, localExtras, serverExtras);
    }

    public void reportClicked() {
        CustomEventInterstitialListener listener = mInterstitialListener;
        if (listener != null) {
            listener.onInterstitialClicked();
        }
    }

    public void reportDismissed() {
        CustomEventInterstitialListener listener = mInterstitialListener;
        if (listener != null) {
            listener.onInterstitialDismissed();
        }
    }

    public void reportError(MoPubErrorCode errorCode) {
        String errorName = errorCode.name();
        String errorDescription = errorCode.toString();
        InterstitialEventLayerAdNetworkError event =
                new InterstitialEventLayerAdNetworkError(metaPlacement,
                        getAdNetworkId(), getAdNetworkPlacement(), adMediationId,
                        adMediationPlacement, errorName, errorDescription);
        // The bridge event is sent even when the listener is null, for example after invalidate.
        InternalEventBridge.reportInterstitialEvent(event);
        CustomEventInterstitialListener listener = mInterstitialListener;
        if (listener != null) {
            listener.onInterstitialFailed(errorCode);
        }
    }

    public void reportImpression() {
        CustomEventInterstitialListener listener = mInterstitialListener;
        if (listener != null) {
            listener.onInterstitialImpression();
        }
    }

    public void reportLoaded() {
        CustomEventInterstitialListener listener = mInterstitialListener;
        if (listener != null) {
            listener.onInterstitialLoaded();
        }
    }

    /**
     * Only reports to the bridge, with code 3001; no listener method is called.
     */
    public void reportLoading() {
        InterstitialEventLayerAdNetwork event =
                new InterstitialEventLayerAdNetwork(3001,
                        metaPlacement, getAdNetworkId(), getAdNetworkPlacement(), adMediationId,
                        adMediationPlacement);
        InternalEventBridge.reportInterstitialEvent(event);
    }

    public void reportShown() {
        // The bridge event with code 3002 is sent before the listener's onInterstitialShown.
        InterstitialEventLayerAdNetwork event = new InterstitialEventLayerAdNetwork(
                3002, metaPlacement, getAdNetworkId(),
                getAdNetworkPlacement(), adMediationId, adMediationPlacement);
        InternalEventBridge.reportInterstitialEvent(event);
        CustomEventInterstitialListener listener = mInterstitialListener;
        if (listener != null) {
            listener.onInterstitialShown();
        }
    }
}
