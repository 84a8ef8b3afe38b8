/*
 * Drives the export of one mix: it encodes the mix to MP3 when needed, saves the new file location
 * on the mix, and then shares it through MixExporter, showing progress on an optional view holder
 * and in notifications. The task is its own listener for both steps. The expected order is
 * startEncoding, then encoding progress callbacks, then onEncodingCompleted, then, when not
 * auto-uploading, startUpload followed by upload progress and onSuccess or onFailed. Most
 * callbacks post their work to a Handler, so state and views change on the thread that built the
 * task. A single state value drives the progress text, and once cancel sets CANCELED, the
 * progress, completion and upload-failure callbacks leave it in place.
 */
package com.renvoza.core.session;

import android.animation.ObjectAnimator;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.belberio.android.sdk.multisource.core.MultiSourceLibrary;
import com.belberio.android.sdk.multisource.renridex.model.local.RenriDex;
import com.belberio.android.sdk.soundsystem.library.event.SSEncodingListener;
import com.renvoza.core.R;
import com.renvoza.core.adapters2.MixLibraryAdapter;
import com.renvoza.core.automix.MixExporter;
import com.renvoza.core.util.MediaScanHelper;
import com.renvoza.core.share.ShareIntents;
import com.renvoza.core.viewholders.MixLibraryViewHolder;
import app.renridex.source.RenriDexSource;
import app.source.offline.DownloadToken;
import app.source.offline.OfflineListener;

import java.io.File;

public class MixExportTask implements SSEncodingListener, OfflineListener {

    /**
     * States of the single state field; updateProgressText picks the text shown for each one, and
     * NONE leaves the text untouched.
     */
    private static final int NONE = 0;
    private static final int ENCODING = 1;
    private static final int ENCODED = 2;
    private static final int ENCODING_FAIL = 3;
    private static final int UPLOADING = 4;
    private static final int UPLOADED = 5;
    private static final int UPLOADING_FAIL = 6;
    private static final int CANCELED = 7;

    /**
     * Passed through to MixExporter.share when the upload starts.
     */
    protected int encodingMode;

    protected Handler handler;
    protected NotificationCompat.Builder notificationBuilder;

    protected ObjectAnimator progressAnimator;
    protected Context appContext;
    protected String encodedPath;
    protected String encodingLabel;
    protected String uploadingLabel;

    protected RenriDex mix;

    /**
     * When true, onEncodingCompleted stops after encoding instead of starting the upload, and
     * setViewHolder hides progress once encoding is done.
     */
    private boolean autoUpload = false;
    private boolean encodingDone = false;
    private boolean uploadDone = false;
    private MixLibraryViewHolder viewHolder;
    private MixLibraryAdapter host;
    private int state = NONE;

    public MixExportTask(MixLibraryAdapter host, int encodingMode, RenriDex mix) {
        this.autoUpload = false;
        this.host = host;
        this.appContext = host.getContext()
                              .getApplicationContext();
        this.encodingMode = encodingMode;
        this.mix = mix;
        // new Handler() binds to the constructing thread's Looper, so each constructor must run on
        // a thread that has one, such as the main thread.
        this.handler = new Handler();
    }

    public MixExportTask(boolean autoUpload, MixLibraryAdapter host, int encodingMode, RenriDex mix) {
        this.autoUpload = autoUpload;
        this.host = host;
        this.appContext = host.getContext()
                              .getApplicationContext();
        this.encodingMode = encodingMode;
        this.mix = mix;
        // Only this constructor sets the animator and the encoding and uploading labels; the
        // animator drives the property named progress on this task from 0 to 1 over 30 seconds.
        this.progressAnimator = ObjectAnimator.ofFloat(this, "progress", 0.0f, 1.0f)
                                              .setDuration(30000);

        this.encodingLabel = host.getContext()
                                 .getString(R.string.Q1);
        this.uploadingLabel = host.getContext()
                                  .getString(R.string.Y1);
        this.handler = new Handler();
    }

    public MixExportTask(Context context, boolean autoUpload, int encodingMode, RenriDex mix) {
        this.autoUpload = autoUpload;
        this.appContext = context.getApplicationContext();
        this.encodingMode = encodingMode;
        this.mix = mix;
        this.handler = new Handler();
    }

