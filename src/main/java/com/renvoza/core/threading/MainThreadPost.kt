package com.renvoza.core.threading

/**
 * Helper that provide a way to post-to and ensure a call is done on the main thread.
 */
interface MainThreadPost
