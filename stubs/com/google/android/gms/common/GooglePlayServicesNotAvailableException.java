// Stand-in for play-services-basement (not served here).
package com.google.android.gms.common;

/**
 * Google Play services are not installed.
 */
public final class GooglePlayServicesNotAvailableException extends Exception {

    public final int errorCode;

    public GooglePlayServicesNotAvailableException(int errorCode) {
        this.errorCode = errorCode;
    }
}
