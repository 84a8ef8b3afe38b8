/*
 * Lets the user choose a cover from the app's own gallery screen and gives the listener a copy of
 * the chosen image. A caller builds an instance through AppGalleryPickerBuilder, calls startPick
 * to open the screen under the configured request code, and forwards its activity results to
 * onActivityResult. On RESULT_OK with a matching code, ImageCopier copies the returned URI into
 * folderName under the app's files directory. The CoverListener receives the new file URI only
 * after that background copy succeeds.
 */
package com.renvoza.core.cover.picker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.renvoza.core.activities.library.share.GalleryCoversActivity;

import java.util.List;

public class AppGalleryPicker {

    /**
     * Tag shared by the log lines here; the anonymous copy listener reaches it through getLogTag.
     */
    private static final String LOG_TAG = "com.renvoza.core.y.z.d.e";

    private int requestCode;
    private CoverListener listener;
    private Context context;
    private String folderName;

    /**
     * Private so that instances come only from the builder, whose build checks all four settings.
     */
    private AppGalleryPicker() {

    }

    static String getLogTag() {
        return AppGalleryPicker.LOG_TAG;
    }

    /**
     * Returns true whenever requestCode matches, whatever the result code, so the caller can stop
     * passing the result on; a mismatch returns false and does nothing. The copy runs in the
     * background, so the listener is called later, and never if the copy fails.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == this.requestCode) {
            if (resultCode == Activity.RESULT_OK) {

                ImageCopier.copyImage(context, data.getData().toString(), folderName,
                        new ImageCopier.CopyFileListener() {

                            @Override
                            public void onStart() {
                                Log.d(AppGalleryPicker.getLogTag(), "Start to copy image");
                            }

                            @Override
                            public void onCopySucceeded(Uri dstUri) {
                                Log.d(AppGalleryPicker.getLogTag(), "Image saved to: " + dstUri.toString());
                                listener.onCoverSelected(dstUri);
                            }

                            @Override
                            public void onCopyFailed() {
                                Log.d(AppGalleryPicker.getLogTag(), "Fail to copy image");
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

    /**
     * Relies on the application context stored by build. onActivityResult later reads the chosen
     * image from the result intent's data URI.
     */
    public void startPick(Activity activity, List<String> covers) {
        activity.startActivityForResult(GalleryCoversActivity.startWithUriCovers(context, covers), requestCode);
    }

    public static class AppGalleryPickerBuilder {

        private AppGalleryPicker instance;
        private Context context;

        public AppGalleryPickerBuilder() {
            instance = new AppGalleryPicker();
        }

        /**
         * Checks run in this order: context, request code, folder, listener. The first missing one
         * throws IllegalArgumentException. requestCode starts at 0, so leaving it unset fails the
         * [1;n] check. Only the application context is kept, so the picker does not hold on to the
         * calling activity.
         */
        public AppGalleryPicker build() {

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

        public AppGalleryPickerBuilder setCoverListener(CoverListener listener) {
            this.instance.listener = listener;
            return this;
        }

        public AppGalleryPickerBuilder with(Context context) {
            this.context = context;
            return this;
        }

        public AppGalleryPickerBuilder setRequestCode(int requestCode) {
            this.instance.requestCode = requestCode;
            return this;
        }

        public AppGalleryPickerBuilder setFolderName(String folderName) {
            this.instance.folderName = folderName;
            return this;
        }
    }

}
