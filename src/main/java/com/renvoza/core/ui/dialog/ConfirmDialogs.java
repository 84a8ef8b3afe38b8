/*
 * Builds AlertDialogs in the app's AlertDialogTheme that report a button press through a
 * ListOwnerCallback. In the two-button confirm dialog, confirm maps to onReset and cancel maps to
 * onFirstLoad. In the single-button dialog, the one button maps to onReset when a callback is
 * given. Both methods return the created dialog without showing it, so the caller must call
 * show().
 */
package com.renvoza.core.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;

import com.renvoza.core.R;
import com.renvoza.core.listeners.ListOwnerCallback;

/**
 * Helper class to create dialogs to confirm an action
 */
public class ConfirmDialogs {

    /***
     *
     * @param positiveButtonId button to confirm action
     * @param negativeButtonId button to cancel action
     * @param callback to send action
     */
    public static Dialog createConfirmDialog(Context context, @StringRes int titleStringId,
                                             String message, @StringRes int positiveButtonId,
                                             @StringRes int negativeButtonId,
                                             final ListOwnerCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
        // Only a positive resource id sets a title; passing 0 leaves the dialog untitled.
        if(titleStringId > 0) {
            builder = builder.setTitle(titleStringId);
        }

        return builder
                .setPositiveButton(positiveButtonId, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirm is reported as onReset, and the AlertDialog closes itself after
                        // the click.
                        callback.onReset();
                    }
                }).setNegativeButton(negativeButtonId, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel is reported as onFirstLoad rather than onReset.
                        callback.onFirstLoad();
                    }

                }).setMessage(message).create();
    }

    /***
     * Creates a dialog with a single button
     * @param callback is optional
     */
    public static Dialog createSingleButtonDialog(Context context, @StringRes int titleResourceId,
                                                  String message, @StringRes int buttonResourceId,
                                                  @Nullable final ListOwnerCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
        // Same rule as the confirm dialog: a title id of 0 means no title.
        if(titleResourceId > 0) {
            builder = builder.setTitle(titleResourceId);
        }

        return builder
                .setPositiveButton(buttonResourceId, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The callback may be null, in which case the button only closes the
                        // dialog.
                        if(callback != null) {
                            callback.onReset();
                        }
                    }
                }).setMessage(message).create();
    }
}
