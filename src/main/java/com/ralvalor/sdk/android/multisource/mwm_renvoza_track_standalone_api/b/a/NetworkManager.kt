/*
 * Contract for a blocking download of a URL into a local file, reporting success as a Boolean.
 */
package com.ralvalor.sdk.android.multisource.mwm_renvoza_track_standalone_api.b.a

import androidx.annotation.WorkerThread
import java.io.File

internal interface NetworkManager {

    @WorkerThread
    fun download(url: String, outputFile: File): Boolean

}
