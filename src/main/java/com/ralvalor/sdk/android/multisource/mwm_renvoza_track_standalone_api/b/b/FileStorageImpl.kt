package com.ralvalor.sdk.android.multisource.mwm_renvoza_track_standalone_api.b.b

import java.io.File

/**
 * Implementation for file storage.
 *
 * @param cacheDir the cache directory where the mwm-renvoza-tracks directory be at
 */
internal class FileStorageImpl(cacheDir: File) : FileStorage {

    companion object {

    }

    /**
     * All track files sit flat in this one directory under the cache.
     */
    private val root = File(cacheDir, "mwm-renvoza-tracks")

    /**
     * The data id is used unchanged as the file name.
     */
    override fun getFile(dataId: String): File = File(root, dataId.toFileName())

    override fun deleteFile(dataId: String) {
        val file = File(root, dataId.toFileName())

        if (file.exists()) {
            file.delete()
        }
    }

    private fun String.toFileName(): String {
        return this
    }

}
