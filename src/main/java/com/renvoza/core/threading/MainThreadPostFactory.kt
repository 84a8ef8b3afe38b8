/*
 * Builds a HandlerMainThreadPost from the main Looper's thread and a Handler bound to that same
 * Looper.
 */
package com.renvoza.core.threading

import android.os.Handler
import android.os.Looper

/**
 * Create a [MainThreadPost] instance.
 */
internal class MainThreadPostFactory {

    fun create(): MainThreadPost {
        val (mainThread, mainThreadHandler) = with(Looper.getMainLooper()) {
            thread to Handler(this)
        }

        return HandlerMainThreadPost(mainThread, mainThreadHandler)
    }
}
