package com.ralvalor.sdk.adskit.internal.banner;

import android.view.View;

/**
 * Wraps everything needed to load and show a banner.
 */
public interface BannerContainer {
    /**
     * Load a banner.
     */
    void loadAd();

    /**
     * Destroy the banner ad.
     */
    void destroy();

    /**
     * @return the view of the ad.
     */
    View getView();
}
