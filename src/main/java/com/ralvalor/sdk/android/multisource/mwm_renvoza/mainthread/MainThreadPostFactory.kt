/*
 * Builds a MainThreadPost bound to Android's main looper, pairing its thread with a Handler that
 * posts to it.
 */
package com.ralvalor.sdk.android.multisource.mwm_renvoza.mainthread

import android.os.Handler
import android.os.Looper

class MainThreadPostFactory {
    fun create(): MainThreadPost {
        val looper = Looper.getMainLooper()
        val thread = looper.thread
        val handler = Handler(looper)

        return HandlerMainThreadPost(thread, handler)
    }
}
