/*
 * Contract for posting a JSON array with headers to a URL; the call blocks a worker thread and
 * reports failure as NetworkException.
 */
package com.ralvalor.sdk.adskit.network

import androidx.annotation.WorkerThread
import org.json.JSONArray

interface NetworkSender {

    @WorkerThread
    @Throws(NetworkException::class)
    fun send(
        url: String,
        headers: Map<String, String>,
        body: JSONArray
    )
}
