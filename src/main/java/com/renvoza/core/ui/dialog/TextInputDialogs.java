package com.renvoza.core.ui.dialog;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.renvoza.core.R;
import com.renvoza.core.listeners.ListOwnerCallback;
import com.renvoza.core.util.AnimationFactory;

/**
 * Provides access to an alert dialog containing a text input box
 */
public class TextInputDialogs {

    /***
     *  Creates a dialog with a text input box
     * @param titleStringId dialog title
     * @param originalText is the starting message text, if null or empty then blank will be used
     */
    public static Dialog createTextInputDialog(Context context, int titleStringId, String originalText, final ListOwnerCallback callback) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogTheme)
                .setTitle(titleStringId);
        LayoutInflater inflater = LayoutInflater.from(context);
        // The view is inflated without a parent because the dialog supplies the container through
        // setView.
        View root = inflater.inflate(R.layout.dialog_text_input, null, false);
        final EditText editText = (EditText) root.findViewById(R.id.InputText);
        builder.setView(root);
        // Null or empty text leaves the field blank so the hint is shown instead.
        if(originalText != null && !originalText.isEmpty()) {
            editText.setText(originalText);
        }
        editText.setHint(R.string.InputHint);
        //keep the keyboard from switching to the fullscreen extracted text editor
        editText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        //sets the animation for the edit text if the input is not valid
        final ObjectAnimator shakeAnimator = AnimationFactory.createShakeAnimator(editText, editText.getPaddingLeft());

        //negative button always dismisses
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel reports onFirstLoad, so the callback must not be null.
                callback.onFirstLoad();
            }
        });

        //positive button must be overridden so we can limit the times the dialog is dismissed by
        //checking for the returned value. Note we cannot set the onClickListener until the dialog
        //is shown
        builder.setPositiveButton(android.R.string.ok, null);

        final AlertDialog dialog = builder.create();
        // The show listener holds the dialog, field, animator and callback so the replaced OK
        // handler can reach all of them.
        dialog.setOnShowListener(new InputDialogShowListener(dialog, editText, shakeAnimator, callback));
        return dialog;
    }
}
