package com.renvoza.core.ui.dialog;

import android.app.Dialog;
import android.content.Context;

import com.renvoza.core.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Helper class to create a dialog with a choice and adapt a String array to list
 */
public class StringChoiceDialogs {

    /***
     *
     * @param id ID used to ID callback
     * @param options string options to add to dialog
     * @param currentSelection currently selected index, -1 if nothing is selected
     * @param callback to be notified when a selection is made
     */
    public static Dialog createStringChoiceDialog(int id, String[] options, int currentSelection, Context context, SingleChoiceDialogs.SelectionListener callback) {
        // options must not be null. It is copied into an ArrayList because Arrays.asList returns a
        // fixed-size view, not the ArrayList that createSingleChoiceDialog takes.
        ArrayList<String> list = new ArrayList<>(Arrays.asList(options));
        // The title is always ChoiceDialogTitle.
        return SingleChoiceDialogs.createSingleChoiceDialog(id, R.string.ChoiceDialogTitle, list, currentSelection, context, callback);
    }
}
