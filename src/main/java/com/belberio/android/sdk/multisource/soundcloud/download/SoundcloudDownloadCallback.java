/*
 * Receives an OkHttp response for one file key and hands its body stream to an AsyncTask, which
 * copies it into a temp file in the cache directory and encrypts it when CryptoKeyManager holds a
 * key. The optional listener hears of results in two ways: callback errors and the file-ready
 * notice go through the Handler, while progress, the saved file and task errors come through
 * AsyncTask's main-thread callbacks. A saved file goes into the shared DownloadedFileLruCache
 * under its key before the listener is told. onDownloadComplete fires as soon as the empty file
 * exists, before its bytes are written.
 */
package com.belberio.android.sdk.multisource.soundcloud.download;

import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.Nullable;

import app.source.download.DownloadError;
import app.source.download.FileDownloadListener;

import com.renvoza.core.util.Preconditions;
import com.belberio.android.sdk.multisource.soundcloud.crypto.CryptoKeyManager;
import com.belberio.android.sdk.multisource.soundcloud.crypto.cipher.CipherDirection;
import com.belberio.android.sdk.multisource.soundcloud.crypto.cipher.CipherMode;
import com.belberio.android.sdk.multisource.soundcloud.crypto.cipher.CipherStreamWrapper;
import com.belberio.android.sdk.multisource.soundcloud.crypto.cipher.PaddingMode;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

public class SoundcloudDownloadCallback implements Callback {

    private final String fileKey;

    private final File cacheDir;

    @Nullable
    private final FileDownloadListener listener;

    private final Handler handler;

    private final DownloadedFileLruCache fileCache;
    private final CryptoKeyManager cryptoManager;

    public SoundcloudDownloadCallback(final String fileKey,
                                      final File cacheDir,
                                      @Nullable final FileDownloadListener listener,
                                      final DownloadedFileLruCache fileCache,
                                      final CryptoKeyManager cryptoManager) {
        Preconditions.checkNotNull(fileKey);
        Preconditions.checkNotNull(cacheDir);
        Preconditions.checkNotNull(fileCache);
        Preconditions.checkNotNull(cryptoManager);

        this.fileKey = fileKey;
        this.cacheDir = cacheDir;
        this.listener = listener;
        this.fileCache = fileCache;
        this.cryptoManager = cryptoManager;
        // new Handler() binds to the constructing thread's Looper, so this callback must be
        // created on a thread that has one; posted errors and file-ready notices run there.
        this.handler = new Handler();
    }

    @Override
    public void onFailure(Request request, IOException failure) {
        // OkHttp calls this when no response arrived; the listener gets UNKNOWN.
        Log.e("DownloadCallback", "SoundcloudDownload Failed to parse the response!" + failure.getLocalizedMessage());

        postError();
    }

