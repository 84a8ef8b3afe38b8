/*
 * Shows a dialog fragment with one text field and reports the entered text to a Callback, together
 * with a request code and an optional extra bundle so the caller can tell which request answered.
 * newInstance packs every setting into the fragment arguments. onCreateDialog checks and reads
 * those arguments and builds an AlertDialog from them. The positive button is rewired once the
 * dialog is shown, so an empty field shakes instead of closing. onAttach picks the callback: one
 * set through setCallback wins, otherwise the activity must implement Callback.
 */
package com.renvoza.core.ui.dialog;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.renvoza.core.R;
import com.renvoza.core.util.AnimationFactory;

/**
 * Dialog fragment that displays an {@link EditText}.
 */
public class EditTextDialogFragment extends DialogFragment {

    /**
     * Argument keys. ensureSaneArgs requires all of them except the extra bundle, which may be
     * absent or null.
     */
    private static final String ARG_REQUEST_CODE = "EditTextDialogFragment.Args.ARG_REQUEST_CODE";
    private static final String ARG_EXTRA_BUNDLE = "EditTextDialogFragment.Args.ARG_EXTRA_BUNDLE";
    private static final String ARG_TITLE_RESOURCE_ID = "EditTextDialogFragment.Args.ARG_TITLE_RESOURCE_ID";
    private static final String ARG_POSITIVE_BUTTON_RESOURCE_ID
            = "EditTextDialogFragment.Args.ARG_POSITIVE_BUTTON_RESOURCE_ID";
    private static final String ARG_NEGATIVE_BUTTON_RESOURCE_ID
            = "EditTextDialogFragment.Args.ARG_NEGATIVE_BUTTON_RESOURCE_ID";
    private static final String ARG_EDIT_TEXT_HINT_RESOURCE_ID
            = "EditTextDialogFragment.Args.ARG_EDIT_TEXT_HINT_RESOURCE_ID";
    private static final String ARG_EDIT_TEXT_INITIAL_TEXT
            = "EditTextDialogFragment.Args.ARG_EDIT_TEXT_INITIAL_TEXT";

    /**
     * Set by setCallback or taken from the activity in onAttach, and cleared again in onDetach.
     */
    private Callback mCallback;
    /**
     * Copied from the arguments in onCreateDialog and passed back unchanged in every callback.
     */
    private int mRequestCode;
    private Bundle mExtra;

    /**
     * Shake animation built in onCreateDialog and replayed on each rejected empty submission.
     */
    private ObjectAnimator mNopeAnimator;
    private EditText mEditText;


    //  PRIVATE METHODS


    private void ensureSaneArgs(Bundle args) {
        // containsKey only checks presence, so a null initial text stored by newInstance still
        // passes. Both newInstance overloads put every checked key, so this throws only for a
        // fragment whose arguments were built some other way.
        if (args == null) {
            throw new IllegalArgumentException("Args can't be null.");
        }
        if (!args.containsKey(ARG_REQUEST_CODE)) {
            throw new IllegalArgumentException(
                    "Missing request code. Please use EditTextDialogFragment#newInstance()");
        }
        if (!args.containsKey(ARG_TITLE_RESOURCE_ID)) {
            throw new IllegalArgumentException(
                    "Missing title resource id. Please use EditTextDialogFragment#newInstance()");
        }
        if (!args.containsKey(ARG_POSITIVE_BUTTON_RESOURCE_ID)) {
            throw new IllegalArgumentException(
                    "Missing positive button resource id. Please use EditTextDialogFragment#newInstance()"
            );
        }
        if (!args.containsKey(ARG_NEGATIVE_BUTTON_RESOURCE_ID)) {
            throw new IllegalArgumentException(
                    "Missing negative button resource id. Please use EditTextDialogFragment#newInstance()");
        }
        if (!args.containsKey(ARG_EDIT_TEXT_HINT_RESOURCE_ID)) {
            throw new IllegalArgumentException(
                    "Missing edit text hint resource id. Please use EditTextDialogFragment#newInstance()");
        }
        if (!args.containsKey(ARG_EDIT_TEXT_INITIAL_TEXT)) {
            throw new IllegalArgumentException(
                    "Missing edit text initial text. Please use EditTextDialogFragment#newInstance()"
            );
        }
    }

    /**
     * No dismiss call is needed here, because this runs from the builder's negative listener and
     * AlertDialog dismisses after such clicks.
     */
    private void handleNegativeClick() {
        mCallback.onEditTextDialogFragmentNegativeButtonClick(mRequestCode, mExtra);
    }

    /**
     * getText().toString() is never null, so only "" counts as empty. Text made of spaces is
     * accepted and sent as is.
     */
    private void handlePositiveClick() {
        final String text = mEditText.getText().toString();
        if (TextUtils.isEmpty(text)) {
            // Cancelling first makes a rapid second tap restart the shake from the beginning
            // rather than being ignored.
            if (mNopeAnimator.isRunning()) {
                mNopeAnimator.cancel();
            }
            mNopeAnimator.start();
        } else {
            mCallback.onEditTextDialogFragmentPositiveButtonClick(mRequestCode, text, mExtra);
            // The positive button's own click listener replaced the builder's one, so the dialog
            // no longer closes on its own and must be dismissed here.
            getDialog().dismiss();
        }
    }


    //  PUBLIC METHODS


