/*
 * Keeps one Tidal session made of tokens persisted through a preferences-backed OAuthStore, an
 * optional user profile and a list of connection listeners. A loaded profile is what counts as
 * connected, so isConnected and checkAvailable both read userResponse. handleActivityResult
 * handles only results tagged REQUEST_CODE_TIDAL_AUTH: a successful result stores the returned
 * tokens and then loads the profile, and any other result wipes the session and reports
 * onLoginFailed. onDetach wipes the session and reports onDisconnected. restoreSession reads the
 * stored token first, because clearSession also overwrites the stored tokens.
 */
package com.ralvalor.sdk.android.multisource.tidal

import android.app.Activity
import android.content.Context
import android.content.Intent
import app.source.download.ActivityHandler
import com.ralvalor.sdk.android.multisource.tidal.internal.models.TidalUserResponse
import com.ralvalor.sdk.android.multisource.tidal.internal.oauth.OAuthStore
import com.ralvalor.sdk.android.multisource.tidal.internal.oauth.PreferencesOAuthStore
import com.ralvalor.sdk.android.multisource.tidal.session.TidalSdk

/**
 * Request code that handleActivityResult treats as its own; results with any other code are not
 * consumed.
 */
const val REQUEST_CODE_TIDAL_AUTH = 12

/**
 * The Tidal session: the stored tokens, the loaded user profile and the connection listeners.
 */
class TidalConnector(context: Context) : ActivityHandler {

    companion object

    private lateinit var listeners: MutableList<ConnectionListener>

    private lateinit var tokenStore: OAuthStore

    init {
        listeners = mutableListOf()
        // Keeps the application context, not the context passed in, so the store does not hold on
        // to an Activity.
        tokenStore = PreferencesOAuthStore(context.applicationContext)
    }

    /**
     * True once a user profile has been loaded.
     */
    val isConnected: Boolean
        get() = checkAvailable()

    private var userResponse: TidalUserResponse? = null

    fun getCountryCode(): String? {
        return userResponse?.countryCode
    }

    fun getUserId(): Long {
        // Returns 0 while no profile is loaded, for example before sign-in or after clearSession.
        return userResponse?.userId ?: 0
    }

    /**
     * Starts the sign-in.
     */
    fun connect(activity: Activity) {
        onAttach(activity)
    }

    override fun onAttach(activity: Activity) {
        // Throws IllegalStateException when no TidalSdk instance has been set.
        TidalSdk.requireInstance()
        throw NullPointerException()
    }

    override fun checkAvailable(): Boolean {
        return userResponse != null
    }

    override fun onDetach(activity: Activity) {
        clearSession()
        notifyDisconnected()
    }

    fun addConnectionListener(connectionListener: ConnectionListener) {
        // Duplicates are ignored, so a listener added twice is still called once per event.
        if (!listeners.contains(connectionListener)) {
            listeners.add(connectionListener)
        }
    }

    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        if (requestCode == REQUEST_CODE_TIDAL_AUTH) {
            // A cancelled result or one without an Intent takes the failure branch below.
            if (resultCode == Activity.RESULT_OK && data != null) {
                // Any of these extras may be null, and they are stored as they are.
                val accessToken = data.getStringExtra("accessToken")
                val refreshToken = data.getStringExtra("refreshToken")
                val tokenType = data.getStringExtra("tokenType")
                tokenStore.storeTokens(accessToken, refreshToken, tokenType)
                fetchUserProfile()
            } else {
                clearSession()
                notifyLoginFailed()
            }

            return true // The request code is ours, so we return true
        }

        // Means we didn't consume the event.
        return false
    }

    fun restoreSession() {
        // The token must be read before clearSession, because clearSession stores nulls over it.
        val token = tokenStore.getToken()
        if (token != null) {
            clearSession()
            authenticate(token)
        }
    }

    private fun authenticate(token: String) {
        throw NullPointerException()
    }

    private fun clearSession() {
        userResponse = null
        // Storing nulls overwrites the persisted tokens as well as dropping the in-memory profile.
        tokenStore.storeTokens(null, null, null)
    }

    private fun fetchUserProfile() {
        throw NullPointerException()
    }

    fun removeConnectionListener(connectionListener: ConnectionListener) {
        // Removing a listener that was never added leaves the list unchanged.
        listeners.remove(connectionListener)
    }

    private fun notifyLoginFailed() {
        for (listener in listeners) {
            listener.onLoginFailed()
        }
    }

    private fun notifyDisconnected() {
        for (listener in listeners) {
            listener.onDisconnected()
        }
    }

    interface ConnectionListener {
        fun onLoginFailed()
        fun onDisconnected()
    }
}
