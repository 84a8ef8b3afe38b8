/*
 * Contract for attaching an FtueScreen and showing, hiding, dismissing or restoring it.
 */
package com.renvoza.core.ftue_view

interface FtueController {
    fun setScreenVisible(visible: Boolean)
    fun dismiss()
    fun detach(screen: FtueScreen)
    fun restore()
    fun attach(screen: FtueScreen)
}