    public static EditTextDialogFragment newInstance(int requestCode, @StringRes int titleResId,
                                                     @StringRes int positiveButtonResId,
                                                     @StringRes int negativeButtonResId,
                                                     @StringRes int editTextHintResourceId,
                                                     String editTextInitialText) {
        // Delegates with a null extra bundle, so callbacks from this instance receive null as
        // extra.
        return newInstance(requestCode, titleResId, positiveButtonResId, negativeButtonResId,
                editTextHintResourceId, editTextInitialText, null);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // A callback given through setCallback before attach takes precedence. Otherwise the
        // activity must implement Callback, or attach throws.
        if (mCallback == null) {
            if (activity instanceof EditTextDialogFragment.Callback) {
                mCallback = (EditTextDialogFragment.Callback)activity;
            } else {
                throw new IllegalStateException("Activity must implements EditTextDialogFragment#Callback." +
                        " or set a listener before display");
            }
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Ensure args
        Bundle args = getArguments();
        // Fails fast with IllegalArgumentException before any view is inflated.
        ensureSaneArgs(args);

        // Parse args
        mRequestCode = args.getInt(ARG_REQUEST_CODE);
        // Null when the short newInstance was used.
        mExtra = args.getBundle(ARG_EXTRA_BUNDLE);
        int titleResourceId = args.getInt(ARG_TITLE_RESOURCE_ID);
        int positiveButtonResourceId = args.getInt(ARG_POSITIVE_BUTTON_RESOURCE_ID);
        int negativeButtonResourceId = args.getInt(ARG_NEGATIVE_BUTTON_RESOURCE_ID);
        int editTextHintResourceId = args.getInt(ARG_EDIT_TEXT_HINT_RESOURCE_ID);
        String editTextInitialText = args.getString(ARG_EDIT_TEXT_INITIAL_TEXT);

        FragmentActivity activity = getActivity();

        // Create layout
        LayoutInflater layoutInflater = LayoutInflater.from(activity);
        View contentView = layoutInflater.inflate(R.layout.dialog_edit_text, null);

        // Configure edit text
        mEditText = (EditText)contentView.findViewById(R.id.D1);
        mEditText.setHint(editTextHintResourceId);
        mEditText.setText(editTextInitialText);
        mNopeAnimator = AnimationFactory.createShakeAnimator(mEditText, mEditText.getPaddingLeft());

        // Configure dialog
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        // The positive button gets a null listener so the builder still creates it; its real
        // handler is attached in onShow below.
        dialogBuilder.setView(contentView)
                .setTitle(titleResourceId)
                .setCancelable(true)
                .setPositiveButton(positiveButtonResourceId, null)
                .setNegativeButton(negativeButtonResourceId,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                handleNegativeClick();
                            }
                        });

        final AlertDialog result = dialogBuilder.create();
        // The positive button is wired after show so an empty text does not close the dialog
        result.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button positiveButton = result.getButton(AlertDialog.BUTTON_POSITIVE);
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handlePositiveClick();
                    }
                });
            }
        });

        // The keyboard's Done action goes through the same empty check as the positive button. Any
        // other action returns false and keeps its default handling.
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                switch (actionId) {
                    case EditorInfo.IME_ACTION_DONE:
                        handlePositiveClick();
                        handled = true;
                        break;
                }
                return handled;
            }
        });

        return result;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference keeps the fragment from holding a detached activity. A callback
        // given through setCallback is lost here too.
        mCallback = null;
    }

    /**
     * Call before the fragment is attached to use a listener other than the activity. onDetach
     * clears it, so after recreation the activity must implement Callback.
     */
    public void setCallback(Callback callback) {
        mCallback = callback;
    }


    //  INNER CLASS

    public interface Callback {
        /**
         * extra is whatever bundle was passed to newInstance, possibly null.
         */
        void onEditTextDialogFragmentNegativeButtonClick(int requestCode, Bundle extra);

        /**
         * editTextContent is never empty, because handlePositiveClick only calls this for
         * non-empty text.
         */
        void onEditTextDialogFragmentPositiveButtonClick(int requestCode, String editTextContent,
                                                         Bundle extra);
    }


    //  CONSTRUCTORS

    public static EditTextDialogFragment newInstance(int requestCode, @StringRes int titleResId,
                                                     @StringRes int positiveButtonResId,
                                                     @StringRes int negativeButtonResId,
                                                     @StringRes int editTextHintResourceId,
                                                     String editTextInitialText,
                                                     Bundle extraBundle) {
        // All keys are stored, even when extraBundle or editTextInitialText is null, which keeps
        // ensureSaneArgs satisfied.
        EditTextDialogFragment result = new EditTextDialogFragment();

        Bundle args = new Bundle();
        args.putInt(ARG_REQUEST_CODE, requestCode);
        args.putInt(ARG_TITLE_RESOURCE_ID, titleResId);
        args.putInt(ARG_POSITIVE_BUTTON_RESOURCE_ID, positiveButtonResId);
        args.putInt(ARG_NEGATIVE_BUTTON_RESOURCE_ID, negativeButtonResId);
        args.putInt(ARG_EDIT_TEXT_HINT_RESOURCE_ID, editTextHintResourceId);
        args.putString(ARG_EDIT_TEXT_INITIAL_TEXT, editTextInitialText);
        args.putBundle(ARG_EXTRA_BUNDLE, extraBundle);
        result.setArguments(args);

        return result;
    }
}
