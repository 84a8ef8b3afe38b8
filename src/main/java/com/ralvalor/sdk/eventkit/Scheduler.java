/*
 * Posting, delayed posting, cancelling, and a current-thread check for one task thread.
 */
package com.ralvalor.sdk.eventkit;

import androidx.annotation.NonNull;

interface Scheduler {

    void postDelayed(@NonNull Runnable task, long time);

    boolean isCurrentThread();

    void cancel(@NonNull Runnable scheduledTask);

    void post(@NonNull Runnable task);
}
