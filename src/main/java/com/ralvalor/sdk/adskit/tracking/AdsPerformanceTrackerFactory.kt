/*
 * Wires a tracker to an OkHttp sender, the app's base config and a scheduler built on Android
 * handlers. The scheduler splits work across two looper threads. Delayed flushes and their
 * cancellation go to the main thread, while immediate posts, which carry the network sends, go to
 * a dedicated background HandlerThread.
 */
package com.ralvalor.sdk.adskit.tracking

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import com.ralvalor.sdk.adskit.AdsConfig
import com.ralvalor.sdk.adskit.network.NetworkSenderFactory

class AdsPerformanceTrackerFactory(private val adsConfig: AdsConfig) {
    fun createTracker(): PerformanceEventSink {
        val networkSender = NetworkSenderFactory().createSender()
        val baseConfig = adsConfig.baseConfig
        val scheduler = createScheduler()
        return AdsPerformanceTracker(networkSender, baseConfig, scheduler)
    }

    private class HandlerThreadScheduler(
        private val mainHandler: Handler,
        private val workerHandler: Handler
    ) : AdsPerformanceTracker.ThreadScheduler {

        override fun post(runnable: Runnable) {
            workerHandler.post(runnable)
        }

        override fun cancel(runnable: Runnable) {
            // Removal targets the main handler, which matches postDelayed; runnables already
            // posted to the worker handler are not affected.
            mainHandler.removeCallbacks(runnable)
        }

        override fun postDelayed(runnable: Runnable, delayMillis: Long) {
            mainHandler.postDelayed(runnable, delayMillis)
        }
    }

    private fun createScheduler(): AdsPerformanceTracker.ThreadScheduler {
        val mainHandler = Handler(Looper.getMainLooper())
        val workerThread = createWorkerThread()
        val workerHandler = Handler(workerThread.looper)
        return HandlerThreadScheduler(mainHandler, workerHandler)
    }

    private fun createWorkerThread(): HandlerThread {
        // The thread is started before createScheduler reads its looper, and each createTracker
        // call starts another thread.
        return HandlerThread("ads_performance_tracking_sender").apply { start() }
    }
}
