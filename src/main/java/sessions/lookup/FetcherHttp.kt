package sessions.lookup

import java.io.File
import java.io.IOException
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Fetches the file at a key's url into the cache folder and gives its path, which a player can
 * read.
 */
internal class FetcherHttp(
    private val okHttpClient: OkHttpClient,
    private val cacheDir: File) : Fetcher {

    override fun fetch(key: String): String? {
        val file = File(cacheDir, "lookup-" + Integer.toHexString(key.hashCode()))
        try {
            okHttpClient.newCall(Request.Builder().url(key).build()).execute().use { response ->
                if (!response.isSuccessful) {
                    throw LookupException()
                }
                file.outputStream().use { response.body()!!.byteStream().copyTo(it) }
            }
        } catch (e: IOException) {
            throw LookupException()
        }
        return file.path
    }

}
