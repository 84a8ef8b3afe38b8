package com.ralvalor.sdk.android.multisource.mwm_renvoza

import java.io.File

/**
 * Handles storage of [MwmRenvozaTrack] files on the disk.
 */
public interface TrackStorage {

    /**
     * Returns the local path for the given [dataId].
     */
    public fun getLocalPath(dataId: String): String

    /**
     * @return True if the track is stored on the disk.
     */
    public fun hasTrack(track: MwmRenvozaTrack): Boolean

    /**
     * Delete the track file on the disk.
     */
    public fun deleteTrack(track: MwmRenvozaTrack)

    /**
     * Get the file of the track.
     */
    public fun getTrackFile(track: MwmRenvozaTrack): File?

    /**
     * Save the track on the disk.
     *
     * @param track the track to save.
     */
    public fun saveTrack(track: MwmRenvozaTrack)

    /**
     * Add a [Listener] that will be notified of track storage events.
     *
     * @param listener an implementation of [Listener]
     */
    public fun addListener(listener: Listener)

    /**
     * Removes a [Listener] previously added using
     * [TrackStorage.addListener].
     *
     * @param listener the listener to remove.
     */
    public fun removeListener(listener: Listener)

    /**
     * The listener interface for receiving events about the storage of a track.
     */
    public interface Listener {

        /**
         * Notify when the track is ready.
         */
        public fun onTrackReady(pTrack: MwmRenvozaTrack)

        /**
         * Notify when the track failed with an error.
         */
        public fun onTrackError(pTrack: MwmRenvozaTrack, pProviderError: Throwable)
    }
}
