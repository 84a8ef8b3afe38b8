package com.renvoza.core.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.webkit.MimeTypeMap;

/**
 * Adds one file to the media store: connects to the media scanner, scans the file, then
 * disconnects.
 */
public class MediaScanHelper implements MediaScannerConnection.MediaScannerConnectionClient {

    private final MediaScannerConnection connection;
    private final String path;
    private final String mimeType;

    /**
     * @param extension the file's extension with its dot, e.g. ".mp3"; it gives the mime type.
     */
    public MediaScanHelper(Context context, String path, String extension) {
        this.path = path;
        this.mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.substring(1));
        this.connection = new MediaScannerConnection(context, this);
    }

    public void connect() {
        connection.connect();
    }

    @Override
    public void onMediaScannerConnected() {
        connection.scanFile(path, mimeType);
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        connection.disconnect();
    }
}
