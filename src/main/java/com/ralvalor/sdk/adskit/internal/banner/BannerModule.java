/*
 * Holds one process-wide banner source, built by the first init call and returned by
 * provideBannerManager. Later init calls still check context and wrapper for null but then return,
 * so their configuration, consent manager and wrapper are ignored.
 */
package com.ralvalor.sdk.adskit.internal.banner;

import android.content.Context;

import androidx.annotation.Nullable;

import com.ralvalor.sdk.adskit.AdsKitWrapper;
import com.ralvalor.sdk.adskit.config.UnusedConfigB;
import com.ralvalor.sdk.adskit.internal.consent.ConsentManager;
import com.ralvalor.sdk.adskit.internal.precondition.Precondition;

public final class BannerModule {

    private static BannerSource bannerManager;

    @SuppressWarnings("unused")
    public static void init(Context context,
                            ConsentManager consentManager,
                            AdsKitWrapper.BannerManagerWrapper wrapper,
                            @Nullable UnusedConfigB adConfig) {

        Precondition.checkNotNull(context);
        Precondition.checkNotNull(wrapper);
        if (bannerManager != null) {
            return;
        }

        // The context is only null-checked and is not passed on.
        bannerManager = new BannerManagerImpl(adConfig, consentManager, wrapper);
    }

    public static BannerSource provideBannerManager() {
        // Fails until init has run once in this process.
        if (bannerManager == null) {
            throw new IllegalStateException("Must call init(Context) before calling this method");
        }
        return bannerManager;
    }
}
