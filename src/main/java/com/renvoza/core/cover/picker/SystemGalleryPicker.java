/*
 * Lets the user pick a cover from the system image gallery and delivers a private copy of it.
 * startPick sends an ACTION_PICK intent for external images under the configured request code. The
 * caller forwards activity results to onActivityResult, which on RESULT_OK copies the returned URI
 * into folderName under the app's files directory through ImageCopier. The listener gets the
 * copy's file URI only after the background copy succeeds.
 */
package com.renvoza.core.cover.picker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.renvoza.core.R;

public class SystemGalleryPicker {

    private static final String LOG_TAG = "com.renvoza.core.y.z.d.d";

    private int requestCode;
    private CoverListener listener;
    private Context context;
    private String folderName;

    /**
     * Private so that instances come only from the builder.
     */
    private SystemGalleryPicker() {

    }

    static String getLogTag() {
        return LOG_TAG;
    }

    /**
     * Returns true for any result with the matching request code, including cancel and error, so
     * the caller can stop passing it on; returns false otherwise. A failed copy is only logged and
     * the listener is not called.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == this.requestCode) {
            if (resultCode == Activity.RESULT_OK) {

                ImageCopier.copyImage(context, data.getData().toString(), folderName,
                        new ImageCopier.CopyFileListener() {

                            @Override
                            public void onStart() {
                                Log.d(getLogTag(), "Start to copy image");
                            }

                            @Override
                            public void onCopySucceeded(Uri dstUri) {
                                Log.d(getLogTag(), "Image saved to: " + dstUri.toString());
                                listener.onCoverSelected(dstUri);
                            }

                            @Override
                            public void onCopyFailed() {
                                Log.d(getLogTag(), "Fail to copy image");
                            }
                        });
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Log.d(LOG_TAG, "User go back");
            } else {
                Log.d(LOG_TAG, "Open gallery failed");
            }
            return true;
        }

        return false;
    }

    public void startPick(Activity activity) {

        // Targets the external images collection, so the picked item is normally returned as a
        // content URI, which ImageCopier reads through ContentResolver.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        // Starting throws when no gallery app handles the pick, and a toast is shown instead of
        // letting the exception escape.
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            Toast.makeText(activity, activity.getText(R.string.error_gallery_unavailable), Toast.LENGTH_SHORT).show();
        }
    }

    public static class SystemGalleryPickerBuilder {

        private SystemGalleryPicker instance;
        private Context context;

        public SystemGalleryPickerBuilder() {
            instance = new SystemGalleryPicker();
        }

        /**
         * Fails on the first missing setting, checked in this order: context, request code,
         * folder, listener. An unset request code stays 0 and fails. The activity context is
         * replaced by the application context so the picker does not keep the activity alive.
         */
        public SystemGalleryPicker build() {

            if (context == null) {
                throw new IllegalArgumentException("use with(Context)");
            }

            instance.context = context.getApplicationContext();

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

        public SystemGalleryPickerBuilder setCoverListener(CoverListener listener) {
            this.instance.listener = listener;
            return this;
        }

        public SystemGalleryPickerBuilder with(Context context) {
            this.context = context;
            return this;
        }

        public SystemGalleryPickerBuilder setRequestCode(int requestCode) {
            this.instance.requestCode = requestCode;
            return this;
        }

        public SystemGalleryPickerBuilder setFolderName(String folderName) {
            this.instance.folderName = folderName;
            return this;
        }
    }

}
