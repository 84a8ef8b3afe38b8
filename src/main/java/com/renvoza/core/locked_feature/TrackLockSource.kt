/*
 * Contract for asking whether a track id is locked, with listener registration.
 */
package com.renvoza.core.locked_feature

interface TrackLockSource {

    interface TrackLockListener

    fun addListener(listener: TrackLockListener)

    fun removeListener(listener: TrackLockListener)

    fun isTrackLocked(trackId: String): Boolean
}
