/*
 * Replaces the playback queue with the given tracks on a background AsyncTask while a
 * non-cancelable progress dialog covers the activity, then finishes the activity with a result
 * code. The activity must be set before execute, because onPreExecute uses it to build and tint
 * the dialog.
 */
package com.renvoza.core.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

import com.belberio.android.sdk.multisource.datamodels.Track;
import com.renvoza.core.R;
import com.renvoza.core.automix.QueueManager;

import java.util.List;

public class TrackImporter {

    public static void importTracks(Activity activity, List<Track> tracks) {
        ImportTask importTask = new ImportTask();
        importTask.setActivity(activity);
        importTask.execute(tracks);
    }

    private static class ImportTask extends AsyncTask<List<Track>, Void, Void> {

        private Activity activity;
        private ProgressDialog progressDialog;

        @Override
        protected Void doInBackground(List<Track>... params) {
            QueueManager.getInstance().clear();
            QueueManager.getInstance().addTracks(params[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Runs on the UI thread after the import. The dialog from onPreExecute is dismissed
            // before the activity finishes with the fixed result code.
            progressDialog.dismiss();
            activity.setResult(-40);
            activity.finish();
        }

        public void setActivity(Activity activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(activity,
                    activity.getString(R.string.import_tracks_progress), "", true, false);
            ProgressBar progressBar = (ProgressBar)progressDialog.findViewById(android.R.id.progress);

            // The dialog's layout may have no view with this id, so tinting is skipped when it is
            // not found.
            if (progressBar != null) {
                int color = ContextCompat.getColor(activity, R.color.p);
                progressBar.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            }
        }
    }
}
