/*
 * Defines a music player that callers load with a URL, start and stop, and whose status they can
 * read. Registered listeners hear about state changes, playback progress and stops.
 */
package com.renvoza.core.audio

import androidx.annotation.FloatRange

interface MusicPlayer {

    val status: PlayerStatus

    fun load(url: String)

    fun play()

    fun stop()

    fun addListener(listener: PlayerListener)

    fun removeListener(listener: PlayerListener)

    interface PlayerListener {
        fun onStateChanged()

        // Progress is the played fraction of the track, from 0 to 1.
        fun onProgress(@FloatRange(from = 0.0, to = 1.0) progress: Float)

        fun onStopped()
    }

    enum class PlayerStatus {
        IDLE,
        LOADING,
        READY,
        PLAYING,
        PAUSED
    }
}
