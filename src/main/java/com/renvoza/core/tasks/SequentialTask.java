package com.renvoza.core.tasks;

/**
 * Options are tried in a fixed order and the first success ends the run. Each call that ends the
 * task calls onFinished once.
 */
public abstract class SequentialTask {
    protected boolean finished;
    private boolean cancelled;
    private boolean fallbackTried = false;

    /**
     * Sets finished so later execute calls return false at once, and calls onFinished as a normal
     * end does.
     */
    public void cancel() {
        cancelled = true;
        finished = true;
        onFinished();
    }

    /**
     * Try the options in turn until one of them succeeds.
     */
    public boolean execute() {
        // A finished or cancelled task never runs again.
        if (finished) {
            return false;
        }
        if (tryFirstOption()) {
            finished = true;
            onFinished();
            return true;
        }
        if (trySecondOption()) {
            finished = true;
            onFinished();
            return true;
        }
        if (tryThirdOption()) {
            finished = true;
            onFinished();
            return true;
        }
        if (tryFourthOption()) {
            finished = true;
            onFinished();
            return true;
        }
        // The fallback runs at most once per instance. On success onFinished is called but
        // finished stays false, so the next execute starts again from the first option, skips the
        // fallback and can still reach the last option.
        if (!fallbackTried) {
            fallbackTried = true;
            if (tryFallbackOption()) {
                onFinished();
                return true;
            }
        }
        if (tryLastOption()) {
            finished = true;
            onFinished();
            return true;
        }
        // Every option failed: the task is still marked finished and onFinished is still called.
        finished = true;
        onFinished();
        return false;
    }


    /**
     * Try the first option.
     *
     * @return true if this option was able to be used successfully.
     */
    protected abstract boolean tryFirstOption();

    /**
     * Try the second option. To skip this option when it makes no sense all time, just make this method immediately return false.
     *
     * @return true if this option was able to be used successfully.
     */
    protected abstract boolean trySecondOption();

    /**
     * Try the third option. To skip this option when it makes no sense that time, just make this method immediately return false.
     *
     * @return true if this option was able to be used successfully.
     */
    protected abstract boolean tryThirdOption();

    /**
     * Try the fourth option . To skip this option when it makes no sense that time, just make this method immediately return false.
     *
     * @return true if this option was able to be used successfully.
     */
    protected abstract boolean tryFourthOption();

    /**
     * Try the fallback. It is only tried once; when it succeeds the task is not marked as finished.
     *
     * @return true if this option was able to be used successfully or redirect to another alternative.
     */
    protected abstract boolean tryFallbackOption();

    /**
     * Try the last option.
     *
     * @return true if this option was able to be used successfully.
     */
    protected abstract boolean tryLastOption();

    /**
     * A handy callback when either the sequential task has executed successfully or has failed.
     */
    protected abstract void onFinished();
}
