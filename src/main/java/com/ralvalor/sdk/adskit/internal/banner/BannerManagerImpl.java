/*
 * Keeps the banner listeners and the optional banner configuration, and hands container creation
 * and banner height lookups to the wrapper it was built with. Each container is created with the
 * consent status read from the consent manager at the moment of that call. Events given to
 * sendEvent go to every listener registered through addListener, in registration order, and each
 * listener is held at most once.
 */
package com.ralvalor.sdk.adskit.internal.banner;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralvalor.sdk.adskit.AdsKitWrapper;
import com.ralvalor.sdk.adskit.banner.BannerEvent;
import com.ralvalor.sdk.adskit.banner.BannerListener;
import com.ralvalor.sdk.adskit.config.UnusedConfigB;
import com.ralvalor.sdk.adskit.internal.consent.ConsentManager;
import com.ralvalor.sdk.adskit.internal.precondition.Precondition;

import java.util.ArrayList;
import java.util.List;

public class BannerManagerImpl implements BannerSource {
    private final ConsentManager consentManager;
    @Nullable
    private UnusedConfigB adConfig;
    private final List<BannerListener> listeners;
    private final AdsKitWrapper.BannerManagerWrapper wrapper;

    // The given ad configuration is stored for ad unit lookups.
    BannerManagerImpl(@Nullable UnusedConfigB adConfig,
                      ConsentManager consentManager,
                      AdsKitWrapper.BannerManagerWrapper wrapper) {
        this.adConfig = adConfig;
        this.listeners = new ArrayList<>();
        this.consentManager = consentManager;
        this.wrapper = wrapper;
    }

    @NonNull
    @Override
    public String getAdUnitId(String placement) {
        // A module initialised without banner configuration makes every ad unit lookup fail with
        // IllegalStateException.
        if (adConfig == null) {
            throw new IllegalStateException("You can't use banner ad because there is no configuration for this kind of ad.");
        }
        throw null;
    }

    @Override
    public void removeListener(BannerListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void addListener(BannerListener listener) {
        Precondition.checkNotNull(listener);
        // The contains check, which uses equals, keeps a listener from being stored twice, so
        // sendEvent delivers each event to it once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @NonNull
    @Override
    public BannerContainer createContainer(@NonNull Context context,
                                           @NonNull String placement,
                                           @NonNull String metaPlacement,
                                           int location) {

        // Consent is read here on every call rather than cached, so a container gets the status
        // current at its creation.
        return wrapper.createBannerContainerView(context,
                placement, metaPlacement, consentManager.getStatus(), location);
    }

    @Override
    public void sendEvent(BannerEvent event) {
        // A listener must not add or remove listeners from inside onBannerEventReceived, because
        // the ArrayList iterator would then throw ConcurrentModificationException.
        for (BannerListener listener : listeners) {
            listener.onBannerEventReceived(event);
        }
    }

    @Override
    public int getBannerHeightPx(@NonNull Activity activity) {
        return wrapper.getBannerHeightPx(activity);
    }
}
