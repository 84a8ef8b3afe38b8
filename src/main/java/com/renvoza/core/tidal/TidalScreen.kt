/*
 * Callbacks a screen receives from the presenter about connection state.
 */
package com.renvoza.core.tidal

interface TidalScreen {

    fun onConnected()

    fun onDisconnected()
}
