// Stand-in for the AppLovin MAX rewarded ad listener (not served here).
package com.applovin.mediation;

/**
 * Callbacks of a rewarded ad.
 */
public interface MaxRewardedAdListener extends MaxAdListener {

    void onRewardedVideoStarted(MaxAd ad);

    void onRewardedVideoCompleted(MaxAd ad);

    void onUserRewarded(MaxAd ad, MaxReward reward);
}
