/*
 * Declares callbacks for ad events, each tagged with an ad type and ad unit id; loaded, paid and
 * impression calls pass the MAX ad, failed loads pass the MAX error, and paid calls add impression
 * revenue data.
 */
package com.ralvalor.sdk.adskit.flags

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.ralvalor.sdk.adskit.ilrd.ILRDEventImpressionDataMediationMax

/**
 * Callbacks to inform about banner, interstitial and rewarded ad events.
 */
interface AdEventListener {

    enum class AdType {
        BANNER, INTERSTITIAL, REWARDED
    }

    fun onAdLoaded(adType: AdType, adUnitId: String, maxAd: MaxAd)

    fun onAdLoadFailed(adType: AdType, adUnitId: String, error: MaxError)

    fun onAdPaid(
        adType: AdType,
        adUnitId: String,
        maxAd: MaxAd,
        irldEventImpressionDataMediationMax: ILRDEventImpressionDataMediationMax
    )

    fun onAdImpression(adType: AdType, adUnitId: String, maxAd: MaxAd)
}
