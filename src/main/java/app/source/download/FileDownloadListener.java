/*
 * Callbacks for one file download: byte progress, completion, saving, or an error with a
 * DownloadError reason.
 */
package app.source.download;

import java.io.File;

public interface FileDownloadListener {
    void onDownloadComplete(final File file);

    void onProgress(long downloadedBytes, long totalBytes);

    void onDownloadError(int statusCode, DownloadError reason);

    void onDownloadSaved(File file);
}
