/*
 * Receives a streamed Retrofit response and writes its body to a temporary file in a background
 * AsyncTask, reporting to a FileDownloadListener along the way. On success the listener gets
 * onDownloadComplete as soon as the empty temp file exists, then onProgress on the first read and
 * on every tenth read after it, then onDownloadSaved once the stream is fully written and the file
 * is in the cache. Failures at any stage arrive as onDownloadError with a DownloadError kind.
 * Every listener call checks for a null listener first.
 */
package com.belberio.android.sdk.multisource.renridex.rest;

import android.os.AsyncTask;
import android.os.Handler;

import app.source.download.DownloadError;
import app.source.download.FileDownloadListener;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * File download callback for retrofit
 */
public class FileDownloadCallback implements Callback<Response> {

    private String key;
    private FileDownloadListener listener;
    private DownloadedFileLruCache cache;
    private Handler handler;

    /**
     * {@link FileDownloadCallback Constructor}
     *
     * @param key      The id of the file to download
     * @param listener The listener for download progression
     * @param cache    The cache containing downloaded files
     */
    public FileDownloadCallback(String key, FileDownloadListener listener, DownloadedFileLruCache cache) {
        this.key = key;
        this.listener = listener;
        this.cache = cache;
        // new Handler() binds to the constructing thread's Looper and throws if that thread has
        // none, so this callback must be built on a Looper thread. onDownloadComplete later runs
        // on that same thread.
        this.handler = new Handler();
    }

    @Override
    public void success(Response response, Response rawResponse) {
        try {
            // The length is read before the stream and passed through unchanged to onProgress as
            // the total.
            long length = response.getBody().length();
            InputStream in = response.getBody().in();

            // start the download asynchronously
            new DownloadTask(length).execute(in);

        } catch (Exception e) {
            // Any exception while opening the body or starting the task is reported as UNKNOWN.
            e.printStackTrace();
            if (listener != null) {
                listener.onDownloadError(1, DownloadError.UNKNOWN);
            }
        }
    }

    @Override
    public void failure(RetrofitError retrofitError) {
        // Network and HTTP failures are also reported as UNKNOWN.
        if (listener != null) {
            listener.onDownloadError(1, DownloadError.UNKNOWN);
        }
    }

    /*
     * Writes the response stream into a temporary file
     */
    private class DownloadTask extends AsyncTask<InputStream, Long, File> {

        private long totalLength;

        public DownloadTask(long totalLength) {
            this.totalLength = totalLength;
        }

        @Override
        protected File doInBackground(InputStream... args) {
            InputStream in = args[0];
            File tempFile = null;
            OutputStream bufferedOutputStream = null;
            try {
                // The temp file goes in the default temp directory, named "tmp" plus the key with
                // a ".mp3" suffix. The "tmp" part keeps the prefix at the three characters
                // createTempFile requires, even for an empty key.
                tempFile = File.createTempFile("tmp" + key, ".mp3");
                tempFile.deleteOnExit();
                // Posted before any byte is written, so onDownloadComplete receives a file that
                // may still be filling. The finished file is announced only by onDownloadSaved.
                handler.post(new FileReadyRunnable(tempFile));

                byte[] buffer = new byte[4096];
                int bytesRead = 0;
                long totalRead = 0;
                int count = 0;

                bufferedOutputStream = new FileOutputStream(tempFile);

                while ((bytesRead = in.read(buffer)) != -1) {
                    if (bytesRead > 0) {
                        bufferedOutputStream.write(buffer, 0, bytesRead);
                        totalRead += bytesRead;
                        // count cycles from 0 to 9 over every read, including zero-byte reads, and
                        // progress is published when it is 0. With full 4096-byte reads the totals
                        // sent are 4096 after read 1, 45056 after read 11 and 86016 after read 21.
                        // Bytes after the last published read never reach onProgress.
                        if (count == 0) {
                            publishProgress(totalRead);
                        }
                    }

                    count++;
                    count = count % 10;
                }
                // Closed here so buffered data is on disk before the file is returned. The second
                // close in finally then has no effect.
                bufferedOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
                // The partly written file stays on disk, but no reference is returned, so it is
                // neither cached nor reported as saved.
                tempFile = null;
            } finally {
                closeQuietly(bufferedOutputStream);
                closeQuietly(in);
            }
            // On IOException, no file is returned, and the download is reported as not saved.
            return tempFile;
        }

        @Override
        protected void onPostExecute(File tempFile) {
            // cache the result
            if (tempFile != null) {
                // The file is cached before the listener hears about it. This put may evict older
                // entries, which deletes their files.
                cache.put(key, tempFile);
            }

            if (listener != null) {
                if (tempFile == null) {
                    listener.onDownloadError(1, DownloadError.FILE_NOT_SAVED);
                } else {
                    listener.onDownloadSaved(tempFile);
                }
            }
        }

        @Override
        protected void onProgressUpdate(Long... progress) {
            if (listener != null) {
                // totalLength is whatever the response body reported as its length.
                listener.onProgress(totalLength, progress[0]);
            }
        }

        @Override
        protected void onCancelled() {
            // AsyncTask calls this instead of onPostExecute when the task is cancelled, so a
            // cancelled download is never cached.
            if (listener != null) {
                listener.onDownloadError(1, DownloadError.CANCELED);
            }
        }
    }

    /**
     * Only prints an IOException, so a failed close cannot change the file that doInBackground
     * returns.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private class FileReadyRunnable implements Runnable {

        private File file;

        public FileReadyRunnable(File file) {
            this.file = file;
        }

        @Override
        public void run() {
            if (listener != null) {
                listener.onDownloadComplete(file);
            }
        }
    }
}
