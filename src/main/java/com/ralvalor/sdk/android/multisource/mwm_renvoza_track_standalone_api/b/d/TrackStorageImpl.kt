/*
 * Stores tracks as files keyed by dataId. saveTrack moves to the main thread, runs the blocking
 * download of trackUrl on the worker, and then notifies registered listeners back on main.
 * hasTrack, getTrackFile and deleteTrack all use the same dataId-to-file mapping from FileStorage.
 * A track therefore counts as stored once its file exists.
 */
package com.ralvalor.sdk.android.multisource.mwm_renvoza_track_standalone_api.b.d

import com.ralvalor.sdk.android.multisource.mwm_renvoza.MwmRenvozaTrack
import com.ralvalor.sdk.android.multisource.mwm_renvoza.TrackStorage
import com.ralvalor.sdk.android.multisource.mwm_renvoza_track_standalone_api.b.a.NetworkManager
import com.ralvalor.sdk.android.multisource.mwm_renvoza_track_standalone_api.b.b.FileStorage
import com.ralvalor.sdk.android.multisource.mwm_renvoza_track_standalone_api.b.c.ThreadManager
import java.io.File

internal class TrackStorageImpl(private val fileStorage: FileStorage, private val networkManager: NetworkManager, private val threadManager: ThreadManager) : TrackStorage {

    /**
     * This is a LinkedHashSet: adding the same listener twice keeps one entry, and callbacks
     * follow insertion order.
     */
    private val listeners = mutableSetOf<TrackStorage.Listener>()

    override fun saveTrack(track: MwmRenvozaTrack) {
        // A call from any other thread is re-posted to main, so the download is always started
        // from main, and listeners are notified there.
        if (!threadManager.isMainThread()) {
            threadManager.runOnMain(Runnable {
                saveTrack(track)
            })
            return
        }

        // The worker is a single HandlerThread, so overlapping saveTrack calls download one after
        // another, in posting order.
        threadManager.runOnWorker(Runnable {
            val success = networkManager.download(track.trackUrl, fileStorage.getFile(track.dataId))

            // The result is handed back to the main thread before any listener runs.
            threadManager.runOnMain(Runnable {
                if (success) {
                    listeners.forEach {
                        it.onTrackReady(track)
                    }
                } else {
                    listeners.forEach {
                        // No detail from the download survives: every failure is reported as the
                        // same IllegalStateException.
                        it.onTrackError(track, IllegalStateException("Unknown error"))
                    }
                }
            })
        })
    }

    /**
     * The only test is whether the mapped file exists. Its size and contents are not checked.
     */
    override fun hasTrack(track: MwmRenvozaTrack): Boolean = fileStorage.getFile(track.dataId).exists()

    override fun deleteTrack(track: MwmRenvozaTrack) {
        fileStorage.deleteFile(track.dataId)
    }

    override fun getLocalPath(jsonInfo: String): String = jsonInfo

    /**
     * Returns null when no file exists for the dataId; otherwise returns the same file that
     * hasTrack checked.
     */
    override fun getTrackFile(track: MwmRenvozaTrack): File? {
        if (hasTrack(track)) {
            return fileStorage.getFile(track.dataId)
        }

        return null
    }

    override fun addListener(listener: TrackStorage.Listener) {
        listeners.add(listener)
    }

    override fun removeListener(listener: TrackStorage.Listener) {
        listeners.remove(listener)
    }

}
