/*
 * Builds the OkHttp-backed downloader and turns on request logging whenever the API reports debug
 * mode.
 */
package com.ralvalor.sdk.android.multisource.mwm_renvoza_track_standalone_api.b.a

import com.ralvalor.sdk.android.multisource.mwm_renvoza_track_standalone_api.TrackStandaloneApi

internal class NetworkManagerFactory {

    fun create(): NetworkManager = OkHttpNetworkManager(TrackStandaloneApi.isDebug())

}
