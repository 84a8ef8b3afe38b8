package app.source.offline;

/**
 * Marker type passed to {@link OfflineListener#onFailed(DownloadToken)}.
 */
public interface DownloadToken {
}
