/*
 * Builds an ad event tracker by creating the performance event sink from the ads config and
 * pairing it with that config's base config.
 */
package com.ralvalor.sdk.adskit.flags

import com.ralvalor.sdk.adskit.AdsConfig
import com.ralvalor.sdk.adskit.tracking.AdsPerformanceTrackerFactory

internal class AdEventTrackerFactory(private val adsConfig: AdsConfig) {

    fun createTracker(): AdEventListener {
        val factory = AdsPerformanceTrackerFactory(adsConfig)
        return AdEventTracker(factory.createTracker(), adsConfig.baseConfig)
    }
}
