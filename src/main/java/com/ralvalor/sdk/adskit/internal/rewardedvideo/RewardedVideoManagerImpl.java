/*
 * Manages rewarded videos on top of an AdsKitWrapper.RewardedVideoManagerWrapper. When a
 * configuration is present, the constructor subscribes to activity lifecycle events and forwards
 * each created or destroyed activity to the wrapper. It also sets a listener on the wrapper whose
 * load, start and completion callbacks feed the private on* handlers. Without a configuration
 * nothing is registered, queries report no video, and load and preload log an error and return
 * false. dispatchEvent delivers events to listeners on the main thread, reposting itself through
 * the main handler when it is called from another thread.
 */
package com.ralvalor.sdk.adskit.internal.rewardedvideo;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralvalor.sdk.adskit.AdsKitWrapper;
import com.ralvalor.sdk.adskit.core.config.RewardedVideoConfig;
import com.ralvalor.sdk.adskit.lifecycle.ActivityLifecycleTracker;
import com.ralvalor.sdk.adskit.internal.consent.ConsentManager;
import com.ralvalor.sdk.adskit.internal.precondition.Precondition;
import com.ralvalor.sdk.adskit.rewardedvideo.RewardedVideoEvent;
import com.ralvalor.sdk.adskit.rewardedvideo.RewardedVideoListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class RewardedVideoManagerImpl implements RewardedVideoManager {

    private static final long TIMEOUT_MILLIS = TimeUnit.SECONDS.toMillis(60);

    /**
     * Listeners of dispatched events; addListener keeps each one at most once, and dispatchEvent
     * calls them in registration order.
     */
    private final List<RewardedVideoListener> listeners;
    private final ConsentManager consentManager;
    /**
     * dispatchEvent compares this with Thread.currentThread() to decide whether it can deliver
     * immediately.
     */
    private final Thread mainThread;
    /**
     * Used by dispatchEvent to post events to the main thread when it is called from elsewhere.
     */
    private final Handler mainHandler;

    /**
     * A null value is the unconfigured state that isConfigured checks, and every public query and
     * load call branches on it.
     */
    @Nullable
    private RewardedVideoConfig configuration;
    /**
     * The entry for a placement is removed when its load succeeds or fails, before the matching
     * handler runs.
     */
    private final Map<String, ?> pendingPlacements = new HashMap<>();
    private ActivityLifecycleTracker.ActivityListener lifecycleCallback;
    private final AdsKitWrapper.RewardedVideoManagerWrapper wrapper;

    RewardedVideoManagerImpl(AdsKitWrapper.RewardedVideoManagerWrapper wrapper,
                             ActivityLifecycleTracker lifecycleTracker,
                             ConsentManager consentManager,
                             @Nullable RewardedVideoConfig configuration,
                             Thread mainThread,
                             Handler mainHandler) {
            Precondition.checkNotNull(lifecycleTracker);
            Precondition.checkNotNull(consentManager);
            Precondition.checkNotNull(mainThread);
            Precondition.checkNotNull(mainHandler);

            this.wrapper = wrapper;
            this.consentManager = consentManager;
            this.configuration = configuration;
        this.listeners = new ArrayList<>();
        this.mainThread = mainThread;
        this.mainHandler = mainHandler;
        // Lifecycle and wrapper listeners are registered only here, so an instance built without a
        // configuration never receives wrapper callbacks.
        if (isConfigured()) {
            registerLifecycle(lifecycleTracker);
        }
    }

    private ActivityLifecycleTracker.ActivityListener createLifecycleCallback() {
        return new ActivityLifecycleTracker.ActivityListener() {
            @Override
            public void onActivityCreated(Activity activity) {
                // The configuration is checked again on each callback, not only at registration
                // time.
                if (isConfigured()) {
                    wrapper.onActivityCreated(activity);
                }
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (isConfigured()) {
                    wrapper.onActivityDestroyed(activity);
                }
            }
        };
    }

    private AdsKitWrapper.RewardedVideoManagerWrapper.Listener createWrapperListener() {
        return new AdsKitWrapper.RewardedVideoManagerWrapper.Listener() {

            @Override
            public void onRewardedVideoStarted(@NonNull String placement) {
                onStarted(placement);
            }

            @Override
            public void onRewardedVideoLoadSuccess(@NonNull String placement) {
                pendingPlacements.remove(placement);
                onLoadSuccess(placement);
            }

            @Override
            public void onRewardedVideoLoadFailure(@NonNull String placement, int errorCode) {
                pendingPlacements.remove(placement);
                onLoadFailure(placement);
            }

            // The wrapper reports completion for a set of placements, and each one is handled
            // separately in the set's iteration order.
            @Override
            public void onRewardedVideoCompleted(@NonNull Set<String> placements) {
                for (String placement : placements) {
                    onCompleted(placement);
                }
            }
        };
    }

    private void registerLifecycle(ActivityLifecycleTracker lifecycleTracker) {
        lifecycleCallback = createLifecycleCallback();
        lifecycleTracker.addActivityListener(lifecycleCallback);
        wrapper.setListener(createWrapperListener());
    }

    private boolean isConfigured() {
        return configuration != null;
    }

    private void onStarted(String metaPlacement) {
        throw null;
    }

    private void onLoadSuccess(String metaPlacement) {
        throw null;
    }

    private void onLoadFailure(String metaPlacement) {
        throw null;
    }

    private void onCompleted(String metaPlacement) {
        throw null;
    }

    @Override
    public void addListener(RewardedVideoListener listener) {
        Precondition.checkNotNull(listener);

        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeListener(RewardedVideoListener listener) {
        listeners.remove(listener);
    }

    @Override
    public boolean isAvailable(String metaPlacement) {
        if (isConfigured()) {
            throw null;
        }

        // Without a configuration no placement is ever reported available, so the presenter always
        // takes the preload path.
        return false;
    }

    @Override
    public int getAvailableCount() {
        if (isConfigured()) {
            throw null;
        }

        // With no configuration the count is 0, which the loading screen turns into a zero-delay
        // timeout.
        return 0;
    }

    @Override
    public boolean loadRewardedVideo(String metaPlacement) {

        if (isConfigured()) {
            throw null;
        }

        // The presenter ignores this return value, so this log line is the only sign of the
        // unconfigured case.
        Log.e("RewardedVideoManager", "loadRewardedVideo failed for metaPlacement: " + metaPlacement
                + ". !isRewardedVideoAvailable(), check your init of AdsKit");
        return false;
    }

    @Override
    public boolean preloadRewardedVideo(String metaPlacement) {
        if (isConfigured()) {
            throw null;
        }

        Log.e("RewardedVideoManager", "loadRewardedVideo failed for metaPlacement: " + metaPlacement
                + ". !isRewardedVideoAvailable(), check your init of AdsKit");
        return false;
    }

    @Override
    public void dispatchEvent(RewardedVideoEvent mediationEvent) {

        // If we are not on main thread we repost this task on the main thread
        if (Thread.currentThread() != mainThread) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    RewardedVideoManagerImpl.this.dispatchEvent(mediationEvent);
                }
            });
        } else {
            // Listeners are called in registration order, each with the same event instance.
            for (RewardedVideoListener listener : listeners) {
                listener.onRewardedVideoEventReceived(mediationEvent);
            }
        }
    }
}
