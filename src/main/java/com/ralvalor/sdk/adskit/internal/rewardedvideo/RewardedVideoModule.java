/*
 * Creates and holds the single RewardedVideoManager and binds it to the main thread. init must run
 * before getManager, and only the first init builds the manager.
 */
package com.ralvalor.sdk.adskit.internal.rewardedvideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;

import com.ralvalor.sdk.adskit.AdsKitWrapper;
import com.ralvalor.sdk.adskit.core.config.RewardedVideoConfig;
import com.ralvalor.sdk.adskit.lifecycle.ActivityLifecycleTracker;
import com.ralvalor.sdk.adskit.internal.consent.ConsentManager;
import com.ralvalor.sdk.adskit.internal.precondition.Precondition;

public final class RewardedVideoModule {

    private static RewardedVideoManager manager;

    public static void init(Context context,
        AdsKitWrapper.RewardedVideoManagerWrapper wrapper,
        ActivityLifecycleTracker lifecycleTracker,
        ConsentManager consentManager,
        @Nullable RewardedVideoConfig config) {

        Precondition.checkNotNull(context);
        Precondition.checkNotNull(lifecycleTracker);
        Precondition.checkNotNull(consentManager);

        // Later init calls return here, so a different wrapper or config passed afterwards is
        // ignored.
        if (manager != null) {
            return;
        }
        // The main looper's thread and a Handler on that looper let the manager deliver events on
        // the main thread, whichever thread init runs on.
        Looper looper = Looper.getMainLooper();
        Thread mainThread = looper.getThread();
        Handler mainHandler = new Handler(looper);
        manager = new RewardedVideoManagerImpl(wrapper, lifecycleTracker, consentManager, config, mainThread, mainHandler);
    }

    public static RewardedVideoManager getManager() {
        if (manager == null) {
            throw new IllegalStateException("Must call init(Context) before " +
                "calling this method");
        }
        return manager;
    }
}
