package com.renvoza.core.listeners;

/**
 * Callback for back presses; the returned boolean says whether the press was consumed.
 */
public interface BackHandledListener {
    /**
     * Handle back press
     *
     * @return true if back is really handled
     */
    boolean onBackHandled();
}
