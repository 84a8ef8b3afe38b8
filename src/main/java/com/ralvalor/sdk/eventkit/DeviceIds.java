package com.ralvalor.sdk.eventkit;

import java.util.UUID;

/**
 * Identifiers of this device sent with every event.
 */
final class DeviceIds {

    private static String vendorId;

    private DeviceIds() {
    }

    /**
     * A random id, created once per process.
     */
    static synchronized String getVendorId() {
        if (vendorId == null) {
            vendorId = UUID.randomUUID().toString();
        }
        return vendorId;
    }
}
