/*
 * Runs one delayed timeout task per placement on a Handler. Pending tasks are kept in a map keyed
 * by placement, and every registered listener is notified when a task runs.
 */
package com.ralvalor.sdk.adskit.internal.rewardedvideo;

import android.os.Handler;

import com.ralvalor.sdk.adskit.internal.precondition.Precondition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class RewardedVideoTimerImpl implements RewardedVideoTimer {

    private final Map<String, TimeoutTask> timers;
    private final Handler handler;
    private final List<TimeoutListener> listeners;

    /**
     * One second per available item. For example, 3 items give 3000 ms, and 0 items give a delay
     * of 0, so the task runs on the looper's next pass.
     */
    private int timeoutMillis;

    /**
     * Create a RewardedVideoTimer
     * @param availableItemsCount of the available items
     */
    RewardedVideoTimerImpl(int availableItemsCount) {
        // The no-argument Handler uses the Looper of the thread that constructs it, so the tasks
        // run on that thread.
        this.handler = new Handler();
        this.timers = new HashMap<>();
        this.listeners = new ArrayList<>();

        timeoutMillis = availableItemsCount * 1000;
    }

    private void notifyTimeout(String metaPlacement) {
        for (TimeoutListener listener : listeners) {
            listener.onTimeout(metaPlacement);
        }
    }

    @Override
    public void addTimeoutListener(TimeoutListener listener) {
        Precondition.checkNotNull(listener);
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void startTimer(String placement) {
        // Starting a timer again for the same placement without a cancel in between throws
        // IllegalStateException.
        if (timers.containsKey(placement)) {
            throw new IllegalStateException("A timer has already been started for this placement: " + placement);
        }

        TimeoutTask timeoutTask = new TimeoutTask(placement);
        handler.postDelayed(timeoutTask, timeoutMillis);
        timers.put(placement, timeoutTask);
    }

    @Override
    public void cancelTimer(String placement) {
        TimeoutTask timeoutTask = timers.get(placement);
        if (timeoutTask == null) {
            return;
        }
        handler.removeCallbacks(timeoutTask);
        timers.remove(placement);
    }

    private class TimeoutTask implements Runnable {

        private String placement;

        private TimeoutTask(String placement) {
            Precondition.checkNotNull(placement);
            this.placement = placement;
        }

        @Override
        public void run() {
            // The map entry is not removed here; it stays until cancelTimer is called for the
            // placement.
            notifyTimeout(placement);
        }
    }
}
