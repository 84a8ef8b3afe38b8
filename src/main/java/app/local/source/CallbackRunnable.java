/*
 * Posted by RefreshTask to the source's main-looper handler once a scan ends, so the callback gets
 * onSyncComplete with the task's force flag on the main thread.
 */
package app.local.source;

class CallbackRunnable implements Runnable {
    RefreshTask task;

    CallbackRunnable(RefreshTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.callback.onSyncComplete(task.force);
    }
}
