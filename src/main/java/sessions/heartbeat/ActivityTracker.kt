/*
 * Turns activity resume and pause callbacks into foreground and background signals for a
 * HeartbeatEmitter, and forwards every heartbeat the emitter fires to a HeartbeatSender. Resumed
 * activities are held as weak references in a list. A resume adds the activity and signals
 * foreground. A pause removes it and signals background only once the list is empty. The
 * companion's start builds one instance, and later calls are ignored.
 */
package sessions.heartbeat

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.lang.ref.WeakReference

internal class ActivityTracker private constructor(
    application: Application,
    private val heartbeatEmitter: HeartbeatEmitter,
    private val heartbeatSender: HeartbeatSender) {

    // MARK: - Stored props

    /**
     * Holds weak references to the currently
     * resumed activities.
     */
    private val activities: MutableList<WeakReference<Activity>>

    /**
     * The listener and callbacks registered here use activities, which is only assigned after
     * them, so none of them may run before this block completes.
     */
    init {
        heartbeatEmitter.addListener(createEmitterListener())
        application.registerActivityLifecycleCallbacks(
            createLifecycleCallbacks())
        activities = ArrayList()
    }

    /**
     * A repeated resume of the same instance finds its entry and returns, so the list never holds
     * one activity twice.
     */
    private fun trackActivity(activity: Activity) {
        pruneActivities()
        for (weakActivity in activities) {
            if (weakActivity.get() == activity) {
                // Already contained, skipping
                return
            }
        }
        activities.add(WeakReference(activity))
    }

    /**
     * Removes entries whose activity was garbage collected; both track and untrack call it first,
     * so stale references never count as resumed.
     */
    private fun pruneActivities() {
        val each = activities.iterator()
        while (each.hasNext()) {
            val weakActivity = each.next()
            if (weakActivity.get() == null) {
                each.remove()
            }
        }
    }

    private fun createLifecycleCallbacks(): Application.ActivityLifecycleCallbacks {
        return object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(
                activity: Activity,
                bundle: Bundle?) {
            }

            override fun onActivityStarted(activity: Activity) {}

            override fun onActivityResumed(activity: Activity) {
                handleResumed(activity)
            }

            override fun onActivityPaused(activity: Activity) {
                handlePaused(activity)
            }

            override fun onActivityStopped(activity: Activity) {}

            override fun onActivitySaveInstanceState(
                activity: Activity,
                outState: Bundle) {
            }

            override fun onActivityDestroyed(activity: Activity) {}
        }
    }

    private fun createEmitterListener(): HeartbeatEmitter.HeartbeatListener {
        return object : HeartbeatEmitter.HeartbeatListener {
            override fun onHeartbeat() {
                heartbeatSender.send()
            }
        }
    }

    /**
     * @param activity to remove out of this [.activities].
     */
    private fun handlePaused(activity: Activity) {
        untrackActivity(activity)
        // Example: when switching from A to B, A pauses first, the list empties and the emitter
        // starts dying; B's resume then calls onForeground, which resurrects the emitter before
        // the death delay ends.
        if (activities.isEmpty()) {
            heartbeatEmitter.onBackground()
        }
    }

    /**
     * @param activity to add to this [.activities].
     */
    private fun handleResumed(activity: Activity) {
        trackActivity(activity)
        if (!activities.isEmpty()) {
            heartbeatEmitter.onForeground()
        }
    }

    private fun untrackActivity(activity: Activity) {
        pruneActivities()
        val each = activities.iterator()
        while (each.hasNext()) {
            val weakActivity = each.next()
            if (weakActivity.get() == activity) {
                each.remove()
            }
        }
    }

    /**
     * Starts tracking
     */
    companion object Starter {

        // MARK: - Stored props

        private var instance: ActivityTracker? = null

        // MARK: - Public instance API

        fun start(
            app: Application,
            heartbeatEmitter: HeartbeatEmitter,
            heartbeatSender: HeartbeatSender) {
            // Only the first call creates the tracker and registers its callbacks, so repeated
            // starts never double-count activities.
            if (instance == null) {
                instance = ActivityTracker(app, heartbeatEmitter, heartbeatSender)
            }
        }

    }

}
