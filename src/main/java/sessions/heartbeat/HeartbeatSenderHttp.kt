package sessions.heartbeat

import sdk.core.common.base.BaseConfig
import sessions.base.logging.Logger
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

internal class HeartbeatSenderHttp(
    private val baseConfig: BaseConfig,
    private val okHttpClient: OkHttpClient,
    private val logger: Logger) : HeartbeatSender {

    // MARK: - Stored props

    /**
     * Fires when [okhttp3.OkHttpClient] successfully
     * notified the corresponding backend, or failed
     * with an error.
     */
    private val callback: Callback

    init {
        callback = createCallback()
    }

    override fun send() {
        val request = buildRequest()
        // enqueue returns at once; the call and its callback run on OkHttp's dispatcher threads,
        // not the main thread.
        okHttpClient.newCall(request).enqueue(callback)
    }

    /**
     * Builds the heartbeat request using
     * [.baseConfig].
     */
    private fun buildRequest(): Request {
        val url = endpointUrl()
        // Empty body with no media type; all data travels in the headers.
        return Request.Builder()
            .url(url)
            .post(RequestBody.create(null, ""))
            .addHeader("User-Agent", userAgent())
            .addHeader("X-Installation-Id", baseConfig.installationId)
            .addHeader("X-Server-App-Key", baseConfig.appKey)
            .addHeader("X-Device-Type", "android")
            .addHeader("X-App-Version", baseConfig.appVersion)
            .addHeader("X-Sdk-Version", "android-1.00.03")
            .build()
    }

    /**
     * Creates a user agent like the following:
     * <pre>
     * APP_KEY/APP_VERSION okhttp/3.12.12
     * </pre>
     */
    private fun userAgent(): String {
        return (baseConfig.appKey +
            "/" +
            baseConfig.appVersion +
            " okhttp/3.12.12")
    }

    private fun endpointUrl(): String {
        // The system property "sessions.heartbeat.base_url" replaces the host (e.g. a local server).
        val baseUrl = System.getProperty(
            "sessions.heartbeat.base_url",
            if (baseConfig.isDevelopment)
                "https://dev.heartbeat-api.example"
            else
                "https://heartbeat-api.example")
        // isDev only selects the host; both use the same /ping path.
        return "$baseUrl/ping"
    }

    /**
     * Executed asynchronously by [.okHttpClient]
     * anytime there's a response or a failure from [.endpointUrl].
     */
    private fun createCallback(): Callback {
        return object : Callback {
            /**
             * Failures are only logged with no retry; the next heartbeat builds a fresh request.
             */
            override fun onFailure(call: Call, e: IOException) {
                logger.log(
                    "sessions-kit",
                    "HeartbeatSenderHttp failure " + call.request() + " with error " + e)
            }

            override fun onResponse(call: Call, response: Response) {
                response.use {
                    logger.log(
                        "sessions-kit",
                        "HeartbeatSenderHttp response " + call.request() + " with " + response)
                }
            }
        }
    }

    private companion object

}
