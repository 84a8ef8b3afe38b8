/*
 * Sends a locked-feature event to every registered listener and keeps registration free of
 * duplicates.
 */
package com.renvoza.core.locked_feature

class LockedFeatureNotifier : LockedFeatureObservable {

    private val listeners = mutableListOf<LockedFeatureObservable.LockedFeatureListener>()

    override fun addListener(listener: LockedFeatureObservable.LockedFeatureListener) {
        // contains compares with equals, so a listener equal to one already held is ignored.
        if (listeners.contains(listener)) {
            return
        }
        listeners.add(listener)
    }

    override fun removeListener(listener: LockedFeatureObservable.LockedFeatureListener) {
        listeners.remove(listener)
    }

    override fun notifyFeatureLocked(lockedFeature: LockedFeature) {
        // Listeners are called on the calling thread, in the order they were added.
        listeners.forEach {
            it.onFeatureLocked(lockedFeature)
        }
    }
}
