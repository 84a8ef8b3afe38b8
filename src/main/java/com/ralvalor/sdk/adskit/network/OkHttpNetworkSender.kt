/*
 * Posts a JSON array to a URL over OkHttp and turns network errors and non-2xx responses into
 * NetworkException. Each sender instance builds one client, and body logging is attached only if
 * the consent flag is set when the sender is created. The send path builds a POST request and
 * executes it synchronously on the calling thread. It rejects unsuccessful responses and always
 * closes the response and its body before returning or throwing.
 */
package com.ralvalor.sdk.adskit.network

import androidx.annotation.WorkerThread
import com.ralvalor.sdk.adskit.flags.AdsKitFlags
import java.io.Closeable
import java.io.IOException
import okhttp3.Headers
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor
import org.json.JSONArray

class OkHttpNetworkSender : NetworkSender {

    companion object {
        private val JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8")
    }

    private val client = buildClient()

    private fun buildClient(): OkHttpClient {
        val builder = OkHttpClient.Builder()
        // The flag is read only once here, so changing it later neither adds nor removes logging
        // for this client.
        if (AdsKitFlags.getConsentGiven()) {
            builder.addInterceptor(HttpLoggingInterceptor().apply {
                setLevel(HttpLoggingInterceptor.Level.BODY)
            })
        }
        return builder.build()
    }

    @Throws(NetworkException::class)
    @WorkerThread
    override fun send(
        url: String,
        headers: Map<String, String>,
        body: JSONArray
    ) {
        val request = Request.Builder()
            .url(url)
            .headers(Headers.of(headers))
            .post(RequestBody.create(JSON_MEDIA_TYPE, body.toString()))
            .build()

        var response: Response? = null
        var responseBody: ResponseBody? = null
        try {
            response = client.newCall(request).execute()
            if (response == null) {
                throw NetworkException("No response")
            }
            responseBody = response.body()
            if (!response.isSuccessful) {
                // The body text is read into the message before finally closes it; a null body
                // appears as "null".
                throw NetworkException("Http request failed. response_code: ${response.code()}. response_body_string: ${responseBody?.string()}")
            }
        } catch (exception: IOException) {
            // Only IOException is wrapped here; the NetworkException thrown above is not an
            // IOException, so it passes through unchanged.
            throw NetworkException("Network failure", exception)
        } finally {
            // Either value may be null; errors from close are swallowed, so they cannot replace
            // the exception already being thrown.
            ResourceCloser.closeQuietly(response)
            ResourceCloser.closeQuietly(responseBody)
        }
    }

    private object ResourceCloser {
        fun closeQuietly(closeable: Closeable?) {
            try {
                closeable?.close()
            } catch (ignored: Throwable) {
            }
        }
    }
}
