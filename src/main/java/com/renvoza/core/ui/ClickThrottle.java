package com.renvoza.core.ui;

import android.view.View;

/**
 * Toggles a view's activated state at a fixed interval, optionally a limited number of times.
 */
public class ClickThrottle {
    /**
     * The interval is in milliseconds; remaining -1 means unlimited toggles.
     */
    protected long interval = 1000;
    protected int remaining = -1;
    protected long lastClickTime = 0;
    protected boolean running = false;
    protected boolean selectedState = false;

    /**
     * Create a new instance with interval and count values. This constructor does not start the
     * interval.
     *
     * @param click_interval     the interval in milliseconds
     * @param desired_click_count the number of toggles desired. Set this to -1 for infinite.
     */
    public ClickThrottle(final long click_interval, final int desired_click_count) {
        // The clock starts here, but nothing toggles until start is called.
        lastClickTime = System.currentTimeMillis();
        this.interval = click_interval;
        this.remaining = desired_click_count;
        this.selectedState = false;
    }

    /**
     * If running and the interval has elapsed since the last toggle, applies the selected state
     * and toggles the view's activated state.
     */
    public void handleClick(final View view) {
        if (running) {
            final long now = System.currentTimeMillis();
            // The comparison is strictly greater, so a call exactly one interval after the last
            // toggle is ignored; calls in between do not reset the clock.
            if (now - lastClickTime > interval) {
                view.setSelected(selectedState);
                lastClickTime = now;
                view.setActivated(!view.isActivated());

                // Any count other than -1 stops after at most that many toggles, and 0 or other
                // negatives stop after one. A count of 3 toggles three times, then leaves the view
                // deactivated.
                if (remaining != -1) {
                    remaining--;
                    if (remaining <= 0) {
                        // the count has been reached - stop toggling
                        running = false;
                        view.setActivated(false);
                    }
                }
            }
        }
    }

    /**
     * Start the interval
     */
    public void start() {
        // Resetting the clock makes the first toggle wait a full interval after starting.
        lastClickTime = System.currentTimeMillis();
        running = true;
    }

    /**
     * Start the interval after changing the count. See @link{ClickThrottle} for more information
     * on the count
     *
     * @param count the new count
     */
    public void startWithCount(final int count) {
        this.remaining = count;
        start();
    }

    /**
     * Start the interval after changing the count. See @link{ClickThrottle} for more information
     * on the count. The selectState is applied as the view's selected state on each toggle.
     *
     * @param count the new count
     * @param selectState the selected state to apply. true or false
     */
    public void startWithState(final int count, final boolean selectState) {
        this.selectedState = selectState;
        startWithCount(count);
    }

    /**
     * Stops the running and set the view's activated state to false
     *
     * @param view The view to update
     */
    public void stop(final View view) {
        running = false;
        view.setActivated(false);
    }
}
