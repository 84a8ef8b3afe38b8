/*
 * Handles unlock requests started from an Activity and unlock purchases of features.
 */
package com.renvoza.core.locked_feature

import android.app.Activity

interface UnlockFeatureHandler {
  fun handleUnlockRequest(activity: Activity, lockedFeature: LockedFeature)

  fun handleUnlockPurchase(lockedFeature: LockedFeature)
}
