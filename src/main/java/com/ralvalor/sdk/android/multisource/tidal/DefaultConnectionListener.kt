/*
 * Listener whose two connection callbacks both do nothing.
 */
package com.ralvalor.sdk.android.multisource.tidal

class DefaultConnectionListener : TidalConnector.ConnectionListener {

    override fun onLoginFailed() {}

    override fun onDisconnected() {}
}
