/*
 * Implements MainThreadPost by comparing the current thread to a given thread and queuing
 * runnables on a Handler.
 */
package com.ralvalor.sdk.android.multisource.mwm_renvoza.mainthread

import android.os.Handler

class HandlerMainThreadPost(
    private val mainThread: Thread,
    private val mainThreadHandler: Handler) : MainThreadPost {
    override fun isCurrentThread(): Boolean = Thread.currentThread() == mainThread

    override fun post(runnable: Runnable) {
        mainThreadHandler.post(runnable)
    }
}
