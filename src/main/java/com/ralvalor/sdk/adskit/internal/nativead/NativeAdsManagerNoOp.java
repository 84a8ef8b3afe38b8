/*
 * Native ads manager that ignores every listener call and builds a placement name from the given
 * one without needing any configuration.
 */
package com.ralvalor.sdk.adskit.internal.nativead;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.ralvalor.sdk.adskit.nativead.NativeAdEvent;
import com.ralvalor.sdk.adskit.nativead.NativeAdListener;

@Keep
public class NativeAdsManagerNoOp implements NativeAdsManager {

    @NonNull
    @Override
    public String getMediationPlacement(String metaPlacement) {
        // For example, metaPlacement "home" gives "a-dummy-mediation-placement-home", and a null
        // argument gives the suffix "null".
        return "a-dummy-mediation-placement-" + metaPlacement;
    }

    @Override
    public void addNativeAdListener(NativeAdListener appsKitNativeAdListener) {}

    @Override
    public void notifyNativeAdListeners(NativeAdEvent event) {}

    @Override
    public void removeNativeAdListener(NativeAdListener appsKitNativeAdListener) {}
}
