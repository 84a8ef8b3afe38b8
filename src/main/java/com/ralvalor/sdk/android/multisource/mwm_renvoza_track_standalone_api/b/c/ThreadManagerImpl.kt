/*
 * Routes work by posting to handlers. Runnables are queued, never run inline, even when the caller
 * is already on the target thread. isMainThread compares the current thread with the one captured
 * at construction.
 */
package com.ralvalor.sdk.android.multisource.mwm_renvoza_track_standalone_api.b.c

import android.os.Handler

/**
 * Implementation of [ThreadManager].
 */
internal class ThreadManagerImpl(private val mainThread: Thread, private val mainThreadHandler: Handler, private val workerThreadHandler: Handler) : ThreadManager {
    
    override fun isMainThread(): Boolean = (Thread.currentThread() == mainThread)

    override fun runOnWorker(runnable: Runnable) {
        workerThreadHandler.post(runnable)
    }

    override fun runOnMain(runnable: Runnable) {
        mainThreadHandler.post(runnable)
    }
}