    /**
     * OkHttp calls back on its own thread: the error goes to the listener on the main thread, as
     * the download's other results do.
     */
    private void postError() {
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onDownloadError(3, DownloadError.UNKNOWN);
                }
            });
        }
    }

    @Override
    public void onResponse(Response response) {
        // A non-2xx status counts as an error: the body is closed so its connection is released,
        // and nothing is written to disk.
        if (!response.isSuccessful()) {
            Log.e("DownloadCallback", "SoundcloudDownload Failed request, http status code : " + response.code());
            try {
                response.body().close();
            } catch (IOException e) {
                // ignore exception
            }

            postError();
            return;
        }
        try {
            ResponseBody body = response.body();
            // OkHttp gives -1 when the length is unknown; the value reaches onProgress unchanged
            // as the total.
            long contentLength = body.contentLength();
            InputStream input = body.byteStream();

            // The body is read in the task's background thread, not on this OkHttp callback
            // thread.
            new DownloadTask(fileKey, contentLength, cacheDir, handler, listener, fileCache, cryptoManager)
                    .execute(input);
        } catch (IOException e) {
            // Reached when contentLength or byteStream throws.
            Log.e("DownloadCallback", "SoundcloudDownload Failed to parse the response!", e);

            postError();
        }
    }

    /**
     * Static, so it keeps no reference to the outer callback; every value it uses arrives through
     * the constructor. The result is the written file, or null for any failure.
     */
    private static class DownloadTask extends AsyncTask<InputStream, Long, File> {

        private final String fileKey;
        private final long contentLength;
        private final File cacheDir;
        private final Handler handler;

        @Nullable
        private final FileDownloadListener listener;

        private final DownloadedFileLruCache fileCache;
        private final CryptoKeyManager cryptoManager;

        DownloadTask(String fileKey,
                     long contentLength,
                     File cacheDir,
                     Handler handler,
                     @Nullable FileDownloadListener listener,
                     DownloadedFileLruCache fileCache,
                     CryptoKeyManager cryptoManager) {
            Preconditions.checkNotNull(fileKey);
            Preconditions.checkNotNull(cacheDir);
            Preconditions.checkNotNull(handler);
            Preconditions.checkNotNull(fileCache);
            Preconditions.checkNotNull(cryptoManager);

            this.fileKey = fileKey;
            this.contentLength = contentLength;
            this.cacheDir = cacheDir;
            this.handler = handler;
            this.listener = listener;

            this.fileCache = fileCache;
            this.cryptoManager = cryptoManager;
        }

        @Override
        protected File doInBackground(InputStream... inputStreams) {
            // The key is read once, when the task starts; a later setKey does not change a
            // download already running.
            byte[] key = cryptoManager.getKey();
            final CipherStreamWrapper cipherWrapper;
            if (key != null) {
                try {
                    // A failure here returns null before any file is created, and onPostExecute
                    // reports that as FILE_NOT_SAVED.
                    cipherWrapper = cryptoManager.createCipher(CipherDirection.CRYPT, CipherMode.ECB, PaddingMode.NO, key);
                } catch (NoSuchPaddingException e) {
                    Log.e("DownloadCallback", "Prepare AES crypter failed", e);
                    return null;
                } catch (NoSuchAlgorithmException e) {
                    Log.e("DownloadCallback", "Prepare AES crypter failed", e);
                    return null;
                } catch (InvalidKeyException e) {
                    Log.e("DownloadCallback", "Prepare AES crypter failed", e);
                    return null;
                }
            } else {
                cipherWrapper = null;
            }

            InputStream input = inputStreams[0];
            FileOutputStream output = null;
            OutputStream cipherOutput = null;
            // Only a missing folder that mkdirs cannot create aborts the task; an existing
            // cacheDir is used as it is.
            if (!cacheDir.exists() && !cacheDir.mkdirs()) {
                Log.e("DownloadCallback", "The cache folder couldn't be created.");
                try {
                    input.close();
                } catch (IOException e) {
                    // ignore exception
                }
                return null;
            } else {
                try {
                    // createTempFile puts a random part between prefix and suffix, e.g.
                    // tmp-abc-1234567.mp3 for key abc, so repeated downloads of one key get
                    // distinct files.
                    File outFile = File.createTempFile("tmp-" + fileKey + "-", ".mp3", cacheDir);
                    outFile.deleteOnExit();

                    if (listener != null) {
                        // Posted before any byte is written: the listener gets the file while it
                        // is still empty and growing.
                        handler.post(new FileReadyNotifier(outFile, listener));
                    }

                    byte[] buffer = new byte[4096];
                    output = new FileOutputStream(outFile);
                    if (cipherWrapper == null) {
                        // Without a key, bytes go straight to the file, and cipherOutput and
                        // output are the same stream.
                        cipherOutput = output;
                    } else {
                        cipherOutput = cipherWrapper.wrap(output);
                    }
                    long total = 0L;
                    int segmentCount = 0;

                    int count;
                    while((count = input.read(buffer)) != -1) {
                        // A zero-byte read writes nothing but still advances segmentCount.
                        if (count > 0) {
                            cipherOutput.write(buffer, 0, count);
                            total += (long)count;
                            // With full 4096-byte reads, the first read publishes 4096, the
                            // eleventh 45056 and the twenty-first 86016.
                            if (segmentCount == 0) {
                                this.publishProgress(total);
                            }
                        }

                        // segmentCount va de 0 à 9 : la progression est publiée une lecture sur dix
                        segmentCount = (segmentCount+1) % 10;
                    }

                    // The finally block still runs and closes every stream before this file
                    // reaches onPostExecute.
                    return outFile;
                } catch (IOException e) {
                    Log.e("DownloadCallback", "Download of crypt failed", e);
                } finally {
                    try {
                        input.close();
                    } catch (IOException e) {
                        // ignore exception
                    }

                    try {
                        if (cipherOutput != null) {
                            // Closed first so that a CipherOutputStream finishes the cipher and
                            // flushes its last bytes into output before output itself is closed;
                            // closing the unwrapped file stream a second time has no further
                            // effect.
                            cipherOutput.close();
                        }
                    } catch (IOException e) {
                        // ignore exception
                    }

                    try {
                        if (output != null) {
                            output.close();
                        }
                    } catch (IOException e) {
                        // ignore exception
                    }
                }

                return null;
            }
        }

        @Override
        protected void onPostExecute(File file) {
            if (file == null) {
                if (listener != null) {
                    listener.onDownloadError(3, DownloadError.FILE_NOT_SAVED);
                }

                return;
            }


            // Putting the file may evict older entries and delete their files, and if fileKey
            // already had an entry, that older file is deleted as it is replaced. The cache
            // already holds the new file when onDownloadSaved runs.
            fileCache.put(fileKey, file);

            if (listener != null) {
                listener.onDownloadSaved(file);
            }
        }

        @Override
        protected void onProgressUpdate(Long... values) {
            if (listener != null) {
                // Gives the expected total first and the bytes written so far second, e.g. (-1,
                // 4096) when the length is unknown.
                listener.onProgress(contentLength, values[0]);
            }
        }

        /**
         * AsyncTask calls this on the main thread in place of onPostExecute once the task is
         * cancelled; the listener gets CANCELED.
         */
        @Override
        protected void onCancelled() {
            if (listener != null) {
                listener.onDownloadError(3, DownloadError.CANCELED);
            }
        }

        /**
         * Carries the new temp file to onDownloadComplete through the handler, so that call runs
         * on the handler's thread rather than on the background thread.
         */
        private static class FileReadyNotifier implements Runnable {

            private File file;
            private FileDownloadListener listener;

            FileReadyNotifier(File file, FileDownloadListener listener) {
                Preconditions.checkNotNull(file);
                Preconditions.checkNotNull(listener);

                this.file = file;
                this.listener = listener;
            }

            @Override
            public void run() {
                listener.onDownloadComplete(file);
            }
        }
    }
}
