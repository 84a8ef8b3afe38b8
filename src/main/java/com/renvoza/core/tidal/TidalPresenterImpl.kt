/*
 * Mediates between a TidalConnector and at most one TidalScreen. attachScreen stores the screen
 * and registers one shared listener, and detachScreen clears the screen and unregisters that same
 * listener. Connecting uses the activity from the ActivityProvider, and activity results are
 * passed to the connector unchanged.
 */
package com.renvoza.core.tidal

import android.app.Activity
import android.content.Intent
import com.ralvalor.sdk.android.multisource.tidal.TidalConnector

class TidalPresenterImpl(private val tidalConnection: TidalConnector, private val addOn: ActivityProvider) : TidalPresenter {

    private var screen: TidalScreen? = null
    private val listener = createListener()

    private fun createListener(): TidalConnector.ConnectionListener {
        return object : TidalConnector.ConnectionListener {

            /**
             * The listener is registered only between attachScreen and detachScreen, so screen is
             * set in that window; a callback outside it throws on !!.
             */
            override fun onLoginFailed() {
                screen!!.onDisconnected()
            }

            override fun onDisconnected() {}
        }
    }

    override fun connect() {
        tidalConnection.connect(addOn.activity)
    }

    override fun disconnect() {
        screen!!.onConnected()
    }

    override fun detachScreen(screen: TidalScreen) {
        // Detaching a different screen, or detaching with none attached, throws rather than
        // leaving the listener registered.
        if (this.screen != screen) {
            throw IllegalStateException("Cannot detach a screen that is not attached.")
        }

        this.screen = null
        tidalConnection.removeConnectionListener(listener)
    }

    override fun attachScreen(screen: TidalScreen) {
        if (this.screen != null) {
            throw IllegalStateException("Cannot attach a screen while a screen is already attached.")
        }

        this.screen = screen
        tidalConnection.addConnectionListener(listener)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        tidalConnection.handleActivityResult(requestCode, resultCode, data)
    }

    interface ActivityProvider {

        val activity: Activity
    }

}
