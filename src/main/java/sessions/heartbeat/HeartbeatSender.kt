package sessions.heartbeat

import androidx.annotation.MainThread

/**
 * Called on the main thread once per heartbeat by the tracker's listener.
 */
interface HeartbeatSender {

    // MARK: - Public instance API

    @MainThread
    fun send()

}
