/*
 * Ignores every call; createManager uses it in edit mode.
 */
package com.renvoza.core.ftue_view

internal class NoOpFtueController : FtueOverlayController {
    override fun attach(screen: FtueOverlay) {}

    override fun detach(screen: FtueOverlay) {}

    override fun dismiss() {}
}
