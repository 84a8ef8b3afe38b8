/*
 * Creates Logcat loggers switched on or off by enabled.
 */
package com.ralvalor.sdk.android.multisource.mwm_renvoza.embedded.logging

class LoggerFactory constructor(private val enabled: Boolean) {

    fun createLogger(): Logger2 {
        return LogcatLogger(enabled)
    }
}
