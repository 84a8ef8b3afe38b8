/*
 * Handles interstitial loading, showing and event dispatch on top of a wrapper that does the ad
 * network work, keyed per Activity and meta placement. With a config, the constructor forwards
 * Activity create and destroy callbacks to the wrapper and installs a wrapper listener that
 * records whether an ad is on screen and when one was last dismissed. showInterstitial reads that
 * state to refuse a second ad while one is showing and to enforce the configured gap between ads.
 * Without a config, load, show and isLoaded return false, while listener handling and dispatch
 * still work.
 */
package com.ralvalor.sdk.adskit.interstitial;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.Nullable;

import com.ralvalor.sdk.adskit.AdsKit;
import com.ralvalor.sdk.adskit.AdsKitWrapper;
import com.ralvalor.sdk.adskit.config.InterstitialConfig;
import com.ralvalor.sdk.adskit.lifecycle.ActivityLifecycleTracker;
import com.ralvalor.sdk.adskit.internal.consent.ConsentManager;
import com.ralvalor.sdk.adskit.internal.precondition.Precondition;
import com.ralvalor.sdk.adskit.interstitial.InterstitialEvent;
import com.ralvalor.sdk.adskit.interstitial.InterstitialEventLayerAdMediation;
import com.ralvalor.sdk.adskit.interstitial.InterstitialEventLayerSdk;
import com.ralvalor.sdk.adskit.interstitial.InterstitialEventLayerSdkShowSkipped;
import com.ralvalor.sdk.adskit.interstitial.InterstitialListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class InterstitialManagerImpl implements InterstitialManager {

    private final List<InterstitialListener> listeners;
    /**
     * Starts at 0, so the first show always passes the interval check.
     */
    private long lastDismissTime;
    private final AdsKitWrapper.InterstitialManagerWrapper wrapper;
    private final ConsentManager consentManager;
    @Nullable
    private final InterstitialConfig config;
    /**
     * Stays 0 when there is no config.
     */
    private long minIntervalMillis;
    /**
     * Set only by the wrapper's shown and dismissed callbacks.
     */
    private boolean isShowing;

    InterstitialManagerImpl(AdsKitWrapper.InterstitialManagerWrapper wrapper,
                            ActivityLifecycleTracker activityLifecycleTracker,
                            ConsentManager consentManager,
                            @Nullable InterstitialConfig config) {

        listeners = new ArrayList<>();
        isShowing = false;

        // These checks run before the config test, so tracker and consent manager are required
        // even when config is null.
        Precondition.checkNotNull(activityLifecycleTracker);
        Precondition.checkNotNull(consentManager);

        this.config = config;
        this.consentManager = consentManager;
        this.wrapper = wrapper;

        if (!hasConfig()) {
            return;
        }

        activityLifecycleTracker.addActivityListener(createActivityListener());
        // For example, delaySeconds 30 gives 30,000 ms.
        minIntervalMillis = TimeUnit.SECONDS.toMillis(config.getDelaySeconds());
        wrapper.setListener(createWrapperListener());
    }

    /**
     * Only the shown and dismissed callbacks act: they update isShowing and lastDismissTime, then
     * dispatch SDK events with codes 1001 and 1002; loaded, failed and clicked do nothing here.
     */
    private AdsKitWrapper.InterstitialManagerWrapper.Listener createWrapperListener() {
        return new AdsKitWrapper.InterstitialManagerWrapper.Listener() {
            @Override
            public void onInterstitialLoaded() {
            }


            @Override
            public void onInterstitialFailed() {
            }

            @Override
            public void onInterstitialShown(String metaPlacement) {
                isShowing = true;
                InterstitialEventLayerSdk event = new InterstitialEventLayerSdk(1001, metaPlacement);
                dispatchEvent(event);
            }

            @Override
            public void onInterstitialDismissed(String metaPlacement) {
                isShowing = false;
                // Recorded before dispatch so a listener that calls showInterstitial from this
                // event already sees the new gap start.
                lastDismissTime = System.currentTimeMillis();

                InterstitialEventLayerSdk event = new InterstitialEventLayerSdk(1002, metaPlacement);
                dispatchEvent(event);
            }

            @Override
            public void onInterstitialClicked() {
            }
        };
    }

    private ActivityLifecycleTracker.ActivityListener createActivityListener() {
        return new ActivityLifecycleTracker.ActivityListener() {
            @Override
            public void onActivityCreated(Activity activity) {
                wrapper.onActivityCreated(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                wrapper.onActivityDestroyed(activity);
            }
        };
    }

    /**
     * Reads config directly, so callers must check hasConfig first; an unknown placement throws
     * IllegalArgumentException.
     */
    private void checkMetaPlacement(String metaPlacement) {
        Map<String, String> placements = config.getPlacements();
        if (!placements.containsKey(metaPlacement)) {
            throw new IllegalArgumentException("Unsupported meta placement. Found: " + metaPlacement);
        }
    }

    private boolean hasConfig() {
        return config != null;
    }

    private String buildPlacementKey(Activity activity, String metaPlacement) {
        // Placement "home" in an Activity with hash code 12345 gives "home 12345", so the same
        // placement in two Activities loads separately.
        return metaPlacement + " " + activity.hashCode();
    }

    @Override
    public void dispatchEvent(InterstitialEvent event) {
        // The loop walks a snapshot, so listeners may add or remove themselves during dispatch.
        if (listeners.isEmpty()) {
            return;
        }
        for (InterstitialListener listener : new ArrayList<>(listeners)) {
            listener.onInterstitialEventReceived(event);
        }
    }

    @Override
    public boolean loadInterstitial(Activity activity, String metaPlacement) {
        if (!hasConfig()) {
            Log.e("InterstitialManager", "loadInterstitial failed on placement:" + metaPlacement + ". Interstitial not available. Are you sure AdsKit is initialized with InterstitialConfig");
            return false;
        }
        checkMetaPlacement(metaPlacement);
        String mediationPlacement = config.getPlacements().get(metaPlacement);
        String placementKey = buildPlacementKey(activity, metaPlacement);
        // A second load for the same key while the wrapper still lists it as loading is refused.
        if (wrapper.loadingPlacementsContainsKey(placementKey)) {
            Log.e("InterstitialManager", "loadInterstitial failed on placement:" + metaPlacement + ". Already loading on the loadingPlacementKey:" + placementKey);
            return false;
        }

        // The 2000 event is dispatched before the wrapper call, so listeners get it even when the
        // wrapper then returns false.
        InterstitialEventLayerAdMediation loadEvent = new InterstitialEventLayerAdMediation(2000, metaPlacement, AdsKit.getMediation().getMediationId(), mediationPlacement);
        dispatchEvent(loadEvent);

        return wrapper.loadInterstitial(activity, metaPlacement, mediationPlacement, placementKey, consentManager.getStatus());
    }


    @Override
    public void removeListener(InterstitialListener listener) {
        // Does nothing if the listener is not registered.
        listeners.remove(listener);
    }

    @Override
    public boolean showInterstitial(Activity activity, String metaPlacement) {
        if (!hasConfig()) {
            return false;
        }
        if (isShowing) {
            return false;
        }
        // With a 30,000 ms gap, a dismiss at 100,000 and a show at 120,000 give 20,000 < 30,000,
        // so a skipped event is sent and false returned; the two earlier refusals send no event.
        if ((System.currentTimeMillis() - lastDismissTime) < minIntervalMillis) {
            InterstitialEventLayerSdkShowSkipped skippedEvent = InterstitialEventLayerSdkShowSkipped.forNotEnoughTimeElapsedReason(metaPlacement);
            dispatchEvent(skippedEvent);
            return false;
        }
        String mediationPlacement = config.getPlacements().get(metaPlacement);
        // Unlike loadInterstitial, an unknown placement here throws IllegalStateException.
        if (mediationPlacement == null) {
            throw new IllegalStateException("Current placement is not defined in ad config file:" + metaPlacement);
        }
        String placementKey = buildPlacementKey(activity, metaPlacement);
        // A refusal from the wrapper returns false without dispatching any event.
        if (!wrapper.showInterstitial(activity, placementKey, mediationPlacement)) {
            return false;
        }
        // The 2001 event is sent only after the wrapper accepted the show request.
        InterstitialEventLayerAdMediation adMediationEvent = new InterstitialEventLayerAdMediation(2001, metaPlacement, AdsKit.getMediation().getMediationId(), mediationPlacement);
        dispatchEvent(adMediationEvent);
        return true;
    }

    @Override
    public void addListener(InterstitialListener listener) {
        // Duplicates, judged by equals, are ignored, so a listener gets each event once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public boolean isInterstitialLoaded(Activity activity, String metaPlacement) {
        if (!hasConfig()) {
            return false;
        }
        String mediationPlacement = config.getPlacements().get(metaPlacement);
        // Throws for an unknown placement, as showInterstitial does, instead of returning false.
        if (mediationPlacement == null) {
            throw new IllegalStateException("Current metaPlacement is not defined in ad config file:" + metaPlacement);
        }
        String placementKey = buildPlacementKey(activity, metaPlacement);
        return wrapper.isInterstitialLoaded(placementKey);
    }
}
