// Stand-in for play-services-basement (not served here).
package com.google.android.gms.common;

/**
 * Google Play services need an update or repair.
 */
public class GooglePlayServicesRepairableException extends Exception {

    public GooglePlayServicesRepairableException(String message) {
        super(message);
    }
}
