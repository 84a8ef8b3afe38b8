/*
 * Sends a file to the mix server under a chosen name, copying it in 8192-byte chunks and passing
 * the running byte count and the file length to an optional listener after each chunk. The name
 * also sets the part's MIME type.
 */
package app.sdk.media.library.core.renridex.http;

import app.source.offline.OfflineListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;

import retrofit.mime.TypedFile;

/**
 * A file sent to the mix server under the given name, telling the listener how many bytes were
 * sent as it goes.
 */
public class UploadBody extends TypedFile {

    private static final int BUFFER_SIZE = 8192;

    private final String name;
    private final OfflineListener listener;

    public UploadBody(String name, File file, OfflineListener listener) {
        super(mimeTypeOf(name), file);
        this.name = name;
        this.listener = listener;
    }

    @Override
    public String fileName() {
        return name;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        long total = length();
        long sent = 0;
        byte[] buffer = new byte[BUFFER_SIZE];
        InputStream in = new FileInputStream(file());
        try {
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                sent += read;
                if (listener != null) {
                    // A 20000-byte file reports 8192, 16384, then 20000, each against a total of
                    // 20000.
                    listener.onProgress(sent, total);
                }
            }
        } finally {
            // Closed in finally, so the file is released even when writing to the server fails.
            in.close();
        }
    }

    private static String mimeTypeOf(String name) {
        // Guessed from the name's extension; an unknown extension falls back to a generic binary
        // type.
        String mimeType = URLConnection.guessContentTypeFromName(name);
        return mimeType == null ? "application/octet-stream" : mimeType;
    }
}
