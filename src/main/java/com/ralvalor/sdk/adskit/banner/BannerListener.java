package com.ralvalor.sdk.adskit.banner;

import androidx.annotation.NonNull;

/**
 * Listener notified for every {@link BannerEvent}.
 */
public interface BannerListener {

    /**
     * Notification for every {@link BannerEvent}.
     *
     * @param bannerEvent The {@link BannerEvent}.
     */
    void onBannerEventReceived(@NonNull BannerEvent bannerEvent);
}
