package com.ralvalor.sdk.adskit.internal.banner

import android.app.Activity
import android.content.Context
import com.ralvalor.sdk.adskit.banner.BannerEvent
import com.ralvalor.sdk.adskit.banner.BannerListener

/**
 * Banner provider contract. getAdUnitId may return null for a placement, which callers must check
 * before creating a container. getBannerHeightPx returns pixels, not dp.
 */
internal interface BannerSource {
    /**
     * Returns the ad unit ID for the given placement.
     */
    fun getAdUnitId(placement: String): String?

    /**
     * Creates the banner container.
     */
    fun createContainer(
        context: Context,
        placement: String,
        metaPlacement: String,
        location: Int
    ): BannerContainer

    /**
     * Add a listener
     */
    fun addListener(listener: BannerListener)

    /**
     * Remove a listener
     */
    fun removeListener(listener: BannerListener)

    /**
     * Send banner event
     */
    fun sendEvent(event: BannerEvent)

    /**
     * Returns the height of the banner in pixels.
     */
    fun getBannerHeightPx(activity: Activity): Int
}
