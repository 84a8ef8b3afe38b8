// Stand-in for the AppLovin MAX network response info (not served here).
package com.applovin.mediation;

import android.os.Bundle;

/**
 * The answer of one network of a waterfall.
 */
public interface MaxNetworkResponseInfo {

    /**
     * Outcome of the network's load.
     */
    enum AdLoadState {
        AD_LOAD_NOT_ATTEMPTED, AD_LOADED, FAILED_TO_LOAD
    }

    AdLoadState getAdLoadState();

    MaxMediatedNetworkInfo getMediatedNetwork();

    Bundle getCredentials();

    long getLatencyMillis();

    MaxError getError();
}
