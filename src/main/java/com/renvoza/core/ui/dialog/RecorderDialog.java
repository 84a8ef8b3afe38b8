/*
 * Asks the user for a name before saving a recording. On a non-empty entry it hands the record
 * path from the arguments to the hosting activity's SaveCallback and closes. The typed text is
 * only checked for emptiness and is not passed on. onAttach requires the activity to implement
 * SaveCallback, and the dialog swallows the back key and ignores outside touches, so only its
 * buttons close it. onResume clears the not-focusable window flag so the field can take input.
 */
package com.renvoza.core.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.renvoza.core.R;

public class RecorderDialog extends DialogFragment {

    private SaveCallback mCallBack;
    /**
     * Argument key for the path handed to onClickSave. The arguments bundle must be set, or
     * onCreateDialog throws NullPointerException when reading it.
     */
    public final static String KEY_RECORD_PATH = "record_path";
    private String mRecordAbsPath;
    /**
     * Lets the anonymous click listener below dismiss this fragment.
     */
    RecorderDialog instance = this;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            this.mCallBack = (SaveCallback) activity;

        } catch (ClassCastException e) {
            // Turns the cast failure into a ClassCastException whose message names the activity.
            throw new ClassCastException(activity.toString() + " must implement renvoza dialog");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_recorder, null);
        final EditText editText = (EditText) contentView.findViewById(R.id.j4);
        mRecordAbsPath = bundle.getString(KEY_RECORD_PATH);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setTitle(R.string.i3)
                .setView(contentView)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(R.string.g3, null)
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Returning true consumes the back key, so back never cancels the dialog;
                        // every other key passes through.
                        return keyCode == KeyEvent.KEYCODE_BACK;
                    }
                });

        final AlertDialog d = dialogBuilder.create();

        d.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button b = d.getButton(AlertDialog.BUTTON_POSITIVE);
                // Replacing the positive listener after show removes AlertDialog's automatic
                // dismiss, so the dialog stays open on empty input.
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String editTextButtonTitle = editText.getEditableText().toString();
                        if (editTextButtonTitle.isEmpty() || editTextButtonTitle.equalsIgnoreCase("")) {
                            // Empty input keeps the dialog open and instead shows a red prompt
                            // hint in the field.
                            Resources resources = getResources();
                            editText.setHint(resources.getString(R.string.h3));
                            editText.setHintTextColor(resources.getColor(android.R.color.holo_red_light));
                        } else {
                            // call back
                            mCallBack.onClickSave(mRecordAbsPath);
                            instance.dismiss();
                        }
                    }
                });
            }
        });
        d.setCanceledOnTouchOutside(false);

        return d;
    }

    @Override
    public void onDetach() {
        // Cleared before super.onDetach so the dialog no longer holds the detached activity.
        mCallBack = null;
        super.onDetach();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Clears FLAG_NOT_FOCUSABLE on the shown window so it can take input focus and the
        // keyboard can reach the field.
        getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }


    //  INNER CLASS

    public interface SaveCallback {
        public void onClickSave(String fileName);
    }
}
