package app.local.source;

/**
 * Told on the main thread when a scan of the {@link LocalMediaSource} is over.
 */
public interface SyncCallback {

    /**
     * @param force true when the scan was asked for by {@link LocalMediaSource#sync(SyncCallback)}.
     */
    void onSyncComplete(boolean force);
}
