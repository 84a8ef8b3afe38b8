/*
 * Copies an image from a local file, a content provider or an http(s) address into a timestamped
 * file under a folder of the app's files directory. copyImage parses the source string and builds
 * a CopyFileTask through its builder, which picks the destination file, validates the source and
 * decides how to open it. It then runs the task as an AsyncTask. The task streams the bytes in the
 * background and reports through CopyFileListener: onStart on the background thread, then
 * onCopySucceeded with the destination file URI or onCopyFailed on the main thread.
 */
package com.renvoza.core.cover.picker;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ImageCopier {

    private static final String LOG_TAG = "com.renvoza.core.y.z.d.b";

    /**
     * A null or empty source returns without any callback. A builder rejection is printed and also
     * gives no callback, so the caller's listener hears nothing in either case.
     */
    public static void copyImage(Context context, String uriFile, String dstFolder,
                                 final CopyFileListener copyFileListener) {

        if (uriFile == null || uriFile.isEmpty()) {
            return;
        }

        Uri uri = Uri.parse(uriFile);
        try {
            CopyFileTask copyFileTask = new CopyFileTask.CopyFileTaskBuilder()
                    .with(context)
                    .setSrcUri(uri)
                    .setDstFolder(dstFolder)
                    .setCopyFileListener(copyFileListener).build();

            copyFileTask.getDstUri();
            copyFileTask.execute();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null only when the folder is missing and cannot be made; the file itself is not
     * created here. Names have one-second resolution, so two calls in the same second return the
     * same path.
     */
    public static File createImageFile(String absolutePath, String dstFolder) {
        File folder = new File(absolutePath, dstFolder);
        if (!folder.exists()) {
            boolean created = folder.mkdirs();
            if (!created) {
                Log.d(LOG_TAG, "failed to create directory");
                return null;
            }
        }

        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "IMG_" + timeStamp + ".jpg";
        return new File(folder.getPath() + File.separator + imageFileName);
    }

    private static class CopyFileTask extends AsyncTask<Void, Void, Boolean> {

        private CopyFileListener listener;
        private Context context;
        private Uri srcUri;
        // 1: file system, 2: content provider, 3: http(s)
        private int sourceType;
        private URL url;

        private File dstFile;

        private CopyFileTask() {

        }

        /**
         * File URI of the destination, passed to onCopySucceeded.
         */
        private Uri getDstUri() {
            return Uri.fromFile(dstFile);
        }

        /**
         * Opens the source the way build chose. For the file case the path is checked again here,
         * at copy time. Any other sourceType returns null.
         */
        private InputStream openSourceStream() throws IOException {
            switch (sourceType) {
                case 1: // file system

                    File file = new File(srcUri.getPath());
                    if (file.exists() && file.isFile()) {
                        return new FileInputStream(file);
                    } else {
                        throw new FileNotFoundException(
                                "uriSrcFile is invalide : " + srcUri.toString());
                    }

                case 2: // content provider
                    ContentResolver contentResolver = context.getContentResolver();
                    return contentResolver.openInputStream(srcUri);

                case 3: // http(s)
                    return url.openStream();
            }
            return null;
        }

        /**
         * Copies in 1024-byte chunks until read returns 0 or -1. result turns true only after the
         * whole loop ends, so any IOException, including a missing file, leaves it false. Both
         * streams are closed in finally even after a failure, and FileOutputStream overwrites an
         * existing destination.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            listener.onStart();

            InputStream input = null;
            OutputStream output = null;

            boolean result = false;

            try {
                input = openSourceStream();
                output = new FileOutputStream(dstFile);

                byte[] buffer = new byte[1024];
                int length;
                while ((length = input.read(buffer)) > 0) {
                    output.write(buffer, 0, length);
                }
                result = true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (output != null) {
                    try {
                        output.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result != null && result) {
                listener.onCopySucceeded(getDstUri());
            } else {
                listener.onCopyFailed();
            }
        }

        public static class CopyFileTaskBuilder {

            private Context context;
            private CopyFileTask task;
            private Uri srcUri;
            private String dstFolder;

            public CopyFileTaskBuilder() {
                task = new CopyFileTask();
            }

            /**
             * The destination file is chosen before the scheme check because the file case
             * compares the source against the destination's parent folder. Each rejection throws
             * IllegalArgumentException, which copyImage catches.
             */
            public CopyFileTask build() {
                if (srcUri == null || srcUri.toString().isEmpty()) {
                    throw new IllegalArgumentException("use setSrcUri(Uri)");
                }

                if (dstFolder == null || dstFolder.isEmpty()) {
                    throw new IllegalArgumentException("use setDstFolder(String)");
                }

                if (task.listener == null) {
                    throw new IllegalArgumentException("use setCopyFileListener(CopyFileListener)");
                }

                task.dstFile = createImageFile(context.getFilesDir().getAbsolutePath(), dstFolder);
                if (task.dstFile == null) {
                    throw new IllegalArgumentException("failed to create folder");
                }

                // The http(s) case keeps only the parsed URL; the content and file cases keep the
                // URI.
                if (srcUri.getScheme().equals("http") || srcUri.getScheme().equals("https")) {
                    task.sourceType = 3;

                    try {
                        task.url = new URL(srcUri.toString());
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                        throw new IllegalArgumentException("malfomed url : " + srcUri.toString());
                    }
                } else if (srcUri.getScheme().equals("content")) {
                    task.sourceType = 2;
                    if (context == null) {
                        throw new IllegalArgumentException("use with(Context)");
                    }
                    task.context = context.getApplicationContext();
                    task.srcUri = srcUri;
                } else if (srcUri.getScheme().equals("file")) {
                    task.sourceType = 1;
                    String path = srcUri.getPath();
                    // A file source is refused when it lies in the app's data directory but
                    // outside the cover folder, so the only private files that can be copied are
                    // those already in that folder.
                    if (path == null || isPrivateFile(new File(path), task.dstFile.getParentFile())) {
                        throw new IllegalArgumentException("uriSrcFile is invalide : " + srcUri.toString());
                    }
                    task.srcUri = srcUri;
                }

                return task;
            }

            /**
             * Returns true when canonical paths cannot be resolved, so the source is then refused.
             */
            private boolean isPrivateFile(File file, File coverFolder) {
                try {
                    File dataDir = new File(context.getApplicationInfo().dataDir);
                    return isInside(file, dataDir) && !isInside(file, coverFolder);
                } catch (IOException e) {
                    e.printStackTrace();
                    return true;
                }
            }

            /**
             * Appending the separator stops a sibling with a longer name from matching. For dir
             * /a/pkg the prefix is /a/pkg/, so /a/pkg2/x does not match while /a/pkg/x does.
             * Canonical paths resolve .. and symbolic links before the comparison.
             */
            private static boolean isInside(File file, File dir) throws IOException {
                String dirPath = dir.getCanonicalPath() + File.separator;
                return file.getCanonicalPath().startsWith(dirPath);
            }

            public CopyFileTaskBuilder with(Context context) {
                this.context = context;
                return this;
            }

            public CopyFileTaskBuilder setSrcUri(Uri srcUri) {
                this.srcUri = srcUri;
                return this;
            }

            public CopyFileTaskBuilder setDstFolder(String dstFolder) {
                this.dstFolder = dstFolder;
                return this;
            }

            public CopyFileTaskBuilder setCopyFileListener(CopyFileListener listener) {
                task.listener = listener;
                return this;
            }
        }
    }

    /**
     * Callbacks for one copy: onStart on the background thread, then one of the other two on the
     * main thread.
     */
    public interface CopyFileListener {

        void onStart();

        void onCopySucceeded(Uri dstUri);

        void onCopyFailed();

    }
}
