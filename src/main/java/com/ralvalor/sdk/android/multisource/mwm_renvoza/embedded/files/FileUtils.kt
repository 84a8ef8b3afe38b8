/*
 * Reads text files line by line and copies byte streams into files, both marked for worker
 * threads.
 */
package com.ralvalor.sdk.android.multisource.mwm_renvoza.embedded.files

import androidx.annotation.WorkerThread
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.io.InputStreamReader

internal object FileUtils {

    @WorkerThread
    private fun readStream(stream: InputStream): String {
        // Lines are rejoined with \n, so CRLF endings become LF and a final newline is added; an
        // empty file gives an empty string.
        val reader = BufferedReader(InputStreamReader(stream))
        val content = StringBuilder()

        var line: String? = reader.readLine()
        while (line != null) {
            content.append(line)
            content.append("\n")
            line = reader.readLine()
        }

        reader.close()

        return content.toString()
    }

    @WorkerThread
    fun readFile(file: File): String {
        val stream = FileInputStream(file)
        val content = readStream(stream)
        stream.close()
        return content
    }

    @WorkerThread
    fun copyToFile(file: File, inputStream: InputStream) {
        // Check parent exists
        if (!file.parentFile.exists()) {
            file.parentFile.mkdirs()
        }

        val reader = inputStream
        // FileOutputStream truncates any existing file, and use closes it even if a read or write
        // throws; inputStream is left open for the caller.
        val fos = FileOutputStream(file)

        // Create new file
        fos.use {
            // Copies in 4096-byte chunks until read returns a negative count.
            val buffer = ByteArray(1024 * 4)
            while (true) {
                val readBytes = reader.read(buffer)
                if (readBytes < 0) {
                    fos.flush()
                    break
                }
                fos.write(buffer, 0, readBytes)
            }
        }

        fos.flush()
    }
}
