/*
 * Logging contract: errors, with or without a throwable, and debug messages.
 */
package com.ralvalor.sdk.android.multisource.mwm_renvoza.embedded.logging

interface Logger2 {
    fun error(tag: String, message: String)
    fun error(tag: String, message: String, throwable: Throwable)
    fun debug(tag: String, message: String)
}
