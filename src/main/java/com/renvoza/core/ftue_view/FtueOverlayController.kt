/*
 * Contract for attaching and detaching an FtueOverlay and dismissing it.
 */
package com.renvoza.core.ftue_view

internal interface FtueOverlayController {
    fun attach(screen: FtueOverlay)

    fun dismiss()

    fun detach(screen: FtueOverlay)
}
