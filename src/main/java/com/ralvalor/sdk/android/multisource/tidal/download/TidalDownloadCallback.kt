/*
 * OkHttp callback that saves a Tidal track's response body into a temporary .mp3 file in a cache
 * folder and reports to a FileDownloadListener. Network failures, non-success HTTP statuses and
 * errors while opening the body are reported as onDownloadError with DownloadError.UNKNOWN. A
 * successful response hands its byte stream to a DownloadTask, which copies it on a background
 * thread while publishing progress. If saving fails, the task reports FILE_NOT_SAVED. If it
 * succeeds, the task puts the file into the shared LruCache under trackId and calls
 * onDownloadSaved.
 */
package com.ralvalor.sdk.android.multisource.tidal.download

import android.os.AsyncTask
import android.os.Handler
import android.util.Log
import androidx.collection.LruCache
import app.source.download.DownloadError
import app.source.download.FileDownloadListener
import com.squareup.okhttp.Callback
import com.squareup.okhttp.Request
import com.squareup.okhttp.Response
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

class TidalDownloadCallback(
    private val trackId: String,
    private val cacheFolder: File,
    private val downloadListener: FileDownloadListener,
    private val cache: LruCache<String, File>
) : Callback {

    companion object {
        private const val TAG = "DownloadCallback"
    }

    /**
     * A no-argument Handler binds to the Looper of the constructing thread, so the callback must
     * be created on a thread that has one.
     */
    private val handler: Handler = Handler()

    /**
     * Called when no HTTP response arrives at all, as opposed to a response with an error status.
     */
    override fun onFailure(request: Request, error: IOException) {
        Log.e(TAG, "TidalDownload Failed to parse the response!" + error.localizedMessage)
        downloadListener.onDownloadError(12, DownloadError.UNKNOWN)
    }

    override fun onResponse(response: Response) {
        if (!response.isSuccessful) {
            Log.e(TAG, "TidalDownload Failed request, http status code : " + response.code())
            try {
                // The unused body is closed to release the connection, and any close error is
                // ignored.
                response.body().close()
            } catch (e: IOException) {
                // Do nothing
            }
            downloadListener.onDownloadError(12, DownloadError.UNKNOWN)
            return
        }
        try {
            val body = response.body()
            val contentLength = body.contentLength()
            val contentStream = body.byteStream()

            // From here the task owns the stream and closes it in its finally block.
            DownloadTask(
                trackId,
                contentLength,
                cacheFolder,
                handler,
                downloadListener,
                cache
            ).execute(contentStream)
        } catch (e: IOException) {
            Log.e(TAG, "TidalDownload Failed to parse the response!", e)
            downloadListener.onDownloadError(12, DownloadError.UNKNOWN)
        }
    }

    private class DownloadTask(
        private val trackId: String,
        private val contentLength: Long,
        private val cacheFolder: File,
        private val handler: Handler,
        private val downloadListener: FileDownloadListener,
        private val cache: LruCache<String, File>
    ) : AsyncTask<InputStream, Long, File?>() {

        /**
         * Runs on the AsyncTask background thread, and only the first stream passed in is read.
         */
        override fun doInBackground(vararg params: InputStream): File? {
            val inputStream = params[0]
            val tempFile: File

            // If the folder cannot be created, the stream is closed and null is returned, which
            // onPostExecute reports as FILE_NOT_SAVED.
            if (!cacheFolder.exists()) {
                if (!cacheFolder.mkdirs()) {
                    Log.e(TAG, "The cache folder couldn't be created.")
                    try {
                        inputStream.close()
                    } catch (e: IOException) {
                        // Do nothing
                    }
                    return null
                }
            }

            var outputStream: FileOutputStream? = null
            try {
                // The track id in the prefix keeps temporary files for different tracks apart, and
                // deleteOnExit removes the file when the JVM exits.
                tempFile = File.createTempFile("tmp-$trackId-", ".mp3", cacheFolder)
                tempFile.deleteOnExit()

                handler.post { downloadListener.onDownloadComplete(tempFile) }

                val buffer = ByteArray(4096)
                outputStream = FileOutputStream(tempFile)
                var total: Long = 0
                var count = 0
                var readIndex = 0
                // The loop stops only when read returns -1, and a read of 0 bytes writes nothing.
                while (true) {
                    count = inputStream.read(buffer)
                    if (count == -1) {
                        break;
                    }
                    if (count > 0) {
                        outputStream.write(buffer, 0, count)
                        total += count
                        // readIndex cycles through 0 to 9, so the running total is published on
                        // iterations 1, 11, 21 and so on, not on every chunk.
                        if (readIndex == 0) {
                            publishProgress(total)
                        }
                    }

                    readIndex++
                    readIndex %= 10
                }
            } catch (e: IOException) {
                // An error while creating, reading or writing ends the task with null, and any
                // partly written file stays in the folder.
                Log.e(TAG, "Download of crypt failed", e)
                return null
            } finally {
                // Both streams are closed on success and on failure, and close errors are ignored.
                try {
                    inputStream.close()
                } catch (e: IOException) {
                    // Do nothing
                }
                outputStream?.let {
                    try {
                        it.close()
                    } catch (e: IOException) {
                        // Do nothing
                    }
                }
            }

            return tempFile
        }

        /**
         * Runs on the main thread once doInBackground has returned.
         */
        override fun onPostExecute(tempFile: File?) {
            if (null == tempFile) {
                downloadListener.onDownloadError(12, DownloadError.FILE_NOT_SAVED)
                return
            }

            // Replaces any earlier cache entry for the same track id.
            cache.put(trackId, tempFile)
            downloadListener.onDownloadSaved(tempFile)
        }

        override fun onProgressUpdate(vararg values: Long?) {
            // contentLength is -1 when the server gave no length, so callers must handle that
            // before computing a percentage.
            downloadListener.onProgress(contentLength, values[0]!!)
        }

        /**
         * AsyncTask calls this in place of onPostExecute when the task is cancelled.
         */
        override fun onCancelled() {
            downloadListener.onDownloadError(12, DownloadError.CANCELED)
        }
    }

}
