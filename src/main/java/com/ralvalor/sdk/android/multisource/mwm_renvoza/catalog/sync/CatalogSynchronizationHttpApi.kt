/*
 * Fetches the manifest and the catalog over HTTP with a synchronous OkHttp client, so both methods
 * block and belong on a worker thread. Each call rejects non-2xx responses and non-JSON content
 * types and hands the body text to the parser. Any exception becomes null after logging, and JSON
 * errors are also sent to the ErrorHandler. A successfully parsed catalog is written to
 * CatalogStorage before it is returned.
 */
package com.ralvalor.sdk.android.multisource.mwm_renvoza.catalog.sync

import androidx.annotation.WorkerThread
import com.ralvalor.sdk.android.multisource.mwm_renvoza.MwmRenvozaCatalogConfiguration
import com.ralvalor.sdk.android.multisource.mwm_renvoza.embedded.CatalogPlaylist
import com.ralvalor.sdk.android.multisource.mwm_renvoza.embedded.errors.ErrorHandler
import com.ralvalor.sdk.android.multisource.mwm_renvoza.embedded.logging.Logger2
import com.squareup.okhttp.OkHttpClient
import com.squareup.okhttp.Request
import com.squareup.okhttp.ResponseBody
import org.json.JSONException
import java.io.ByteArrayInputStream
import java.io.InputStream

internal class CatalogSynchronizationHttpApi(
    private val catalogConfiguration: MwmRenvozaCatalogConfiguration,
    private val catalogSynchronizationParser: CatalogSynchronizationParser,
    private val catalogSynchronizationStorageFile: CatalogStorage,
    private val errorManager: ErrorHandler,
    private val logger: Logger2,
    private val usePreviewUrl: Boolean) : CatalogSynchronizationApi {

    /**
     * One client is reused for both calls, sharing its connection pool.
     */
    private val httpClient = OkHttpClient()

    /**
     * Can be called only from a thread different to main thread
     */
    @WorkerThread
    override fun fetchCatalog(url: String): CatalogPlaylist? {
        val request = Request.Builder()
            .url(url)
            .build()
        val call = httpClient.newCall(request)

        var resultStream: InputStream? = null
        var responseBody: ResponseBody? = null
        try {
            // execute() blocks until the response headers arrive or throws on connection failure,
            // landing in the catch block.
            val response = call.execute()
            responseBody = response.body()
            // isSuccessful is true only for codes 200 to 299; a 404, for instance, is logged and
            // gives null.
            if (!response.isSuccessful) {
                logger.error(
                    TAG,
                    "Not successful response during ${CATALOG_CALL_NAME} request" +
                            " with url : '${request.urlString()}'" +
                            " code : '${response.code()}'" +
                            " message : '${response.message()}'")
                return null
            }

            responseBody = response.body()
            // subtype() is the part after the slash: application/json passes, while text/plain or
            // application/vnd.api+json is rejected.
            if (responseBody.contentType().subtype() != "json") {
                logger.error(
                    TAG, "Not 'json' contentType response during ${CATALOG_CALL_NAME} request" +
                            " with url : '${request.urlString()}'" +
                            " code : '${response.code()}'" +
                            " message : '${response.message()}'")
                return null
            }

            // string() reads the whole body into memory; the raw text is kept so it can be saved
            // as it arrived.
            val content: String = responseBody.string()
            val responseCatalog = catalogSynchronizationParser.parseCatalog(content)
            if (responseCatalog == null) {
                logger.error(TAG, "Error during parsing JSON of $CATALOG_CALL_NAME Request : url : '${request.urlString()}'.")
                return null
            }

            // Writing happens only after parsing succeeded, so an unparseable response never
            // replaces the stored catalog; toByteArray encodes as UTF-8.
            resultStream =  ByteArrayInputStream(content.toByteArray())
            catalogSynchronizationStorageFile.writeCatalog(resultStream)
            return responseCatalog
        } catch (exception: Exception) {
            logger.error(TAG, "Throw Exception during Request&Save $CATALOG_CALL_NAME with url : '${request.urlString()}'", exception)
            // Network and I/O failures are only logged; malformed JSON is additionally reported,
            // wrapped in IllegalStateException.
            if (exception is JSONException) {
                errorManager.handle(IllegalStateException("Error during parsing JSON of Request&Save $CATALOG_CALL_NAME Request.", exception))
            }
            return null
        } finally {
            // Runs on every exit, including the early returns, so the stream and response body are
            // closed each time.
            resultStream?.close()
            responseBody?.close()
        }
    }

    /**
     * Can be called only from a thread different to main thread
     */
    @WorkerThread
    override fun fetchManifest(): CatalogSynchronizationManifest? {
        // The preview flag picks between the dev and prod manifest URLs from the configuration.
        val request = Request.Builder()
            .url(if (usePreviewUrl) catalogConfiguration.manifestEndPointUrlDev else catalogConfiguration.manifestEndPointUrlProd)
            .build()
        val call = httpClient.newCall(request)

        var responseBody: ResponseBody? = null
        try {
            val response = call.execute()
            responseBody = response.body()
            if (!response.isSuccessful) {
                logger.error(
                    TAG,
                    "Not successful response during request ${MANIFEST_CALL_NAME}" +
                            " with url : '${request.urlString()}'" +
                            " code : '${response.code()}'" +
                            " message : '${response.message()}'")
                return null
            }

            responseBody = response.body()
            if (responseBody.contentType().subtype() != "json") {
                logger.error(
                    TAG, "Not 'json' contentType response during request ${MANIFEST_CALL_NAME}" +
                            " with url : '${request.urlString()}'" +
                            " code : '${response.code()}'" +
                            " message : '${response.message()}'")
                return null
            }

            // The parser's result goes straight back; unlike fetchCatalog, nothing is written to
            // storage here.
            return catalogSynchronizationParser.parseManifest(responseBody.string())
        } catch (exception: Exception) {
            logger.error(TAG, "Throw Exception during request ${MANIFEST_CALL_NAME} with url : '${request.urlString()}'", exception)
            if (exception is JSONException) {
                errorManager.handle(IllegalStateException("Error during parsing JSON of Manifest Request.", exception))
            }
            return null
        } finally {
            responseBody?.close()
        }
    }

    companion object {
        private const val TAG = "CatalogSyncApi"
        private const val MANIFEST_CALL_NAME = "Manifest"
        private const val CATALOG_CALL_NAME = "Catalog"
    }
}
