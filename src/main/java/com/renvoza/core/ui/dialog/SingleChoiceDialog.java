/*
 * Builds a single-choice list dialog over the given strings, with the first item checked at start,
 * and reports button presses to a ListOwnerCallback. Neutral calls onFirstLoad, negative calls
 * onClose, and positive calls onTabSelected with the checked position. The positive button is
 * added only when the list has items.
 */
package com.renvoza.core.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.renvoza.core.R;
import com.renvoza.core.listeners.ListOwnerCallback;

import java.util.List;

public class SingleChoiceDialog {


    //  PUBLIC METHODS


    public static Dialog create(Context context, List<String> items, final
    ListOwnerCallback listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogTheme)
                .setTitle(R.string.z2)
                .setSingleChoiceItems(items.toArray(new CharSequence[items.size()]), 0, new
                        DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //nothing to do here : the user select a button by tap
                            }
                        });
        builder.setNeutralButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                listener.onFirstLoad();
            }
        });
        // With an empty list there is no positive button, so a checked position is never read from
        // an empty list.
        if (!items.isEmpty()) {
            builder.setPositiveButton(R.string.A, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    //dynamic cast for AlertDialog type
                    int position = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                    listener.onTabSelected(position);
                }

            });
        }
        builder.setNegativeButton(R.string.J, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onClose();
            }
        });

        return builder.create();

    }

}
