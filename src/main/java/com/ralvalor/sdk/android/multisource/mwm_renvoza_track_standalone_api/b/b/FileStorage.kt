/*
 * Maps a data id to its local file, and removes that file.
 */
package com.ralvalor.sdk.android.multisource.mwm_renvoza_track_standalone_api.b.b

import java.io.File

/**
 * The file storage.
 */
internal interface FileStorage {

    fun getFile(dataId: String): File

    fun deleteFile(dataId: String)
}
