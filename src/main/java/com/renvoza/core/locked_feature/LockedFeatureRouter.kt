package com.renvoza.core.locked_feature

import android.app.Activity

/**
 * Calls are forwarded to the handler given to install. Calling either method before install
 * throws IllegalStateException, and a later install replaces the handler.
 */
class LockedFeatureRouter : UnlockFeatureHandler {

    private var handler: UnlockFeatureHandler? = null

    private fun checkInstalled() {
        if (handler == null) {
            throw IllegalStateException("You must call \"install(UnlockFeatureManager)\" before to call a method.")
        }
    }

    fun install(unlockFeatureManager: UnlockFeatureHandler) {
        handler = unlockFeatureManager
    }

    override fun handleUnlockRequest(activity: Activity, lockedFeature: LockedFeature) {
        checkInstalled()
        handler!!.handleUnlockRequest(activity, lockedFeature)
    }

    override fun handleUnlockPurchase(lockedFeature: LockedFeature) {
        checkInstalled()
        handler!!.handleUnlockPurchase(lockedFeature)
    }
}
