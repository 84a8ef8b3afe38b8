/*
 * Shows an alert dialog built from an inflated layout with one checkbox plus OK, Cancel and a
 * neutral button, and forwards each button press to a Callback. The checkbox state lives in
 * mMp3CheckboxResult. setMp3Checkbox can set it before or after the dialog exists, and
 * isMp3Checkbox reads it back, so a caller can ask for the choice from inside a button callback.
 * The callback comes from setCallback or the host activity in onAttach and is cleared in onDetach.
 * The window is created not focusable and gets focus back in onResume.
 */
package com.renvoza.core.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.renvoza.core.R;

/**
 * Non-cancelable dialog with three buttons and a checkbox, each button reported to a Callback.
 */
public class AutomixWithStreamingDialog extends DialogFragment {

    public static final String TAG = "AutomixWithStreamingDialog";
    /**
     * Holds the checkbox state whether or not the view exists; the change listener and
     * setMp3Checkbox keep it in step with the view.
     */
    private boolean mMp3CheckboxResult;
    /**
     * Null until onCreateDialog inflates the layout, which is why setMp3Checkbox checks it before
     * touching the view.
     */
    private CheckBox mMp3Checkbox;
    /**
     * A callback interface that all activities containing this fragment must implement.
     */
    public interface Callback {
        void onPositiveButtonClick();
        void onNegativeButtonClick();
        void onNeutralButtonClick();
    }

    /**
     * Set by setCallback or onAttach and null after onDetach; the button listeners call it with no
     * null check, so it must be set whenever a button can be clicked.
     */
    private Callback mCallback;

    /**
     * Reads the stored field, not the view, so it answers before the dialog is created and after
     * it is dismissed.
     */
    public boolean isMp3Checkbox() {
        return mMp3CheckboxResult;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);

        // A callback given through setCallback before attach wins; otherwise the host activity
        // must implement Callback or attach throws.
        if (mCallback == null) {
            if (activity instanceof Callback) {
                mCallback = (AutomixWithStreamingDialog.Callback) activity;
            } else {
                throw new IllegalStateException("Activity must implements EditTextDialogFragment#Callback.");
            }
        }
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        FragmentActivity context = getActivity();

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_automix_with_streaming, null);

        mMp3Checkbox = view.findViewById(R.id.C1);
        // Seeds the new view from the stored state, so a value given to setMp3Checkbox before the
        // dialog existed shows up; this runs before the listener is attached, so seeding does not
        // trigger it.
        mMp3Checkbox.setChecked(mMp3CheckboxResult);
        // Copies every user toggle into the field, which is what isMp3Checkbox later returns.
        mMp3Checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                mMp3CheckboxResult = isChecked;
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view)
            .setTitle(R.string.D)
            .setCancelable(false)
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    mCallback.onPositiveButtonClick();
                }
            })
            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    mCallback.onNegativeButtonClick();
                }
            })
            .setNeutralButton(R.string.C, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    mCallback.onNeutralButtonClick();
                }
            });

        AlertDialog dialog = builder.create();

        // The window starts not focusable; onResume clears this flag again.
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        // Gives the dialog window the host decor view's current system UI visibility flags, so its
        // bar state matches the host's at the moment the dialog is created.
        dialog.getWindow().getDecorView().setSystemUiVisibility(getActivity().getWindow().getDecorView().getSystemUiVisibility());
        return dialog;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Drops the host reference; a callback from setCallback is dropped too, so after re-attach
        // the host must implement Callback or set it again.
        mCallback = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Clears the flag set in onCreateDialog so the buttons and checkbox accept input once the
        // fragment resumes; relies on the dialog that onCreateDialog returned.
        getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Takes precedence only if called before attach, since onAttach keeps a non-null callback;
     * onDetach drops it again.
     */
    public void setCallback(Callback mCallback) {
        this.mCallback = mCallback;
    }

    public void setMp3Checkbox(boolean mp3) {
        mMp3CheckboxResult = mp3;
        if (mMp3Checkbox != null) {
            mMp3Checkbox.setChecked(mMp3CheckboxResult);
        }
    }
}
