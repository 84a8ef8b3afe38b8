/*
 * Answers whether an fxId is unlocked and registers or removes listeners.
 */
package com.renvoza.core.locked_feature

interface FxUnlockRepository {
  fun isFxUnlocked(fxId: String): Boolean
  fun addListener(listener: FxUnlockListener)
  fun removeListener(listener: FxUnlockListener)

  interface FxUnlockListener
}
