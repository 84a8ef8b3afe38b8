package com.ralvalor.sdk.adskit.nativead;

/**
 * Receives the native ad events.
 */
public interface NativeAdListener {

    void onNativeAdEventReceived(NativeAdEvent nativeAdEvent);
}
