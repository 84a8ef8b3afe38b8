package com.renvoza.core.ui.dialog;

import android.content.DialogInterface;
import android.view.View;

/**
 * Click handler for the OK button. The dialog closes only when the callback accepts the entered
 * text.
 */
class InputSubmitListener implements View.OnClickListener {
    final InputDialogShowListener owner;
    final DialogInterface dialog;

    InputSubmitListener(InputDialogShowListener owner, DialogInterface dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        String inputValue = owner.editText.getText().toString();
        if(inputValue == null || inputValue.isEmpty() ) {
            //do nothing on purpose so the window will not fade
            //however we should let the user know the input isn't valid
            owner.shakeAnimator.start();
            return;
        }
        // onQueryChanged returns true to close the dialog. False keeps it open and shakes the
        // field so the user can correct the text.
        boolean dismiss = owner.callback.onQueryChanged(owner.editText.getText().toString());
        if(dismiss) {
            dialog.dismiss();
        } else {
            //let the user know the input isn't valid
            owner.shakeAnimator.start();
        }
    }
}
