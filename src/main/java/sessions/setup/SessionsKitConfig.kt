package sessions.setup

import okhttp3.OkHttpClient

/**
 * Defaults send a heartbeat every 10 s and keep emitting for 2 s after going to background.
 */
data class SessionsKitConfig(

    /**
     * OkHttpClient used to send the heartbeats.
     */
    val okHttpClient: OkHttpClient = OkHttpClient(),

    /**
     * Delay in millis between two heartbeats.
     */
    val frequencyInMillis: Long = 10000L,

    /**
     * Delay in millis the emitter keeps emitting once the app is in background.
     */
    val deathDelayInMillis: Long = 2000L

) {

    companion object Defaults

}
