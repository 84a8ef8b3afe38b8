/*
 * Declares a listener type with no members, so implementing it requires nothing.
 */
package com.ralvalor.sdk.android.multisource.tidal.internal.oauth

interface OAuthConnectionListener{
}
