package com.renvoza.core.product

/**
 * Provide a way to know information about products.
 */
interface CoreProductManager {

    /**
     * Is any product is currently available to the user?
     */
    fun isAvailable(): Boolean

    /**
     * Add a new listener for changes!
     */
    fun addListener(listener: Listener)

    /**
     * Remove a [Listener].
     */
    fun removeListener(listener: Listener)

    // region Inner classes
    /**
     * Listener for the events of the manager.
     */
    interface Listener {

    }
    // endregion
}
