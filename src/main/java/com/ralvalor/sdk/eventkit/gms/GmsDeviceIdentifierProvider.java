/*
 * Reads the Google advertising id through Play Services for the AdvertisingIdProvider contract. It
 * returns null after logging when the lookup fails with an I/O or Play Services error. Other
 * exceptions propagate to the caller.
 */
package com.ralvalor.sdk.eventkit.gms;

import android.content.Context;
import android.util.Log;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.ralvalor.sdk.eventkit.AdvertisingIdProvider;

import java.io.IOException;

@Keep
public class GmsDeviceIdentifierProvider implements AdvertisingIdProvider {

    private static final String TAG = "GoogleEventLoggerDelegate";

    @Nullable
    @Override
    public String getId(@NonNull Context context) {
        AdvertisingIdClient.Info adInfo = null;
        try {
            // Blocking lookup; Play Services rejects calls made on the main thread.
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            return  adInfo.getId();
        } catch (IOException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e) {
            Log.e(TAG, "Retrieve GAID failed", e);
        }
        return null;
    }
}
