package com.belberio.android.sdk.multisource.deezer.rest.downloader;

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
 * Callback used to download the body of a response into a temporary file.
 */
public class FileDownloadCallback implements Callback<Response>
{
    /**
     * Caching info.
     */
    private String cacheKey;
    private DownloadedFileLruCache cache;

    /**
     * Callback which notified changes in downloading task.
     */
    private FileDownloadListener listener;

    /**
     * Handler used to post listener events.
     */
    private Handler handler;

    /**
     * Constructor.
     * @param cacheKey media's key into the cache.
     * @param listener listener used to notify changes.
     * @param cache cache where downloaded file are saved.
     */
    public FileDownloadCallback(String cacheKey, FileDownloadListener listener, DownloadedFileLruCache cache)
    {
        this.cacheKey = cacheKey;
        this.listener = listener;
        this.cache = cache;
        // The handler binds to the constructing thread's Looper. This object must be built on a
        // Looper thread, normally the main thread, and listener events arrive there.
        handler = new Handler();
    }

    /**
     * Called by the Retrofit service when the response has been retrieved with success.
     * Retrieve total size and body stream to launch the
     * {@link DownloadTask downloading}.
     * @param result response whose body is downloaded.
     * @param response responses from the Retrofit service.
     */
    @Override
    public void success(Response result, Response response)
    {
        try
        {
            // The length is read up front so every progress update can report it alongside bytes
            // done.
            long totalLength = result.getBody().length();
            InputStream body = result.getBody().in();
            // The stream is drained on the task's background thread; this callback returns
            // immediately.
            new DownloadTask(totalLength).execute(body);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            if (listener != null)
            {
                // Every error path in this class reports code 2; only the DownloadError value
                // differs.
                listener.onDownloadError(2, DownloadError.UNKNOWN);
            }
        }
    }

    /**
     * Called when a problem with downloading occurs.
     * @param error error raises by Retrofit.
     */
    @Override
    public void failure(RetrofitError error)
    {
        if (listener != null)
        {
            listener.onDownloadError(2, DownloadError.UNKNOWN);
        }
    }

    private static void closeQuietly(Closeable closeable)
    {
        if (closeable != null)
        {
            try
            {
                closeable.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Task used to download the file and preview update of the downloading to the UI.
     */
    private class DownloadTask extends AsyncTask<InputStream, Long, File>
    {
        private long totalLength;

        public DownloadTask(long totalLength)
        {
            this.totalLength = totalLength;
        }

        @Override
        protected File doInBackground(InputStream... params)
        {
            InputStream inputStream = params[0];

            File file = null;
            OutputStream output = null;
            try
            {
                // The cache key becomes part of the temporary file name.
                file = File.createTempFile("tmp" + cacheKey, ".mp3");
                file.deleteOnExit();
                // onDownloadComplete is posted before any bytes are written. The listener gets the
                // file while it is still empty and being filled; onDownloadSaved marks the real
                // end.
                handler.post(new DownloadedFileNotifier(file));

                byte[] buffer = new byte[4096];
                int bytesRead;
                long progress = 0;
                int nbBuffers = 0;
                output = new FileOutputStream(file);
                while ((bytesRead = inputStream.read(buffer)) != -1)
                {
                    if (bytesRead > 0)
                    {
                        output.write(buffer, 0, bytesRead);
                        progress += bytesRead;
                        // The counter starts at 0, so progress is published after reads 1, 11, 21
                        // and so on. With 4096-byte buffers that is about every 40 KB. The final
                        // byte count is not necessarily published.
                        if (nbBuffers == 0)
                        {
                            publishProgress(progress);
                        }
                    }
                    // progress is published once every 10 reads
                    nbBuffers = (nbBuffers + 1) % 10;
                }
                output.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
                file = null;
            }
            finally
            {
                closeQuietly(output);
                closeQuietly(inputStream);
            }
            // Null when any I/O step fails.
            return file;
        }

        @Override
        protected void onPostExecute(File file)
        {
            if (file != null)
            {
                // Adding to the cache may evict, and so delete, an older downloaded file.
                cache.put(cacheKey, file);
            }
            if (listener != null)
            {
                if (file == null)
                {
                    listener.onDownloadError(2, DownloadError.FILE_NOT_SAVED);
                }
                else
                {
                    listener.onDownloadSaved(file);
                }
            }
        }

        @Override
        protected void onProgressUpdate(Long... values)
        {
            if (listener != null)
            {
                // values[0] is the number of bytes written so far.
                listener.onProgress(totalLength, values[0]);
            }
        }

        @Override
        protected void onCancelled()
        {
            // Runs instead of onPostExecute when the task is cancelled, so the file is neither
            // cached nor reported saved.
            if (listener != null)
            {
                listener.onDownloadError(2, DownloadError.CANCELED);
            }
        }
    }

    /**
     * Carries the file to the handler's thread for onDownloadComplete.
     */
    private class DownloadedFileNotifier implements Runnable
    {
        private File file;

        public DownloadedFileNotifier(File file)
        {
            this.file = file;
        }

        @Override
        public void run()
        {
            if (listener != null)
            {
                listener.onDownloadComplete(file);
            }
        }
    }

}
