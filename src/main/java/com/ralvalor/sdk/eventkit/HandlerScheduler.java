/*
 * Runs tasks through an Android Handler and tells whether the caller is on a given thread.
 */
package com.ralvalor.sdk.eventkit;

import android.os.Handler;

import androidx.annotation.NonNull;

import sdk.core.common.base.Preconditions;

class HandlerScheduler implements Scheduler {

    @NonNull
    private final Thread thread;
    @NonNull
    private final Handler handler;

    HandlerScheduler(@NonNull Thread thread, @NonNull Handler handler) {
        Preconditions.checkNotNull(thread);
        Preconditions.checkNotNull(handler);

        this.thread = thread;
        this.handler = handler;
    }

    @Override
    public void postDelayed(@NonNull Runnable task, long time) {
        handler.postDelayed(task, time);
    }

    @Override
    public boolean isCurrentThread() {
        // Compares with the thread passed in by identity; it matches where posted tasks run only
        // if that thread is the handler's looper thread.
        return Thread.currentThread() == thread;
    }

    @Override
    public void cancel(@NonNull Runnable scheduledTask) {
        // Removes every pending post of this exact Runnable instance.
        handler.removeCallbacks(scheduledTask);
    }

    @Override
    public void post(@NonNull Runnable task) {
        handler.post(task);
    }
}
