/*
 * Builds a confirmation alert dialog whose request code, title, message, button labels,
 * cancelability and an optional extra Bundle all travel in the fragment arguments, so they are
 * still there when the fragment is recreated. The newInstance overloads write the argument Bundle,
 * ensureSaneArgs checks the required keys, and onCreateDialog reads them back. The dialog always
 * has a positive button and gets negative and neutral buttons only when their resource ids were
 * stored. Each button passes the request code and extra Bundle to a ConfirmationCallback, taken
 * from setCallback or the host activity at attach and cleared at detach. The window is created not
 * focusable, carrying the host's system UI visibility, and gets focus back in onResume.
 */
package com.renvoza.core.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

public class ConfirmationDialogFragment extends DialogFragment {

    /**
     * Argument keys: each newInstance overload writes a subset, and onCreateDialog reads them back
     * with defaults for the optional ones.
     */
    private static final String ARG_EXTRA_BUNDLE = "EditTextDialogFragment" +
        ".Args.ARG_EXTRA_BUNDLE";

    private static final String ARG_REQUEST_CODE = "EditTextDialogFragment" +
        ".Args.ARG_REQUEST_CODE";
    private static final String ARG_TITLE_RESOURCE_ID = "ConfirmationDialogFragment" +
        ".Args.ARG_TITLE_RESOURCE_ID";
    private static final String ARG_NEGATIVE_BUTTON_RESOURCE_ID = "ConfirmationDialogFragment" +
        ".Args.ARG_NEGATIVE_BUTTON_RESOURCE_ID";
    private static final String ARG_NEUTRAL_BUTTON_RESOURCE_ID = "ConfirmationDialogFragment" +
        ".Args.ARG_NEUTRAL_BUTTON_RESOURCE_ID";
    private static final String ARG_POSITIVE_BUTTON_RESOURCE_ID = "ConfirmationDialogFragment" +
        ".Args.ARG_POSITIVE_BUTTON_RESOURCE_ID";
    /**
     * The message is stored as a String, unlike the title and button labels, which are string
     * resource ids.
     */
    private static final String ARG_MESSAGE = "ConfirmationDialogFragment.Args.ARG_MESSAGE";
    /**
     * Optional key; when absent, onCreateDialog treats the dialog as cancelable.
     */
    private static final String ARG_CANCELABLE = "ConfirmationDialogFragment.Args.ARG_CANCELABLE";

    /**
     * A callback interface that all activities containing this fragment must implement.
     */
    public interface ConfirmationCallback {

        void onConfirmationDialogFragmentPositiveButtonClick(int requestCode, Bundle extraBundle);

        void onConfirmationDialogFragmentNegativeButtonClick(int requestCode, Bundle extraBundle);

        void onConfirmationDialogFragmentNeutralButtonClick(int requestCode, Bundle extraBundle);
    }

    /**
     * Receives every button press; null after onDetach unless set again, and the listeners do not
     * check it.
     */
    private ConfirmationCallback mCallback;

