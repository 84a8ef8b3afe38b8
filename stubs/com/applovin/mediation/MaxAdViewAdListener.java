// Stand-in for the AppLovin MAX banner listener (not served here).
package com.applovin.mediation;

/**
 * Callbacks of a banner view.
 */
public interface MaxAdViewAdListener extends MaxAdListener {

    void onAdExpanded(MaxAd ad);

    void onAdCollapsed(MaxAd ad);
}
