/*
 * Reports an offline download's byte progress, success, failure with a DownloadToken, or
 * cancellation.
 */
package app.source.offline;

public interface OfflineListener {

    void onProgress(long downloadedBytes, long totalBytes);

    void onSuccess();

    void onFailed(DownloadToken token);

    void onCanceled();

}
