// Stand-in for the AppLovin MAX waterfall info (not served here).
package com.applovin.mediation;

import java.util.List;

/**
 * The networks tried for one ad load.
 */
public interface MaxAdWaterfallInfo {

    List<MaxNetworkResponseInfo> getNetworkResponses();

    long getLatencyMillis();
}
