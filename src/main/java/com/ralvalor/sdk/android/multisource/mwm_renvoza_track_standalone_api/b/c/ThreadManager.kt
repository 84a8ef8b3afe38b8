/*
 * Tells whether the caller is on the main thread, and posts work to a worker thread or the main
 * thread.
 */
package com.ralvalor.sdk.android.multisource.mwm_renvoza_track_standalone_api.b.c

/**
 * Thread manager.
 */
internal interface ThreadManager {

    fun isMainThread(): Boolean

    fun runOnWorker(runnable: Runnable)

    fun runOnMain(runnable: Runnable)

}
