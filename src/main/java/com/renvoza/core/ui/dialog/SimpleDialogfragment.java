/*
 * Shows a message dialog with a required positive button and an optional title and negative
 * button, each of which only closes it because no click listeners are given. newInstance stores
 * the settings in the arguments. onCreateDialog reads them, with -1 standing for an absent title
 * or negative button. The window is created not focusable and takes over the activity's system UI
 * visibility flags. onResume then clears the not-focusable flag once the dialog is on screen.
 */
package com.renvoza.core.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

public class SimpleDialogfragment extends DialogFragment {

    /**
     * Argument keys; only the positive button id and the message are required.
     */
    private static final String ARG_TITLE_RESOURCE_ID = "ConfirmationDialogFragment.Args.ARG_TITLE_RESOURCE_ID";
    private static final String ARG_POSITIVE_BUTTON_RESOURCE_ID
            = "ConfirmationDialogFragment.Args.ARG_POSITIVE_BUTTON_RESOURCE_ID";
    private static final String ARG_NEGATIVE_BUTTON_RESOURCE_ID
            = "ConfirmationDialogFragment.Args.ARG_NEGATIVE_BUTTON_RESOURCE_ID";
    private static final String ARG_MESSAGE
            = "ConfirmationDialogFragment.Args.ARG_MESSAGE";

    /**
     * Check if all arguments are present to avoid a crash
     */
    private void ensureSaneArgs(Bundle args) {
        // Title and negative button are not checked here, because onCreateDialog reads their
        // absence as -1 and omits them.
        if (args == null) {
            throw new IllegalArgumentException("Args can't be null.");
        }
        if (!args.containsKey(ARG_POSITIVE_BUTTON_RESOURCE_ID)) {
            throw new IllegalArgumentException(
                    "Missing positive button resource id. Please use SimpleDialogFragment#newInstance()"
            );
        }

        if (!args.containsKey(ARG_MESSAGE)) {
            throw new IllegalArgumentException(
                 "Missing edit text hint resource id. Please use SimpleDialogFragment#newInstance()");
        }
    }

    /**
     * Get the instance with the message. Only the positive button will be set up
     * @return the fragment instance
     */
    public static SimpleDialogfragment newInstance(@StringRes int positiveButtonResId,
                                                     String message) {
        // Title and negative button keys are left out, so the dialog shows neither.
        SimpleDialogfragment result = new SimpleDialogfragment();

        Bundle args = new Bundle();
        args.putInt(ARG_POSITIVE_BUTTON_RESOURCE_ID, positiveButtonResId);
        args.putString(ARG_MESSAGE, message);
        result.setArguments(args);

        return result;
    }

    /**
     * Get the instance customize every dialog option
     * @return the fragment instance
     */
    public static SimpleDialogfragment newInstance(@StringRes int titleResId,
                                                     @StringRes int positiveButtonResId,
                                                     @StringRes int negativeButtonResId,
                                                     String message) {
        // Values are stored as given. Only -1 is later treated as absent, so passing -1 for the
        // title or negative button hides it.
        SimpleDialogfragment result = new SimpleDialogfragment();

        Bundle args = new Bundle();
        args.putInt(ARG_TITLE_RESOURCE_ID, titleResId);
        args.putInt(ARG_POSITIVE_BUTTON_RESOURCE_ID, positiveButtonResId);
        args.putInt(ARG_NEGATIVE_BUTTON_RESOURCE_ID, negativeButtonResId);
        args.putString(ARG_MESSAGE, message);
        result.setArguments(args);

        return result;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Ensure args
        Bundle args = getArguments();
        ensureSaneArgs(args);

        // Parse args
        int titleResourceId = args.getInt(ARG_TITLE_RESOURCE_ID, -1);
        int positiveButtonResourceId = args.getInt(ARG_POSITIVE_BUTTON_RESOURCE_ID);
        int negativeButtonResourceId = args.getInt(ARG_NEGATIVE_BUTTON_RESOURCE_ID, -1);
        String msg = args.getString(ARG_MESSAGE);

        FragmentActivity activity = getActivity();

        // Configure dialog
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity)
                .setMessage(msg)
                .setCancelable(true)
                .setPositiveButton(positiveButtonResourceId, null);
        if (titleResourceId != -1) {
            dialogBuilder.setTitle(titleResourceId);
        }
        if (negativeButtonResourceId != -1) {
            dialogBuilder.setNegativeButton(negativeButtonResourceId, null);
        }

        final Dialog dialog = dialogBuilder.create();
        // The window is marked not focusable before it is shown. The activity's system UI
        // visibility flags are copied onto the dialog's decor view so both windows request the
        // same state, and onResume clears this flag again.
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.getWindow().getDecorView().setSystemUiVisibility(getActivity().getWindow().getDecorView().getSystemUiVisibility());

        return dialog;

    }

    @Override
    public void onResume() {
        super.onResume();
        // DialogFragment shows its dialog in onStart, before onResume, so this clear happens once
        // the window already exists and lets it take focus and key input.
        getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }
}
