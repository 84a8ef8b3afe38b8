// Stand-in for the AppLovin MAX mediated network info (not served here).
package com.applovin.mediation;

/**
 * A network of the mediation and its adapter.
 */
public interface MaxMediatedNetworkInfo {

    String getName();

    String getAdapterClassName();

    String getAdapterVersion();

    String getSdkVersion();
}
