package com.ralvalor.sdk.adskit.interstitial;

import android.content.Context;

import androidx.annotation.Nullable;

import com.ralvalor.sdk.adskit.AdsKitWrapper;
import com.ralvalor.sdk.adskit.config.InterstitialConfig;
import com.ralvalor.sdk.adskit.lifecycle.ActivityLifecycleTracker;
import com.ralvalor.sdk.adskit.internal.consent.ConsentManager;
import com.ralvalor.sdk.adskit.internal.precondition.Precondition;

/**
 * Provider for {@link InterstitialManager}.
 *
 * @hide
 */
public final class InterstitialManagerProvider {

    /**
     * Holds the first manager created. It is never replaced.
     */
    private static InterstitialManager instance;

    /**
     * Initializes the Provider. Must be called only once on application start.
     *
     * @param context                  Application {@link Context}.
     * @param wrapper                  The {@link AdsKitWrapper.InterstitialManagerWrapper }
     * @param activityLifecycleTracker The tracker on application's main thread Activities lifecycle.
     * @param consentManager           The consent manager that will be given to internal wrappers via InterstitialManager
     * @param interstitialConfig       Interstitial configuration.
     * @hide
     */
    public static void init(Context context,
                             AdsKitWrapper.InterstitialManagerWrapper wrapper,
                             ActivityLifecycleTracker activityLifecycleTracker,
                             ConsentManager consentManager,
                             @Nullable InterstitialConfig interstitialConfig) {

        // The arguments are checked on every call, even when the instance already exists.
        Precondition.checkNotNull(context);
        Precondition.checkNotNull(activityLifecycleTracker);
        Precondition.checkNotNull(consentManager);

        // Later calls are ignored, including any different wrapper or config passed to them. The
        // first call's arguments stay in effect.
        if (instance != null) {
            return;
        }

        // A null config still creates a manager, but all of its features stay off.
        instance = new InterstitialManagerImpl(wrapper, activityLifecycleTracker, consentManager, interstitialConfig);
    }

    /**
     * @return the {@link InterstitialManager} singleton.
     */
    public static InterstitialManager getInstance() {
        // Throws until init has been called.
        if (instance == null) {
            throw new IllegalStateException("Must call init(Context) before calling this method");
        }
        return instance;
    }
}
