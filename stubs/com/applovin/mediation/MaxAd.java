// Stand-in for the AppLovin MAX ad (not served here): no ad ever loads, so nothing implements it.
package com.applovin.mediation;

/**
 * A loaded ad.
 */
public interface MaxAd {

    String getAdUnitId();

    String getNetworkName();

    double getRevenue();

    String getRevenuePrecision();

    MaxAdWaterfallInfo getWaterfall();
}
