/*
 * Implements the empty A/B test interface and keeps an optional delegate manager, which stays null
 * until setABTestManager supplies one.
 */
package com.renvoza.core.abtest

class ABTestManagerHolder : ABTestManager {
    private var abTestManager: ABTestManager? = null
    fun setABTestManager(libraryABTestManager: ABTestManager) {
        abTestManager = libraryABTestManager
    }
}
