/*
 * Reports throwables to ErrorReporter, only from the main thread.
 */
package com.ralvalor.sdk.android.multisource.mwm_renvoza.embedded.errors

import com.belberio.android.sdk.multisource.core.error.ErrorReporter
import com.ralvalor.sdk.android.multisource.mwm_renvoza.mainthread.MainThreadPost

class MainThreadErrorHandler constructor(private val mainThreadPost: MainThreadPost) : ErrorHandler {

    override fun handle(throwable: Throwable) {
        // Off the main thread, handle reposts itself and returns; the posted call then passes this
        // check and reports.
        if (!mainThreadPost.isCurrentThread()) {
            mainThreadPost.post { handle(throwable) }
            return
        }

        ErrorReporter.report(throwable)
    }
}
