/*
 * Keeps an ordered list of step listeners and relays each shown or hidden tutorial step to them in
 * the order they were added.
 */
package com.renvoza.core.tutorial

class FtueDisplayManagerImpl : FtueDisplayManager {

  private val listeners: MutableList<FtueDisplayManager.FtueStepListener> = ArrayList()


  override fun addListener(listener: FtueDisplayManager.FtueStepListener)
  {
    // Duplicates are skipped, so each listener receives one callback per notification.
    if (listeners.contains(listener))
    {
      return
    }

    listeners.add(listener)
  }


  override fun removeListener(listener: FtueDisplayManager.FtueStepListener) { listeners.remove(listener) }


  override fun notifyStepShown(step: TutorialStep)
  {
    for (listener in listeners) {
      listener.onStepShown(step)
    }
  }


  override fun notifyStepHidden(step: TutorialStep)
  {
    for (listener in listeners) {
      listener.onStepHidden(step)
    }
  }
}
