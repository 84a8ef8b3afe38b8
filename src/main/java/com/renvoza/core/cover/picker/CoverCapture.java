/*
 * Takes a photo with the device camera and reports it as a cover. startCapture creates an empty
 * file in folderName under the app's files directory, shares it through FileProvider and asks the
 * camera app to write the picture there, keeping the URI in captureUri. When the caller forwards
 * the matching activity result with RESULT_OK, onActivityResult hands that stored URI to the
 * listener. startCapture must therefore run on the same instance before the result arrives.
 */
package com.renvoza.core.cover.picker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.renvoza.core.R;

import java.io.File;
import java.io.IOException;

public class CoverCapture {

    private int requestCode;
    private CoverListener listener;
    private Context context;
    private String folderName;

    /**
     * Content URI of the file the camera writes to. Each startCapture sets it, and it is null when
     * no file could be made.
     */
    private Uri captureUri;

    private CoverCapture() {

    }

    /**
     * Returns null when the folder cannot be created, when the timestamped file already exists, or
     * on an IOException. A second call within the same second yields the same name and so returns
     * null. The authority is the package name plus ".provider", which must match a FileProvider
     * declared with that authority.
     */
    @Nullable
    private Uri createOutputUri() {
        try {
            File output = ImageCopier.createImageFile(context.getFilesDir().getAbsolutePath(), folderName);
            if (output == null || output.exists()) {
                return null;
            }
            output.createNewFile();
            return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", output);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public boolean hasCamera() {
        return context.getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    /**
     * The result intent's data is ignored because the camera wrote to captureUri. A cancelled
     * capture still returns true but leaves the listener uncalled.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == this.requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                listener.onCoverSelected(captureUri);
            }
            return true;
        }

        return false;
    }

    public void startCapture(Activity activity) {

        Intent captureImage = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        captureUri = createOutputUri();
        if (captureUri == null) {
            Toast.makeText(activity, activity.getText(R.string.error_camera_unavailable), Toast.LENGTH_SHORT).show();
            return;
        }
        captureImage.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);

        // startActivityForResult throws when no app handles the capture intent; the same toast as
        // for a missing file is then shown.
        try {
            activity.startActivityForResult(captureImage, requestCode);
        } catch (Exception e) {
            Toast.makeText(activity, activity.getText(R.string.error_camera_unavailable), Toast.LENGTH_SHORT).show();
        }
    }

    public static class CoverCaptureBuilder {

        private CoverCapture instance;
        private Context context;

        public CoverCaptureBuilder() {
            instance = new CoverCapture();
        }

        public CoverCapture build() {

            if (context == null) {
                throw new IllegalArgumentException("use with(Context)");
            }

            // with already reduced the context to the application context, so it is stored as is.
            instance.context = context;

            if (instance.requestCode <= 0) {
                throw new IllegalArgumentException("use setRequestCode(int) with value [1;n]");
            }

            if (instance.folderName == null || instance.folderName.isEmpty()) {
                throw new IllegalArgumentException("use setFolderName(String)");
            }

            if (instance.listener == null) {
                throw new IllegalArgumentException("use setCoverListener(CoverListener)");
            }

            return instance;
        }

        public CoverCaptureBuilder setCoverListener(CoverListener listener) {
            this.instance.listener = listener;
            return this;
        }

        public CoverCaptureBuilder with(Context context) {
            this.context = context.getApplicationContext();
            return this;
        }

        public CoverCaptureBuilder setRequestCode(int requestCode) {
            this.instance.requestCode = requestCode;
            return this;
        }

        public CoverCaptureBuilder setFolderName(String folderName) {
            this.instance.folderName = folderName;
            return this;
        }
    }

}