    private void updateProgressText(final float progress) {
        // The text change is posted again even when called from a posted task, so it runs after
        // the current handler task finishes.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (viewHolder != null) {
                    switch (state) {
                        case CANCELED:
                            viewHolder.progressText.setText(appContext.getString(R.string.P1));
                            break;

                        case NONE:
                            break;

                        case ENCODING:
                            // Progress from 0 to 1 is shown as a whole percent: 0.456 becomes 45,
                            // giving the label followed by 45%.
                            viewHolder.progressText.setText(encodingLabel + " " + (int) (progress * 100) + "%");
                            break;

                        case ENCODING_FAIL:
                            viewHolder.progressText.setText(appContext.getString(R.string.R1));
                            break;

                        case UPLOADING:
                            viewHolder.progressText.setText(uploadingLabel + " " + (int) (progress * 100) + "%");
                            break;
                        case UPLOADED:
                            viewHolder.progressText.setText(uploadingLabel + " 100%");
                            break;
                        case UPLOADING_FAIL:
                            viewHolder.progressText.setText(appContext.getString(R.string.Z1));
                            break;

                        case ENCODED:
                            viewHolder.progressText.setText(encodingLabel + " 100%");
                            break;
                    }
                }
            }
        });
    }

    @Override
    public void onProgress(long uploadedBytes, long totalBytes) {
        if (this.notificationBuilder != null) {
            NotificationManager notificationManager = (NotificationManager) this.appContext.getSystemService(Context.NOTIFICATION_SERVICE);
            // Runs on the caller's thread rather than the handler, and only after onCanceled has
            // created the builder; the byte counts are narrowed to int for the notification's
            // progress.
            this.notificationBuilder.setProgress((int) uploadedBytes, (int) totalBytes, false);
            // Id 42 is the ongoing progress notification that onCanceled posts and onSuccess
            // cancels.
            notificationManager.notify(42, this.notificationBuilder.build());
        }
    }

    @Override
    public void onSuccess() {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                if (state != CANCELED) {
                    uploadDone = true;
                    state = UPLOADED;
                }
                if (viewHolder != null) {
                    if (state != CANCELED) {
                        viewHolder.progressBar.setMax(100);
                        viewHolder.progressBar.setProgress(100);
                        updateProgressText(1.0f);
                        viewHolder.hideProgress();

                        // In this callback, the exporter listener for this mix, keyed by its data
                        // id, is removed only when a view holder is bound and the task was not
                        // canceled.
                        MixExporter.getInstance()
                                   .removeListener(mix.getDataId());
                    }
                }

                if (notificationBuilder != null) {

                    NotificationManager notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
                    // The ongoing progress notification is replaced by a dismissible completion
                    // notice posted under id 0.
                    notificationManager.cancel(42);

                    notificationBuilder.setContentTitle(appContext.getString(R.string.W1))
                            .setContentText(appContext.getString(R.string.V1))
                            .setSmallIcon(R.drawable.ic_notification)
                            .setColor(appContext.getResources()
                                    .getColor(R.color.r))
                            .setOngoing(false);

                    notificationManager.notify(0, notificationBuilder.build());
                }
            }
        });
    }

    @Override
    public void onCanceled() {
        NotificationManager notificationManager = (NotificationManager) this.appContext.getSystemService(Context.NOTIFICATION_SERVICE);

        // This callback creates the builder and an ongoing notification at 0 of 100, which later
        // onProgress calls update under the same id.
        this.notificationBuilder = new NotificationCompat.Builder(this.appContext);
        this.notificationBuilder.setContentTitle(this.appContext.getString(R.string.U1))
                .setSmallIcon(R.drawable.ic_notification)
                .setColor(this.appContext.getResources()
                        .getColor(R.color.r))
                .setProgress(100, 0, false)
                .setOngoing(true);

        notificationManager.notify(42, this.notificationBuilder.build());
    }

    @Override
    public void onFailed(final DownloadToken downloadToken) {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                if (state != CANCELED) {
                    if (viewHolder != null) {
                        // Upload progress uses the bar's primary progress, while encoding uses its
                        // secondary progress.
                        viewHolder.progressBar.setProgress(0);
                    }

                    state = UPLOADING_FAIL;
                    updateProgressText(0.0f);
                    downloadToken.toString();
                    if (viewHolder != null) {
                        viewHolder.hideProgress();
                    }
                }
                // The toast shows on every failure, including after cancel.
                Toast.makeText(appContext, "Upload failed", Toast.LENGTH_LONG)
                        .show();
            }
        });
    }

    public void cancel() {
        // Apart from onEncodingFailed, which sets ENCODING_FAIL regardless, later callbacks see
        // CANCELED and skip their state and progress updates.
        state = CANCELED;
        if (this.viewHolder != null) {
            this.viewHolder.hideProgress();
        }
    }

    public void setViewHolder(MixLibraryViewHolder viewHolder) {
        this.viewHolder = viewHolder;
        // && binds tighter than ||, so progress is hidden when the upload finished, or when
        // encoding finished with auto upload on and no upload will follow.
        if (viewHolder != null && (this.uploadDone || this.encodingDone && this.autoUpload)) {
            viewHolder.hideProgress();
        }
    }

    // Encodes the mix to MP3 unless it already is one
    public void startEncoding() {
        RenriDex.AUDIO_FORMAT format = mix.getAudioFormat();

        if (format != RenriDex.AUDIO_FORMAT.MP3) {
            MixExporter.getInstance()
                       .exportMix(this.mix, MixExportTask.this);
        } else { // already MP3: treated as encoded
            // For an MP3 mix, the completion callback runs at once on the caller's thread, with
            // the mix's current data URI as the output path.
            onEncodingCompleted(mix.getDataUri());
        }
    }

    public void startUpload() {
        MixExporter.getInstance()
                   .share(this.mix, ShareIntents.getDefaultTitle(this.appContext), MixExportTask.this, this.encodingMode);
    }

    // Without auto upload, the upload starts right away unless the task is canceled or already uploading
    @Override
    public void onEncodingCompleted(String outPath) {
        if ((this.state != CANCELED) && (outPath != null)) {
            File file = new File(outPath);
            if (file.exists() && file.isFile()) {

                // A new output file is handed to MediaScanHelper with its path and extension; then
                // the mix is pointed at the file as MP3 and saved through source 1.
                MediaScanHelper connection = new MediaScanHelper(this.appContext, outPath, ".mp3");
                connection.connect();

                this.mix.setDataUri(Uri.fromFile(file)
                        .toString());
                this.mix.setAudioFormat(RenriDex.AUDIO_FORMAT.MP3);

                RenriDexSource mixSource = (RenriDexSource) MultiSourceLibrary.getInstance()
                                               .getSource(1);
                mixSource.saveMix(this.mix);
                mixSource.getDownloadedTracks(0);
            }
        }
        // The output path is kept even when it is null or the task is canceled.
        this.encodedPath = outPath;
        if (this.state != CANCELED) {

            this.state = ENCODED;
        }

        // Setting encodingDone before the early return lets setViewHolder hide the progress for
        // auto-upload tasks.
        this.encodingDone = true;
        if (this.autoUpload || this.state == CANCELED || this.state == UPLOADING || this.state == UPLOADED) {
            MixExporter.getInstance()
                       .removeListener(this.mix.getDataId());
            return;
        }

        // Posting starts the upload after this callback returns, on the handler's thread rather
        // than the thread that reported completion.
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                startUpload();
            }
        });
    }

    @Override
    public void onEncodingFailed(int errorCode) {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                // This is the one callback that sets its state without checking for CANCELED.
                state = ENCODING_FAIL;
                if (viewHolder != null) {
                    viewHolder.progressBar.setSecondaryProgress(0);
                    updateProgressText(0.0f);
                }
            }
        });
    }

    @Override
    public void onEncodingProgressChanged(final float progress) {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                if (state != CANCELED) {
                    if (viewHolder != null) {
                        viewHolder.progressBar.setMax(100);
                        // Encoding progress from 0 to 1 fills the secondary bar out of 100, so
                        // 0.25 shows as 25.
                        viewHolder.progressBar.setSecondaryProgress((int) (progress * 100));
                    }
                    state = ENCODING;
                    updateProgressText(progress);
                }
            }
        });
    }
}
