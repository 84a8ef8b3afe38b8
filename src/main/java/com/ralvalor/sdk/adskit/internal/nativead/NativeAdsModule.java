/*
 * Holds the one process-wide NativeAdsManager: init creates it once, and provideNativeAdsManager
 * hands it out afterwards.
 */
package com.ralvalor.sdk.adskit.internal.nativead;

import android.content.Context;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.ralvalor.sdk.adskit.core.config.NativeAdConfig;
import com.ralvalor.sdk.adskit.internal.precondition.Precondition;

@Keep
public class NativeAdsModule {

    private static NativeAdsManager nativeAdsManager;

    public static void init(Context context, @Nullable NativeAdConfig config) {

        Precondition.checkNotNull(context);

        // Only the first init takes effect; later calls keep the existing manager, even when they
        // pass a different config.
        if (nativeAdsManager != null) {
            return;
        }
        nativeAdsManager = new NativeAdsManagerImpl(config);
    }

    public static NativeAdsManager provideNativeAdsManager() {
        // Throws until init has run.
        if (nativeAdsManager == null) {
            throw new IllegalStateException("You must call init(Context) before to call this method.");
        }
        return nativeAdsManager;
    }
}
