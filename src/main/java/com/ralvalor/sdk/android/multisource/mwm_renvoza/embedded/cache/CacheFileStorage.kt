/*
 * Stores track data as files named by dataId in a fixed subdirectory of the given cache directory.
 * store writes to a temporary sibling file and renames it into place, so the final name appears
 * only after the copy has completed. getFile only checks that name's existence.
 */
package com.ralvalor.sdk.android.multisource.mwm_renvoza.embedded.cache

import com.ralvalor.sdk.android.multisource.mwm_renvoza.MwmRenvozaTrack
import com.ralvalor.sdk.android.multisource.mwm_renvoza.embedded.files.FileUtils
import java.io.File
import java.io.IOException
import java.io.InputStream

class CacheFileStorage constructor(cacheDir: File) : FileStorage {

    companion object {
        private const val ASSET_STORAGE_DIR_NAME = "mwm-renvoza-tracks-embedded"
    }

    private val storageDir = File(cacheDir, ASSET_STORAGE_DIR_NAME)

    override fun getFile(dataId: String): File? {
        val cacheFileName = toFileName(dataId)
        val cacheFile = File(storageDir, cacheFileName)
        return if (cacheFile.exists()) cacheFile else null
    }

    override fun store(track: MwmRenvozaTrack, inputFileStream: InputStream): File {
        val cacheFileName = toFileName(track.dataId)
        val cacheFile = File(storageDir, cacheFileName)

        // The directory is created on first store; getFile before then simply finds nothing.
        if (!cacheFile.parentFile!!.exists()) {
            cacheFile.parentFile!!.mkdirs()
        }

        // An existing file for the same dataId is overwritten, not appended to.
        // The data is written to a temporary file first and moved into place once complete.
        val tmpFile = File(storageDir, "$cacheFileName.tmp")
        try {
            FileUtils.copyToFile(tmpFile, inputFileStream)
        } catch (e: Exception) {
            // The partial temp file is removed before rethrowing, leaving any earlier cached file
            // untouched.
            tmpFile.delete()
            throw e
        }
        if (!tmpFile.renameTo(cacheFile)) {
            tmpFile.delete()
            throw IOException("Unable to move file into place: ${cacheFile.path}")
        }

        return cacheFile
    }

    /**
     * Identity mapping; dataId is used unchanged as the file name.
     */
    private fun toFileName(dataId: String): String {
        return dataId
    }
}
