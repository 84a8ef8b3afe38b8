/*
 * Contract for looking up a device advertising identifier from a Context; it may return null when
 * none is available.
 */
package com.ralvalor.sdk.eventkit;

import android.content.Context;

import androidx.annotation.Nullable;

public interface AdvertisingIdProvider {
    @Nullable
    String getId(Context context);
}
