/*
 * Shows a dialog that lets the user add a list of tracks to the QueueManager queue off the main
 * thread. Cancel calls onFirstLoad on the sheet listener and dismisses. Load makes the dialog
 * non-cancelable, swaps the pre-loading views for a progress bar and label, and starts
 * TrackProcessingTask. When the task finishes, it shows a toast, dismisses the dialog if it can,
 * and calls onAccepted on the track listener.
 */
package com.renvoza.core.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.belberio.android.sdk.multisource.datamodels.Track;
import com.renvoza.core.R;
import com.renvoza.core.automix.QueueManager;
import com.renvoza.core.listeners.ListOwnerCallback;
import com.renvoza.core.session.TrackActions;

import java.util.List;

public class TrackProgressDialog {


    //  PUBLIC METHODS


    public static Dialog create(final Activity activity, final List<Track> tracks, final TrackActions.TrackActionCallback listener, final ListOwnerCallback onSheetClosedListener) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();

        // Inflated with a null root, so the dialog view becomes the parent once setView attaches
        // it.
        View layout = inflater.inflate(R.layout.dialog_track_progress, null);

        builder.setView(layout);

        final Dialog dialog = builder.create();

        final View preLoadingLayout = layout.findViewById(R.id.x1);
        final ProgressBar progressBar = (ProgressBar) layout.findViewById(R.id.z1);
        final TextView progressLabel = (TextView) layout.findViewById(R.id.A1);

        Button cancelBtn = (Button) layout.findViewById(R.id.w1);
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                onSheetClosedListener.onFirstLoad();
                dialog.dismiss();
            }
        });

        Button loadBtn = (Button) layout.findViewById(R.id.y1);
        loadBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Back and outside touches can no longer close the dialog while tracks are added;
                // dismissal is left to the task.
                dialog.setCancelable(false);
                preLoadingLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                progressLabel.setVisibility(View.VISIBLE);

                // Runs the task with the same list passed to create; the button's click handler
                // does not wait for it.
                new TrackProcessingTask(activity, dialog, listener).execute(tracks);

            }
        });

        return dialog;

    }


    //  INNER CLASS

    private static class TrackProcessingTask extends AsyncTask<List<Track>, Void, Void> {


        //  ATTRIBUTES

        private Activity activity;
        /**
         * Kept so onPostExecute can dismiss the dialog after the work ends.
         */
        private Dialog dialog;
        private TrackActions.TrackActionCallback listener;


        //  CONSTRUCTORS

        public TrackProcessingTask(Activity activity, Dialog dialog, TrackActions
                .TrackActionCallback listener) {

            this.activity = activity;
            this.listener = listener;
            this.dialog = dialog;
        }


        //  OVERRIDE METHOD ASYNC TASK


        @Override
        protected Void doInBackground(List<Track>... args) {

            // Only the first list passed to execute is processed.
            List<Track> tracks = args[0];
            // Runs on the AsyncTask background thread, so the main thread stays responsive while
            // tracks are added.
            QueueManager.getInstance().addTracks(tracks);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // Runs on the main thread after addTracks returns. It toasts, dismisses the dialog,
            // and then reports onAccepted. The dialog is only dismissed while its activity still
            // exists. The task holds the activity and the dialog until this point.
            Toast.makeText(activity, activity.getString(R.string.z), Toast.LENGTH_SHORT).show();
            if (!activity.isDestroyed() && dialog.isShowing()) {
                dialog.dismiss();
            }
            // Called even when the activity was destroyed and the dialog was left undismissed.
            listener.onAccepted();

        }
    }
}
