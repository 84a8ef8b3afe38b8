package com.ralvalor.sdk.adskit.nativead;

/**
 * Base class of the native ad events.
 */
public abstract class NativeAdEvent {

    private final int status;

    public NativeAdEvent(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
