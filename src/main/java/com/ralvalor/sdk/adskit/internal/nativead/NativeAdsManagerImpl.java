/*
 * Keeps a deduplicated list of native ad listeners and passes each native ad event to them in
 * registration order; NativeAdsModule creates it with an optional NativeAdConfig.
 */
package com.ralvalor.sdk.adskit.internal.nativead;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralvalor.sdk.adskit.core.config.NativeAdConfig;
import com.ralvalor.sdk.adskit.internal.precondition.Precondition;
import com.ralvalor.sdk.adskit.nativead.NativeAdEvent;
import com.ralvalor.sdk.adskit.nativead.NativeAdListener;

import java.util.ArrayList;
import java.util.List;

public class NativeAdsManagerImpl implements NativeAdsManager {

    /**
     * Registration order is kept, and the contains check in addNativeAdListener stops the same
     * listener from being added twice.
     */
    private final List<NativeAdListener> listeners = new ArrayList<>();

    @Nullable
    private NativeAdConfig config;

    NativeAdsManagerImpl(@Nullable NativeAdConfig config) { this.config = config; }

    @Override
    public void addNativeAdListener(NativeAdListener appsKitNativeAdListener) {
        Precondition.checkNotNull(appsKitNativeAdListener);
        if (!listeners.contains(appsKitNativeAdListener)) {
            listeners.add(appsKitNativeAdListener);
        }
    }

    @NonNull
    @Override
    public String getMediationPlacement(String metaPlacement) {
        Precondition.checkNotNull(metaPlacement);
        // NativeAdsModule allows a null config, and a null config makes this method throw
        // IllegalStateException.
        if (config == null) {
            throw new IllegalStateException("You can't use banner ad because there is no configuration for this kind of ad.");
        }

        throw null;
    }

    @Override
    public void notifyNativeAdListeners(NativeAdEvent event) {
        // The index loop reads size on each pass, so a listener appended during dispatch is also
        // called for the same event.
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onNativeAdEventReceived(event);
        }
    }

    @Override
    public void removeNativeAdListener(NativeAdListener appsKitNativeAdListener) {
        listeners.remove(appsKitNativeAdListener);
    }
}
