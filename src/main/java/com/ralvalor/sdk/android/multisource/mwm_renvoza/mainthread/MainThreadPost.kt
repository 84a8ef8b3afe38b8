/*
 * Tests for the main thread and queues work onto it.
 */
package com.ralvalor.sdk.android.multisource.mwm_renvoza.mainthread

interface MainThreadPost {
    fun post(runnable: Runnable)
    fun isCurrentThread(): Boolean
}
