/*
 * Forwards error and debug messages to Android Logcat, or drops them all when constructed with
 * enabled false.
 */
package com.ralvalor.sdk.android.multisource.mwm_renvoza.embedded.logging

import android.util.Log

class LogcatLogger constructor(private val enabled: Boolean) : Logger2 {

    override fun error(tag: String, message: String) {
        if (!enabled) return
        Log.e(tag, message)
    }

    override fun error(tag: String, message: String, throwable: Throwable) {
        if (!enabled) return
        // The throwable's stack trace is logged along with the message.
        Log.e(tag, message, throwable)
    }

    override fun debug(tag: String, message: String) {
        if (!enabled) return
        Log.d(tag, message)
    }
}
