/*
 * Contract for registering listeners and sending a locked feature to each of them.
 */
package com.renvoza.core.locked_feature

interface LockedFeatureObservable {

    interface LockedFeatureListener {
        fun onFeatureLocked(lockedFeature: LockedFeature)
    }

    fun addListener(listener: LockedFeatureListener)

    fun removeListener(listener: LockedFeatureListener)

    fun notifyFeatureLocked(lockedFeature: LockedFeature)
}
