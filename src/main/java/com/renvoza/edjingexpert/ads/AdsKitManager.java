/*
 * Adapts the ads kit's static API to the AdsManager interface. The caller's dismissal and
 * initialisation listeners are each wrapped in a kit listener, and a map from caller listener to
 * wrapper lets removal unregister that same wrapper later. Status is mapped by ordinal onto the
 * interface's own enum, and both interstitial calls are skipped until that status reads
 * INITIALIZED.
 */
package com.renvoza.edjingexpert.ads;

import android.app.Activity;

import com.ralvalor.sdk.adskit.AdsKit;
import com.ralvalor.sdk.adskit.interstitial.InterstitialEvent;
import com.ralvalor.sdk.adskit.interstitial.InterstitialListener;

import java.util.HashMap;
import java.util.Map;

/**
 * {@link AdsManager} over the ads kit, for the interstitial placement that AdsBootstrap
 * configures. Interstitials are loaded and shown only once the ads kit is initialized.
 */
public class AdsKitManager implements AdsManager {

    /**
     * Meta placement of the interstitial, as configured in AdsBootstrap.
     */
    static final String INTERSTITIAL_PLACEMENT = "fs-platine";

    /**
     * Status of an interstitial event telling it was dismissed.
     */
    private static final int STATUS_INTERSTITIAL_DISMISSED = 1002;

    /**
     * Keyed by the caller's listener, so removal finds the wrapper it must hand back to the kit;
     * removing a listener that was never added does nothing.
     */
    private final Map<OnInterstitialDismissedListener, InterstitialListener> interstitialListeners = new HashMap<>();
    private final Map<OnInitialisedListener, AdsKit.InitialisationListener> initialisationListeners = new HashMap<>();

    @Override
    public InitializationStatus getStatus() {
        // Relies on both enums declaring their constants in the same order; a kit status whose
        // ordinal lies beyond this enum's constants throws ArrayIndexOutOfBoundsException.
        return InitializationStatus.values()[AdsKit.getInitializationStatus().ordinal()];
    }

    @Override
    public boolean showConsent(Activity activity) {
        return AdsKit.showConsentActivity(activity);
    }

    @Override
    public void addInterstitialListener(final OnInterstitialDismissedListener listener) {
        InterstitialListener interstitialListener = new InterstitialListener() {
            @Override
            public void onInterstitialEventReceived(InterstitialEvent interstitialEvent) {
                // Events with any other status are ignored; a dismissal is passed on with the
                // event's own meta placement rather than an assumed one.
                if (interstitialEvent.getStatus() == STATUS_INTERSTITIAL_DISMISSED) {
                    listener.onInterstitialDismissed(interstitialEvent.getMetaPlacement());
                }
            }
        };
        interstitialListeners.put(listener, interstitialListener);
        AdsKit.addInterstitialListener(interstitialListener);
    }

    @Override
    public void removeInterstitialListener(OnInterstitialDismissedListener listener) {
        InterstitialListener interstitialListener = interstitialListeners.remove(listener);
        if (interstitialListener != null) {
            AdsKit.removeInterstitialListener(interstitialListener);
        }
    }

    @Override
    public void addInitialisationListener(final OnInitialisedListener listener) {
        // The wrapper forwards every change without reading the status, so the caller checks
        // getStatus itself.
        AdsKit.InitialisationListener initialisationListener = new AdsKit.InitialisationListener() {
            @Override
            public void onChanged() {
                listener.onInitialisationChanged();
            }
        };
        initialisationListeners.put(listener, initialisationListener);
        AdsKit.addInitialisationListener(initialisationListener);
    }

    @Override
    public void removeInitialisationListener(OnInitialisedListener listener) {
        AdsKit.InitialisationListener initialisationListener = initialisationListeners.remove(listener);
        if (initialisationListener != null) {
            AdsKit.removeInitialisationListener(initialisationListener);
        }
    }

    @Override
    public void loadInterstitial(Activity activity) {
        // Before initialization this is a silent no-op, so an early call loads nothing and a
        // caller wanting an ad has to call again once the initialisation listener reports the
        // change.
        if (getStatus() == InitializationStatus.INITIALIZED) {
            AdsKit.loadInterstitial(activity, INTERSTITIAL_PLACEMENT);
        }
    }

    @Override
    public void showInterstitial(Activity activity) {
        if (getStatus() == InitializationStatus.INITIALIZED) {
            AdsKit.showInterstitial(activity, INTERSTITIAL_PLACEMENT);
        }
    }
}
