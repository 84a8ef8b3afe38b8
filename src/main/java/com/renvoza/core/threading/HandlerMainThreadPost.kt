package com.renvoza.core.threading

import android.os.Handler

/**
 * Implementation of [MainThreadPost] based on an Handler.
 */
class HandlerMainThreadPost(
        private val mainThread: Thread,
        private val mainThreadHandler: Handler
) : MainThreadPost
