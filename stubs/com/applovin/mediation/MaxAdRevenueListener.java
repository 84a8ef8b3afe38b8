// Stand-in for the AppLovin MAX revenue listener (not served here).
package com.applovin.mediation;

/**
 * Told of the revenue of a displayed ad.
 */
public interface MaxAdRevenueListener {

    void onAdRevenuePaid(MaxAd ad);
}
