package sessions.heartbeat

import android.os.Handler
import android.os.Looper
import sessions.base.logging.Logger
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

internal class HeartbeatEmitterAndroid(
    private val frequencyInMillis: Long,
    private val deathDelayInMillis: Long,
    private val logger: Logger) : HeartbeatEmitter {

    // MARK: - Stored props

    /**
     * Emits a heartbeat and reschedules itself
     * every [frequencyInMillis].
     */
    private val heartbeatRunnable: Runnable
    /**
     * Switches to [Status.DEAD] once [deathDelayInMillis]
     * elapsed in background.
     */
    private var dyingRunnable: Runnable
    /**
     * Used by all the runnables to schedule themselves
     * and cancel all this whenever appropriate.
     */
    private val handler: Handler
    /**
     * All listeners which need lifecycle events.
     */
    private val listeners: MutableList<HeartbeatEmitter.HeartbeatListener>
    /**
     * The current state of this service.
     */
    private var status: Status by StatusObserver(Status.DEAD, this)

    /**
     * Class forwarding status changes to logger.
     */
    private class StatusObserver(
        value: Status,
        private val emitter: HeartbeatEmitterAndroid) : ObservableProperty<Status>(value) {
        override fun afterChange(property: KProperty<*>, oldValue: Status, newValue: Status) {
            emitter.logger.log(
                "sessions-kit",
                "HeartbeatEmitterAndroid status changed from " +
                    oldValue +
                    " to " +
                    newValue)
        }
    }

    /**
     * Lifecycle state of the emitter.
     */
    private enum class Status {

        /**
         * App is in background and not sending anything.
         */
        DEAD,

        /**
         * App is in foreground and heartbeats are emitted.
         */
        ALIVE,

        /**
         * App went to background, heartbeats are still emitted
         * until it switches to [Status.DEAD] after [deathDelayInMillis],
         * unless it is brought back to [Status.ALIVE] before.
         */
        ALIVE_BUT_DYING

    }

    init {
        listeners = ArrayList()
        handler = Handler(Looper.getMainLooper())
        heartbeatRunnable = createHeartbeatRunnable()
        dyingRunnable = createDyingRunnable()
    }

    override fun onForeground() {
        // ALIVE is ignored, so repeated foreground calls never start a second heartbeat loop.
        when (status) {
            Status.ALIVE_BUT_DYING -> resurrect()
            Status.DEAD -> revive()
            else -> {}
        }
    }

    override fun onBackground() {
        // Only ALIVE starts dying; while already dying, the first timer keeps running and is not
        // restarted.
        when (status) {
            Status.ALIVE -> startDying()
            else -> {}
        }
    }

    override fun addListener(listener: HeartbeatEmitter.HeartbeatListener) {

        // Simplest dedup algorithm.
        if (listeners.contains(listener)) {
            // A listener added twice is still notified once per heartbeat.
            return
        }
        listeners.add(listener)
    }

    /**
     * Extracted from [.onForeground] when
     *
     * [.status] is [Status.DEAD].
     */
    private fun revive() {
        requireStatus(Status.DEAD)
        status = Status.ALIVE
        // Emits the first heartbeat at once; the runnable then reposts itself, e.g. at 0, 10000,
        // 20000 ms with the defaults.
        heartbeatRunnable.run()
    }

    /**
     * Cancels the pending [dyingRunnable].
     */
    private fun cancelDying() {
        handler.removeCallbacks(dyingRunnable)
    }

    /**
     * Creates the runnable emitting heartbeats
     * while not [Status.DEAD].
     */
    private fun createHeartbeatRunnable(): Runnable {
        return object : Runnable {
            override fun run() {
                if (status == Status.DEAD) {
                    // Heartbeats only run while ALIVE or ALIVE_BUT_DYING; the dying runnable
                    // removes pending posts before setting DEAD.
                    throw IllegalStateException("Was about to emit an heartbeat but status is $status")
                }
                // A listener that throws stops the loop, since the repost below is then never
                // reached.
                notifyListeners()

                // Schedules emission of next heartBeat
                // as long as we're alive.
                handler.postDelayed(this, frequencyInMillis)
            }
        }
    }

    private fun createDyingRunnable(): Runnable {
        return object : Runnable {
            override fun run() {
                requireStatus(Status.ALIVE_BUT_DYING)
                // Stops the loop before marking DEAD; a later revive starts a fresh loop with an
                // immediate heartbeat.
                handler.removeCallbacks(heartbeatRunnable)
                status = Status.DEAD
            }
        }
    }

    private fun notifyListeners() {
        for (listener in listeners) {
            listener.onHeartbeat()
        }
    }

    /**
     * @param expected The expected status
     * @throws IllegalStateException If not using expected status
     */
    private fun requireStatus(expected: Status) {
        if (status != expected) {
            throw IllegalStateException(
                "Was expecting status " +
                    expected +
                    " but was in status " +
                    status)
        }
    }

    /**
     * Extracted from [.onForeground] when
     *
     * [.status] is [Status.ALIVE_BUT_DYING].
     */
    private fun resurrect() {
        requireStatus(Status.ALIVE_BUT_DYING)
        // Removes the timer so it cannot later find ALIVE and throw in requireStatus; the
        // heartbeat loop kept running throughout.
        cancelDying()
        status = Status.ALIVE
    }

    /**
     * Extracted from [.onBackground] when
     *
     * [.status] is [Status.ALIVE].
     */
    private fun startDying() {
        requireStatus(Status.ALIVE)
        status = Status.ALIVE_BUT_DYING
        // With the defaults, heartbeats continue through the 2000 ms grace period, so at most one
        // more fires.
        handler.postDelayed(dyingRunnable, deathDelayInMillis)
    }

}
