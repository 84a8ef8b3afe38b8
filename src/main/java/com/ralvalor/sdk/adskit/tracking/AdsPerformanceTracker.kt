/*
 * Collects performance events in memory and sends them as one JSON array once 1500 ms pass with no
 * new event. enqueue adds to the pending list and restarts the delayed flush. The flush runs
 * through the scheduler's delayed path, takes a snapshot of the pending events and clears the
 * list, then builds the endpoint URL from the config. It hands the network call to the scheduler's
 * post path. A failed send is logged and that batch is dropped with no retry.
 */
package com.ralvalor.sdk.adskit.tracking

import android.util.Log
import sdk.core.common.base.BaseConfig
import com.ralvalor.sdk.adskit.flags.AdsKitFlags
import com.ralvalor.sdk.adskit.network.NetworkException
import com.ralvalor.sdk.adskit.network.NetworkSender
import org.json.JSONArray
import org.json.JSONObject

class AdsPerformanceTracker(
    private val networkSender: NetworkSender,
    private val baseConfig: BaseConfig,
    private val scheduler: ThreadScheduler
) : PerformanceEventSink {

    interface ThreadScheduler {

        fun post(runnable: Runnable)

        fun cancel(runnable: Runnable)

        fun postDelayed(runnable: Runnable, delayMillis: Long)
    }

    companion object {
        private const val DEV_DOMAIN = "https://dev-mediation.example/"
        private const val PROD_DOMAIN = "https://mediation.example/"
        private const val API_PATH_MAX = "mediation/max/"

        private val batchHelper = JsonArrayBuilder()
    }

    /**
     * Written by enqueue and drained by flushEvents, with no synchronization of its own.
     */
    private val pendingEvents = mutableListOf<JSONObject>()
    /**
     * The same Runnable instance is used every time, so cancel can remove a flush that is already
     * waiting.
     */
    private val flushTask = createFlushTask()

    private fun createFlushTask(): Runnable {
        return Runnable { flushEvents() }
    }

    private fun flushEvents() {

        val count = pendingEvents.size
        // The array is built before the list is cleared, so this batch keeps its events while new
        // ones start a fresh list.
        val array = batchHelper.toJsonArray(pendingEvents)
        pendingEvents.clear()

        // The system property "adskit.tracking.base_url" (ending with '/') replaces the domain.
        val domainName = System.getProperty("adskit.tracking.base_url", if (baseConfig.isDevelopment) {
            DEV_DOMAIN
        } else {
            PROD_DOMAIN
        })
        val url = StringBuilder(domainName)
            .append(API_PATH_MAX)
            .append("app/")
            .append(baseConfig.appId)
            .append("/")
            .append("device-type/android/")
            .append("events")

        scheduler.post(Runnable {
            try {
                networkSender.send(
                    url.toString(),
                    headers = mapOf("X-App-Token" to baseConfig.appToken),
                    array
                )
            } catch (exception: NetworkException) {
                // The count was captured before clearing, so it reports how many events this batch
                // lost.
                logError("AdsPerformanceTracking failed. $count \"event(s)\" dropped", exception)
            }
        })
    }

    private fun logDebug(message: String) {
        Log.d("AdsKit", message)
    }

    private fun logError(message: String, exception: Exception) {
        Log.e("AdsKit", message, exception)
    }

    // Restarts the delay so that events arriving close together are sent in one batch
    private fun scheduleFlush() {
        scheduler.cancel(flushTask)
        scheduler.postDelayed(flushTask, 1500)
    }

    override fun enqueue(body: JSONObject) {

        if (AdsKitFlags.getConsentGiven()) {
            logDebug("AdsPerformanceTracking send(). json: $body")
        }

        pendingEvents.add(body)
        // Example: events at t=0 and t=1000 ms are sent together in one batch at t=2500 ms.
        scheduleFlush()
    }

    private class JsonArrayBuilder {

        fun toJsonArray(list: List<JSONObject>): JSONArray {
            // Events keep their enqueue order in the resulting array.
            return list.fold(JSONArray()) { accumulator, jsonObject ->
                accumulator.put(jsonObject)
                accumulator
            }
        }
    }
}
