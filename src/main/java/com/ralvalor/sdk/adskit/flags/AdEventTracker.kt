/*
 * Turns ad lifecycle callbacks into flat JSON events and hands each one to a performance event
 * sink. Every callback starts from buildBaseJson, which stamps the installation id, app key and
 * fixed device, SDK and format fields. It then adds an event_type string, the ad type name and the
 * ad unit id. Loaded, paid and impression events also carry the waterfall's per-network responses,
 * the winning network name and the waterfall latency, and paid events add a revenue object.
 * Nothing is kept between calls: each event is built fresh and enqueued as its last step.
 */
package com.ralvalor.sdk.adskit.flags

import android.os.Bundle
import sdk.core.common.base.BaseConfig
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxMediatedNetworkInfo
import com.applovin.mediation.MaxNetworkResponseInfo
import com.ralvalor.sdk.adskit.flags.AdEventListener.AdType
import com.ralvalor.sdk.adskit.ilrd.ILRDEventImpressionDataMediationMax
import com.ralvalor.sdk.adskit.tracking.PerformanceEventSink
import org.json.JSONArray
import org.json.JSONObject

/**
 * Holds no state of its own beyond the sink it enqueues into and the config that supplies the
 * identifiers stamped on every event.
 */
internal class AdEventTracker(
    private val adsPerformanceTrackingSender: PerformanceEventSink,
    private val baseConfig: BaseConfig
) : AdEventListener {
    override fun onAdLoaded(adType: AdType, adUnitId: String, maxAd: MaxAd) {
        val json = buildBaseJson()
        json.put("event_type", "admediation_loaded")
        json.put("ad_type", adTypeName(adType))
        json.put("ad_unit_id", adUnitId)
        json.put("network_responses", networkResponsesToJson(maxAd.waterfall.networkResponses))
        json.put("network_name", maxAd.networkName)
        json.put("latency", maxAd.waterfall.latencyMillis)
        adsPerformanceTrackingSender.enqueue(json)
    }

    override fun onAdLoadFailed(adType: AdType, adUnitId: String, error: MaxError) {
        val json = buildBaseJson()
        json.put("event_type", "admediation_failed_to_load")
        json.put("ad_type", adTypeName(adType))
        json.put("ad_unit_id", adUnitId)
        // A failed load may come without a waterfall, so the field falls back to an empty array
        // rather than being dropped; failed events also carry no network name or latency.
        json.put(
            "network_responses",
            error.waterfall?.networkResponses?.let { networkResponsesToJson(it) } ?: JSONArray()
        )
        adsPerformanceTrackingSender.enqueue(json)
    }

    override fun onAdPaid(
        adType: AdType,
        adUnitId: String,
        maxAd: MaxAd,
        irldEventImpressionDataMediationMax: ILRDEventImpressionDataMediationMax
    ) {
        val json = buildBaseJson()
        json.put("event_type", "admediation_paid")
        json.put("ad_type", adTypeName(adType))
        json.put("ad_unit_id", adUnitId)
        // Revenue goes under value as a nested object holding the revenue and its precision.
        json.put("value", revenueToJson(irldEventImpressionDataMediationMax))
        json.put("network_responses", networkResponsesToJson(maxAd.waterfall.networkResponses))
        json.put("network_name", maxAd.networkName)
        json.put("latency", maxAd.waterfall.latencyMillis)
        adsPerformanceTrackingSender.enqueue(json)
    }

    override fun onAdImpression(adType: AdType, adUnitId: String, maxAd: MaxAd) {
        val json = buildBaseJson()
        json.put("event_type", "admediation_impression")
        json.put("ad_type", adTypeName(adType))
        json.put("ad_unit_id", adUnitId)
        json.put("network_responses", networkResponsesToJson(maxAd.waterfall.networkResponses))
        json.put("network_name", maxAd.networkName)
        json.put("latency", maxAd.waterfall.latencyMillis)
        adsPerformanceTrackingSender.enqueue(json)
    }

    // --------------------------------------------------------------------------------------------
    // Builders.

    private fun buildBaseJson(): JSONObject {
        // A new object per call keeps events from sharing mutable state, since each caller keeps
        // adding fields to what this returns.
        return JSONObject().apply {
            put("installation_id", baseConfig.installationId)
            put("app_key", baseConfig.appKey)
            put("device_type", "android")
            put("sdk_version", 1)
            put("format_version", 1)
        }
    }

    private fun bundleToJson(bundle: Bundle): JSONObject {
        return JSONObject().apply {
            // Copies every key of the bundle as it stands; a key whose value is null ends up
            // absent, because org.json removes a key when put is given null.
            for (key in bundle.keySet()) {
                put(key, bundle.get(key))
            }
        }
    }

    private fun errorToJson(error: MaxError): JSONObject {
        return JSONObject().apply {
            put("code", error.code)
            put("message", error.message)
        }
    }

    private fun networkInfoToJson(info: MaxMediatedNetworkInfo): JSONObject {
        return JSONObject().apply {
            put("name", info.name)
            put("adapter_class_name", info.adapterClassName)
            put("adapter_version", info.adapterVersion)
            put("sdk_version", info.sdkVersion)
        }
    }

    private fun revenueToJson(irldEventImpressionDataMediationMax: ILRDEventImpressionDataMediationMax): JSONObject {
        return JSONObject().apply {
            put("revenue_precision", irldEventImpressionDataMediationMax.revenuePrecision)
            put("revenue", irldEventImpressionDataMediationMax.revenue)
        }
    }

    private fun networkResponsesToJson(networkResponses: List<MaxNetworkResponseInfo>): JSONArray {
        return JSONArray().apply {
            for (networkResponse in networkResponses) {
                put(JSONObject().apply {
                    // Load states are sent as integers rather than enum names, for example a
                    // response that loaded becomes 1 and one with no state at all becomes -1.
                    put("ad_load_state", when (networkResponse.adLoadState) {
                        MaxNetworkResponseInfo.AdLoadState.AD_LOAD_NOT_ATTEMPTED -> 0
                        MaxNetworkResponseInfo.AdLoadState.AD_LOADED -> 1
                        MaxNetworkResponseInfo.AdLoadState.FAILED_TO_LOAD -> 2
                        null -> -1
                    })
                    put("mediated_network",
                        networkInfoToJson(networkResponse.mediatedNetwork))
                    put("credentials", bundleToJson(networkResponse.credentials))
                    put("latency", networkResponse.latencyMillis)
                    // When the response has no error the value is null, which makes org.json
                    // remove the key, so ad_error appears only on responses that carry an error.
                    put("ad_error", networkResponse.error?.let { errorToJson(it) })
                })
            }
        }
    }

    private fun adTypeName(adType: AdType): String {
        return when (adType) {
            AdType.BANNER -> "banner"
            AdType.INTERSTITIAL -> "interstitial"
            // REWARDED is sent as "reward", not "rewarded", so anything reading these events must
            // match that exact string.
            AdType.REWARDED -> "reward"
        }
    }
}
