/*
 * Wires a ThreadManager to the main looper and to a newly started background HandlerThread.
 */
package com.ralvalor.sdk.android.multisource.mwm_renvoza_track_standalone_api.b.c

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper

/**
 * Factory for [ThreadManager].
 */
internal class ThreadManagerFactory {

    /**
     * Creates and starts a worker [HandlerThread].
     * @return the worker thread handler
     */
    private fun createWorkerHandler(): Handler {
        // Each call to create starts another thread. The thread must be started before its looper
        // is read.
        val workerHandlerThread = HandlerThread("mwm_renvoza_tracks")
        workerHandlerThread.start()

        return Handler(workerHandlerThread.looper)
    }

    /**
     * The main thread is captured once here, so isMainThread only compares references.
     */
    fun create(): ThreadManager {
        val mainLooper = Looper.getMainLooper()
        val mainThread = mainLooper.thread
        val mainThreadHandler = Handler(mainLooper)
        val workerThreadHandler = createWorkerHandler()

        return ThreadManagerImpl(mainThread, mainThreadHandler, workerThreadHandler)
    }
}
