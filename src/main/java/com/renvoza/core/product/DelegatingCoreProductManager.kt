/*
 * Forwards each CoreProductManager call to a manager supplied later through install. Every call
 * throws IllegalStateException until install has run, and a later install replaces the target.
 */
package com.renvoza.core.product

class DelegatingCoreProductManager:
        CoreProductManager {

    private var manager: CoreProductManager? = null

    private fun checkInstalled() {
        val manager = this.manager
        if (manager == null) {
            throw IllegalStateException("You must call \"install(CoreProductManager)\" before to call a method.")
        }
    }

    override fun isAvailable(): Boolean {
        checkInstalled()

        return manager!!.isAvailable()
    }

    override fun addListener(listener: CoreProductManager.Listener) {
        checkInstalled()

        manager!!.addListener(listener)
    }

    override fun removeListener(listener: CoreProductManager.Listener) {
        checkInstalled()

        manager!!.removeListener(listener)
    }

    /**
     * Replacing the manager does not carry over listeners that were added to the previous one.
     */
    fun install(coreProductManager: CoreProductManager) {
        manager = coreProductManager
    }
}
