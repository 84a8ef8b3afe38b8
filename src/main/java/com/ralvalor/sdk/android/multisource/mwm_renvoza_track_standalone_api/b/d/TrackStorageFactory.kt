/*
 * Assembles the track store from the file store, downloader and thread manager obtained from
 * TrackStandaloneApi.
 */
package com.ralvalor.sdk.android.multisource.mwm_renvoza_track_standalone_api.b.d

import com.ralvalor.sdk.android.multisource.mwm_renvoza.TrackStorage
import com.ralvalor.sdk.android.multisource.mwm_renvoza_track_standalone_api.TrackStandaloneApi

/**
 * Factory to get a [TrackStorage]
 */
internal class TrackStorageFactory {

    fun create(): TrackStorage = TrackStorageImpl(TrackStandaloneApi.getFileStorage(), TrackStandaloneApi.getNetworkManager(), TrackStandaloneApi.getThreadManager())

}
