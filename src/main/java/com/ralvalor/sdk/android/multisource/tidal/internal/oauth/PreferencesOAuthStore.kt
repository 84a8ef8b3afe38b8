/*
 * Persists the OAuth tokens in one private shared preferences file. storeTokens writes all three
 * values in a single edit, and getToken reads back only the access token.
 */
package com.ralvalor.sdk.android.multisource.tidal.internal.oauth

import android.content.Context

/**
 * [OAuthStore] kept in the "preferencesTidal" shared preferences.
 */
internal class PreferencesOAuthStore(context: Context) : OAuthStore {

    /**
     * MODE_PRIVATE keeps the file readable by this app only.
     */
    private val preferences = context.getSharedPreferences("preferencesTidal", Context.MODE_PRIVATE)

    /**
     * Returns null when no access token has been stored, or when the last store passed null.
     */
    override fun getToken(): String? = preferences.getString(KEY_ACCESS_TOKEN, null)

    /**
     * A null value removes its key.
     */
    override fun storeTokens(accessToken: String?, refreshToken: String?, tokenType: String?) {
        // All three keys change in one commit. apply() updates memory at once and writes to disk
        // in the background, so the next getToken already sees the new value.
        preferences.edit()
            .putString(KEY_ACCESS_TOKEN, accessToken)
            .putString(KEY_REFRESH_TOKEN, refreshToken)
            .putString(KEY_TOKEN_TYPE, tokenType)
            .apply()
    }

    companion object {
        private const val KEY_ACCESS_TOKEN = "accessToken"
        private const val KEY_REFRESH_TOKEN = "refreshToken"
        private const val KEY_TOKEN_TYPE = "tokenType"
    }
}
