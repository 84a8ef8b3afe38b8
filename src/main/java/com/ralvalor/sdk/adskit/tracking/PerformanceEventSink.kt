/*
 * Accepts one JSON event for later delivery; the tracker batches these events before sending them.
 */
package com.ralvalor.sdk.adskit.tracking

import org.json.JSONObject

interface PerformanceEventSink {

    fun enqueue(body: JSONObject)
}
