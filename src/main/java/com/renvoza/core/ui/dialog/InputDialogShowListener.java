package com.renvoza.core.ui.dialog;

import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.renvoza.core.listeners.ListOwnerCallback;

/***
 * Once the dialog is shown, replaces the positive button's click handling so the input is
 * validated before the dialog is dismissed
 */
class InputDialogShowListener implements DialogInterface.OnShowListener {
    final AlertDialog dialog;
    final EditText editText;
    final ObjectAnimator shakeAnimator;
    final ListOwnerCallback callback;

    InputDialogShowListener(AlertDialog d, EditText e, ObjectAnimator a, ListOwnerCallback c) {
        dialog = d;
        editText = e;
        shakeAnimator = a;
        callback = c;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // The positive button is looked up on the stored AlertDialog, because it only exists once
        // the dialog has been shown.
        final Button buttonOk = this.dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // Setting the button's own click listener replaces AlertDialog's automatic dismiss. Only
        // InputSubmitListener then decides when the dialog closes.
        buttonOk.setOnClickListener(new InputSubmitListener(this, dialog));
    }
}
