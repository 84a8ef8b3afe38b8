/*
 * Stores a track's stream as a file and finds it again by dataId.
 */
package com.ralvalor.sdk.android.multisource.mwm_renvoza.embedded.cache

import com.ralvalor.sdk.android.multisource.mwm_renvoza.MwmRenvozaTrack
import java.io.File
import java.io.InputStream

interface FileStorage {

    fun getFile(dataId: String): File?

    fun store(track: MwmRenvozaTrack, inputFileStream: InputStream): File
}
