/*
 * Downloads a URL into a file with a synchronous OkHttp call, so callers must stay off the main
 * thread. The status code is checked first. The target file is then recreated and the body is
 * streamed into it in 4 KiB chunks. An IOException from the call, file creation or copy becomes a
 * false result, while other throwables propagate after both streams are closed.
 */
package com.ralvalor.sdk.android.multisource.mwm_renvoza_track_standalone_api.b.a

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.logging.HttpLoggingInterceptor
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

internal class OkHttpNetworkManager(private val debug: Boolean) : NetworkManager {

    /**
     * The client is built once per instance, on the first download. In debug mode the interceptor
     * logs headers and full bodies, so a large download is logged in full.
     */
    private val client: OkHttpClient by lazy {
        val builder = OkHttpClient.Builder()

        if (debug) {
            val loggingInterceptor = HttpLoggingInterceptor()
            loggingInterceptor.level = HttpLoggingInterceptor.Level.BODY

            builder.addInterceptor(loggingInterceptor)
        }

        builder.build()
    }

    override fun download(url: String, outputFile: File): Boolean {
        val request = Request.Builder().url(url).get().build()

        val call = client.newCall(request)

        try {
            val response = call.execute()

            // Only 200 and 201 count as success. A 204 or 206, for example, returns false, and the
            // response is closed here to release its connection.
            if (response.code() != 200 && response.code() != 201) {
                response.close()
                return false
            }

            if (outputFile.exists()) {
                outputFile.delete()
            }

            if (!outputFile.parentFile.exists()) {
                outputFile.parentFile.mkdirs()
            }

            outputFile.createNewFile()

            val body = response.body() ?: return false

            var totalRead = 0L
            // OkHttp reports -1 when the server sends no length, and that value skips the final
            // length check.
            val contentLength = body.contentLength()

            var input: InputStream? = null
            var fos: FileOutputStream? = null

            try {
                input = body.byteStream()
                fos = FileOutputStream(outputFile)
                val b = ByteArray(4 * 1024)
                do {
                    val read = input!!.read(b)
                    if (read == -1) {
                        break
                    }
                    totalRead += read
                    fos.write(b, 0, read)
                } while (true)
                fos.flush()
                fos.close()
                input.close()
            } catch (e: IOException) {
                fos?.close()
                input?.close()

                return false
            } catch (e: Throwable) {
                fos?.close()
                input?.close()

                throw e
            }

            // When a length is declared, success needs the bytes read to equal it. For example, 10240 read
            // against a length of 10240 passes, but 8192 fails.
            return contentLength == -1L || totalRead == contentLength
        } catch (e: IOException) {
            // Catches failures from execute() itself, such as an unreachable host, and from
            // createNewFile.
            return false
        }

    }

}
