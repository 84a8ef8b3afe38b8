/*
 * Creates a fresh, empty in-memory playlist repository.
 */
package com.ralvalor.sdk.android.multisource.mwm_renvoza.playlist

internal class PlaylistRepositoryFactory {
    fun create(): PlaylistRepository = PlaylistRepositoryImpl()
}
