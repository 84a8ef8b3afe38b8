/*
 * Creates error handlers that report on the main thread through the injected MainThreadPost.
 */
package com.ralvalor.sdk.android.multisource.mwm_renvoza.embedded.errors

import com.ralvalor.sdk.android.multisource.mwm_renvoza.mainthread.MainThreadPost

class ErrorHandlerFactory constructor(private val mainThreadPost: MainThreadPost) {

    fun createErrorHandler(): ErrorHandler {
        return MainThreadErrorHandler(mainThreadPost)
    }
}
