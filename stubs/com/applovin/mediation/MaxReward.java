// Stand-in for the AppLovin MAX reward (not served here).
package com.applovin.mediation;

/**
 * The reward earned by watching a rewarded ad.
 */
public interface MaxReward {
}
