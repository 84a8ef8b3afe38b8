/*
 * Creates the file store rooted at the cache directory that the API reports.
 */
package com.ralvalor.sdk.android.multisource.mwm_renvoza_track_standalone_api.b.b

import com.ralvalor.sdk.android.multisource.mwm_renvoza_track_standalone_api.TrackStandaloneApi

/**
 * File storage factory.
 */
internal class FileStorageFactory {

    fun create(): FileStorage = FileStorageImpl(TrackStandaloneApi.getCacheDir())

}
