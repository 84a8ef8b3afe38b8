package com.renvoza.core.ftue_view

/**
 * FTUE screen interface.
 */
interface FtueScreen {
    /**
     * Called when the short tutorial completes.
     */
    fun showShortTutorial()
    fun setVisibility(visibility: Boolean)
}
