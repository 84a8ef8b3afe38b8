package sessions.heartbeat

import androidx.annotation.MainThread

/**
 * Callers may repeat foreground and background calls; calls that change no state are ignored.
 */
interface HeartbeatEmitter {

    // MARK: - Public instance API

    @MainThread
    fun onForeground()

    @MainThread
    fun onBackground()

    @MainThread
    fun addListener(listener: HeartbeatListener)

    // MARK: - Nested types

    interface HeartbeatListener {

        // MARK: - Public instance API

        @MainThread
        fun onHeartbeat()

    }

}