    /**
     * Requires the request code, title, positive button and message keys and throws
     * IllegalArgumentException otherwise; negative, neutral, extra bundle and cancelable are
     * optional. A null message still passes, because putString with null still stores the key.
     */
    private void ensureSaneArgs(Bundle args) {
        if (args == null) {
            throw new IllegalArgumentException("Args can't be null.");
        }

        if (!args.containsKey(ARG_REQUEST_CODE)) {
            throw new IllegalArgumentException("Missing request code. Please use EditTextDialogFragment#newInstance()");
        }

        if (!args.containsKey(ARG_TITLE_RESOURCE_ID)) {
            throw new IllegalArgumentException("Missing title resource id. Please use EditTextDialogFragment#newInstance()");
        }

        if (!args.containsKey(ARG_POSITIVE_BUTTON_RESOURCE_ID)) {
            throw new IllegalArgumentException("Missing positive button resource id. Please use " +
                "EditTextDialogFragment#newInstance()");
        }

        if (!args.containsKey(ARG_MESSAGE)) {
            throw new IllegalArgumentException("Missing edit text hint resource id. Please use " +
                "EditTextDialogFragment#newInstance()");
        }
    }

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);

        // A callback installed through setCallback before attach is kept; otherwise the host
        // activity must implement ConfirmationCallback or attach throws IllegalStateException.
        if (mCallback == null) {
            if (activity instanceof ConfirmationCallback) {
                mCallback = (ConfirmationCallback) activity;
            } else {
                throw new IllegalStateException("Activity must implements ConfirmationDialog#Callback.");
            }
        }
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        ensureSaneArgs(args);

        // Final because the click listeners capture them; extraBundle is null when an overload
        // passed null, and that null is handed to the callback as is.
        final int requestCode = args.getInt(ARG_REQUEST_CODE);
        final Bundle extraBundle = args.getBundle(ARG_EXTRA_BUNDLE);
        int titleResId = args.getInt(ARG_TITLE_RESOURCE_ID);
        int positiveButtonResId = args.getInt(ARG_POSITIVE_BUTTON_RESOURCE_ID);
        // -1 marks an absent optional button. For example, the four-argument newInstance stores
        // neither key, so both read -1 and only the positive button is built.
        int negativeButtonResId = args.getInt(ARG_NEGATIVE_BUTTON_RESOURCE_ID, -1);
        int neutralButtonResId = args.getInt(ARG_NEUTRAL_BUTTON_RESOURCE_ID, -1);
        String message = args.getString(ARG_MESSAGE);
        // Defaults to true: the newInstance overloads taking (code, title, positive, message,
        // Bundle) and the neutral-button overload never write this key, so their dialogs can be
        // cancelled.
        boolean cancelable = args.getBoolean(ARG_CANCELABLE, true);

        final FragmentActivity context = getActivity();

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(titleResId)
            .setMessage(message)
            .setCancelable(cancelable).setPositiveButton(positiveButtonResId, new DialogInterface
            .OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Echoes back the request code the caller chose, so one host callback can tell
                    // several confirmation dialogs apart.
                    mCallback.onConfirmationDialogFragmentPositiveButtonClick(requestCode,
                        extraBundle);
                }
            });

        // The negative button is added only when newInstance stored an id; passing -1 explicitly
        // also leaves it out.
        if (negativeButtonResId != -1) {
            builder.setNegativeButton(negativeButtonResId, new DialogInterface
                .OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mCallback.onConfirmationDialogFragmentNegativeButtonClick(requestCode,
                        extraBundle);
                }
            });
        }

        // Same rule for the neutral button, which only the seven-argument overload with a neutral
        // id can store.
        if (neutralButtonResId != -1) {
            builder.setNeutralButton(neutralButtonResId, new DialogInterface
                .OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mCallback.onConfirmationDialogFragmentNeutralButtonClick(requestCode,
                        extraBundle);
                }
            });
        }

        Dialog dialog = builder.create();
        // DialogFragment applies its own cancelable flag to the dialog it shows, so the fragment
        // flag is set to the same value the builder got.
        setCancelable(cancelable);

        // The window is not focusable until onResume clears this flag.
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        // Gives the dialog window the host decor view's system UI visibility flags as they are
        // when the dialog is created.
        dialog.getWindow().getDecorView().setSystemUiVisibility(getActivity().getWindow().getDecorView().getSystemUiVisibility());
        return dialog;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Drops the reference, including one from setCallback, so after re-attach the host
        // activity must implement the callback or setCallback must be called before attach.
        mCallback = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Restores focus so the buttons take input; relies on the dialog built in onCreateDialog.
        getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * @param mCallback the mCallback to set
     */
    public void setCallback(ConfirmationCallback mCallback) {
        // Wins over the host activity only if called before attach.
        this.mCallback = mCallback;
    }

    @NonNull
    public static ConfirmationDialogFragment newInstance(int requestCode,
                                                         @StringRes int titleResId,
                                                         @StringRes int positiveButtonResId,
                                                         String message) {
        // Positive button only, cancelable, no extra bundle.
        return newInstance(requestCode, titleResId, positiveButtonResId, message, true);
    }

    @NonNull
    public static ConfirmationDialogFragment newInstance(int requestCode,
                                                         @StringRes int titleResId,
                                                         @StringRes int positiveButtonResId,
                                                         String message,
                                                         boolean cancelableFlag) {
        // Positive button only, with a null extra bundle.
        return newInstance(requestCode,
            titleResId,
            positiveButtonResId,
            message,
            cancelableFlag,
            null);
    }

    @NonNull
    public static ConfirmationDialogFragment newInstance(int requestCode,
                                                         @StringRes int titleResId,
                                                         @StringRes int positiveButtonResId,
                                                         String message,
                                                         Bundle extraBundle) {
        // Never writes ARG_CANCELABLE, so the dialog reads the default and is cancelable.
        ConfirmationDialogFragment fragment = new ConfirmationDialogFragment();

        Bundle args = new Bundle();
        args.putInt(ARG_REQUEST_CODE, requestCode);
        args.putInt(ARG_TITLE_RESOURCE_ID, titleResId);
        args.putInt(ARG_POSITIVE_BUTTON_RESOURCE_ID, positiveButtonResId);
        args.putString(ARG_MESSAGE, message);
        args.putBundle(ARG_EXTRA_BUNDLE, extraBundle);

        fragment.setArguments(args);

        return fragment;
    }

    @NonNull
    public static ConfirmationDialogFragment newInstance(int requestCode,
                                                         @StringRes int titleResId,
                                                         @StringRes int positiveButtonResId,
                                                         String message,
                                                         boolean cancelableFlag,
                                                         Bundle extraBundle) {
        // Writes every key the positive-only dialog uses, including the cancelable flag.
        ConfirmationDialogFragment fragment = new ConfirmationDialogFragment();

        Bundle args = new Bundle();
        args.putInt(ARG_REQUEST_CODE, requestCode);
        args.putInt(ARG_TITLE_RESOURCE_ID, titleResId);
        args.putInt(ARG_POSITIVE_BUTTON_RESOURCE_ID, positiveButtonResId);
        args.putString(ARG_MESSAGE, message);
        args.putBundle(ARG_EXTRA_BUNDLE, extraBundle);
        args.putBoolean(ARG_CANCELABLE, cancelableFlag);

        fragment.setArguments(args);

        return fragment;
    }

    @NonNull
    public static ConfirmationDialogFragment newInstance(int requestCode,
                                                         @StringRes int titleResId,
                                                         @StringRes int positiveButtonResId,
                                                         @StringRes int negativeButtonResId,
                                                         String message) {
        // Negative-button variant: a null extra bundle and cancelable true.
        return newInstance(requestCode,
            titleResId,
            positiveButtonResId,
            negativeButtonResId,
            message,
            null,
            true);
    }

    @NonNull
    public static ConfirmationDialogFragment newInstance(int requestCode,
                                                         @StringRes int titleResId,
                                                         @StringRes int positiveButtonResId,
                                                         @StringRes int negativeButtonResId,
                                                         String message,
                                                         Bundle extraBundle,
                                                         boolean cancelableFlag) {
        // Stores both button ids, so the dialog gets positive and negative buttons and no neutral
        // one.
        ConfirmationDialogFragment fragment = new ConfirmationDialogFragment();

        Bundle args = new Bundle();
        args.putInt(ARG_REQUEST_CODE, requestCode);
        args.putInt(ARG_TITLE_RESOURCE_ID, titleResId);
        args.putInt(ARG_POSITIVE_BUTTON_RESOURCE_ID, positiveButtonResId);
        args.putInt(ARG_NEGATIVE_BUTTON_RESOURCE_ID, negativeButtonResId);
        args.putString(ARG_MESSAGE, message);
        args.putBundle(ARG_EXTRA_BUNDLE, extraBundle);
        args.putBoolean(ARG_CANCELABLE, cancelableFlag);

        fragment.setArguments(args);

        return fragment;
    }

    @NonNull
    public static ConfirmationDialogFragment newInstance(int requestCode,
                                                         @StringRes int titleResId,
                                                         @StringRes int positiveButtonResId,
                                                         @StringRes int negativeButtonResId,
                                                         @StringRes int neutralButtonResId,
                                                         String message,
                                                         Bundle extraBundle) {
        // Stores all three button ids but no cancelable flag, so the dialog is cancelable; any id
        // passed as -1 leaves that button out.
        ConfirmationDialogFragment fragment = new ConfirmationDialogFragment();

        Bundle args = new Bundle();
        args.putInt(ARG_REQUEST_CODE, requestCode);
        args.putInt(ARG_TITLE_RESOURCE_ID, titleResId);
        args.putInt(ARG_POSITIVE_BUTTON_RESOURCE_ID, positiveButtonResId);
        args.putInt(ARG_NEGATIVE_BUTTON_RESOURCE_ID, negativeButtonResId);
        args.putInt(ARG_NEUTRAL_BUTTON_RESOURCE_ID, neutralButtonResId);
        args.putString(ARG_MESSAGE, message);
        args.putBundle(ARG_EXTRA_BUNDLE, extraBundle);

        fragment.setArguments(args);

        return fragment;
    }
}
