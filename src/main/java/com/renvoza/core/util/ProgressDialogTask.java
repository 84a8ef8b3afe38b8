package com.renvoza.core.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.renvoza.core.R;

/**
 * Runs a job off the main thread while an indeterminate progress dialog, which can't be cancelled,
 * covers the screen. Subclasses do the job in doInBackground and call super.onPostExecute, which
 * closes the dialog. The context must be an activity's, since the dialog is shown in it.
 */
public class ProgressDialogTask extends AsyncTask<Void, Void, Void> {

    private final Context context;
    private ProgressDialog progressDialog;

    public ProgressDialogTask(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = ProgressDialog.show(context, null,
                context.getString(R.string.core_base_progress_wait), true, false);
    }

    @Override
    protected Void doInBackground(Void... params) {
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        progressDialog.dismiss();
    }
}
