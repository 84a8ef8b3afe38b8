package com.ralvalor.sdk.android.multisource.mwm_renvoza.embedded.errors

/**
 * Error handler is in charge to handle errors that appears
 * but must be triggered / displayed in another thread
 * (or in the Main thread).
 */
interface ErrorHandler {

    /**
     * Handle the [throwable] in the appropriate thread.
     */
    fun handle(throwable: Throwable)
}
