package com.renvoza.core.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;

import com.renvoza.core.R;

import java.util.ArrayList;

/**
 *Generates a dialog displaying a list of choices, only one can be selected
 */
public class SingleChoiceDialogs {

    /***
     *
     * @param id ID sent in callback, useful if you create multiple dialogs and need to determine who called it
     * @param title dialog title
     * @param options list of text for each option
     * @param currentSelection currently selected index, -1 if nothing is selected
     * @param listener to be notified when a selection is made
     */
    public static Dialog createSingleChoiceDialog(final int id, @StringRes int title,
                                                  final ArrayList<String> options,
                                                  int currentSelection,
                                                  Context context,
                                                  final SelectionListener listener) {
        // options must not be null. It is copied in the same order, so the clicked index matches
        // the list index.
        CharSequence[] dialogOptions = options.toArray(new CharSequence[options.size()]);
        return new AlertDialog.Builder(context, R.style.AlertDialogTheme)
                .setTitle(title)
                .setSingleChoiceItems(dialogOptions, currentSelection, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Choosing an item reports it with the caller's id and closes at once,
                        // with no confirm button. listener must not be null.
                        listener.onSelect(id, which);
                        dialog.dismiss();
                    }
                })
                .create();
    }

    public interface SelectionListener {
        void onSelect(int id, int selectedIndex);
    }
}
