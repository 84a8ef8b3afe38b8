package com.ralvalor.sdk.adskit.interstitial;

import android.app.Activity;

import com.ralvalor.sdk.adskit.interstitial.InterstitialEvent;
import com.ralvalor.sdk.adskit.interstitial.InterstitialListener;

/**
 * Manager in charge of interstitials showing/loading/dispatching.
 */
@SuppressWarnings("WeakerAccess")
public interface InterstitialManager {

    /**
     * Calls {@link InterstitialListener#onInterstitialEventReceived(InterstitialEvent)}
     * for every registered {@link InterstitialListener}.
     *
     * @param event Dispatch the {@link InterstitialEvent} to every listeners.
     */
    void dispatchEvent(InterstitialEvent event);

    /**
     * Request the interstitial for the Activity and the meta placement, in background.
     * Listen to {@link InterstitialListener#onInterstitialEventReceived(InterstitialEvent)} to
     * know when the interstitial is ready to be shown.
     *
     * @param activity      Linked {@link Activity}.
     * @param metaPlacement Interstitial meta placement.
     * @return Whether or not the loading has been performed.
     */
    @SuppressWarnings("UnusedReturnValue")
    boolean loadInterstitial(Activity activity, String metaPlacement);

    /**
     * Removes selected {@link InterstitialEvent} listener from the manager.
     *
     * @param listener To remove.
     */
    void removeListener(InterstitialListener listener);

    /**
     * Shows interstitial if available.
     *
     * @param activity      Linked {@link Activity}.
     * @param metaPlacement Interstitial meta placement.
     * @return Whether or not the interstitial is displayed.
     */
    @SuppressWarnings("UnusedReturnValue")
    boolean showInterstitial(Activity activity, String metaPlacement);

    /**
     * Adds selected {@link InterstitialEvent} listener for sdk {@link InterstitialEvent} events.
     *
     * @param listener To add.
     */
    void addListener(InterstitialListener listener);

    /**
     * Checks if the interstitial for the Activity and the meta placement has loaded.
     *
     * @param activity      Linked {@link Activity}.
     * @param metaPlacement Interstitial meta placement.
     * @return true if interstitial is loaded false in the other case
     */
    @SuppressWarnings("UnusedReturnValue")
    boolean isInterstitialLoaded(Activity activity, String metaPlacement);
}
