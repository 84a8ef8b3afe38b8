/*
 * Confirmation dialog fragment for emptying the play queue: onCreateDialog builds an alert whose
 * OK button clears the shared QueueManager instance and whose Cancel button only closes it.
 */
package com.renvoza.core.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.renvoza.core.R;
import com.renvoza.core.automix.QueueManager;

/**
 * Asks before clearing the play queue, and clears it when confirmed.
 */
@SuppressWarnings("deprecation")
public class ClearQueueDialog extends DialogFragment {

    public static ClearQueueDialog newInstance() {
        return new ClearQueueDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The fragment holds no arguments or state, so a recreated fragment rebuilds the same
        // alert; the queue is cleared only from the positive button, not on cancel or dismissal.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.clear_queue_dialog_title)
                .setMessage(R.string.clear_queue_dialog_message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        QueueManager.getInstance().clear();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
