/*
 * Contract for keeping native ad listeners, sending a NativeAdEvent to them, and looking up a
 * placement name by a meta placement string.
 */
package com.ralvalor.sdk.adskit.internal.nativead;

import androidx.annotation.NonNull;

import com.ralvalor.sdk.adskit.nativead.NativeAdEvent;
import com.ralvalor.sdk.adskit.nativead.NativeAdListener;

/**
 * Native ad listeners and placements.
 */
public interface NativeAdsManager {

    void addNativeAdListener(NativeAdListener appsKitNativeAdListener);

    void removeNativeAdListener(NativeAdListener appsKitNativeAdListener);

    void notifyNativeAdListeners(NativeAdEvent event);

    /**
     * Annotated never to return null, so callers need no null check on the result.
     */
    @NonNull
    String getMediationPlacement(String metaPlacement);
}
