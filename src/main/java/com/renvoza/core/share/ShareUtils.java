/*
 * Lists the apps able to share a mix and hands a chosen one either a link or an audio file,
 * exporting the mix first when it has no server link yet or is WAV. A Builder sets the application
 * context, package priorities and callback. queryShareActivities must run before share, since it
 * records the share type that share() dispatches on; it sorts its results by priority, then label.
 * The host activity is attached and detached around its lifecycle, and while none is attached
 * share starts no activity. One MixExportTask is held at a time, and its callbacks dismiss the
 * progress dialog, launch the share and notify the ShareCallback.
 */
package com.renvoza.core.share;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.belberio.android.sdk.multisource.renridex.model.local.RenriDex;
import com.renvoza.core.R;
import com.renvoza.core.session.MixExportTask;
import com.renvoza.core.ui.dialog.ProgressDialogFragment;

import java.io.File;
import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareUtils {

    /**
     * Values accepted by setShareType and passed on to ShareIntents.createIntent; 0, the field's
     * initial value, is neither.
     */
    public static final int SHARE_URL = 1;
    public static final int SHARE_FILE = 2;

    /**
     * Set only by queryShareActivities; until then it is 0 and share() returns false without doing
     * anything.
     */
    private int shareType;
    private PackageManager packageManager;
    private Context context;
    private ShareCallback listener;
    /**
     * Filled by Builder.build with entries of non-empty name and non-negative priority; read by
     * ResolveInfoComparator.
     */
    private Map<String, Integer> packagePriorities = new HashMap<>();
    /**
     * The current export; share cancels any previous one before creating the next.
     */
    private MixExportTask encodingTask;
    /**
     * A template that passes ShareBundle's build checks, used only to give the query intent its
     * shape; ShareIntents recognises its placeholder file URI and does not run it through
     * FileProvider.
     */
    private ShareBundle defaultBundle = new ShareBundle.Builder()
            .setUrl("http://www.sample.example")
            .setTitle("message")
            .setFileUri("content:///file")
            .setFileType(ShareIntents.getMimeType(RenriDex.AUDIO_FORMAT.MP3))
            .build();
    private ProgressDialogFragment progressDialog;
    private Activity activity;

    private ShareUtils() {

    }

    private void setShareType(int sharedType) {
        switch (sharedType) {
            case SHARE_FILE:
            case SHARE_URL:
                break;
            default:
                throw new IllegalArgumentException(
                        "shareType should be ShareUtils.SHARE_URL or ShareUtils.SHARE_FILE");
        }
        this.shareType = sharedType;
    }

    /**
     * Records the share type for later share calls, then asks the package manager for activities
     * that handle an intent built from defaultBundle, limited by MATCH_DEFAULT_ONLY to those
     * declaring the default category; the list is sorted in place with ResolveInfoComparator.
     */
    public List<ResolveInfo> queryShareActivities(int shareType, @NonNull Context context) {
        setShareType(shareType);
        List<ResolveInfo> activities = this.context.getPackageManager()
                .queryIntentActivities(ShareIntents.createIntent(this.shareType,
                        defaultBundle, context), PackageManager.MATCH_DEFAULT_ONLY);
        Collections.sort(activities, new ResolveInfoComparator(packageManager));
        return activities;
    }

    /**
     * Returns false only when no valid share type has been recorded, and otherwise true, even when
     * the share happens later after an export or no activity is attached. The bundle is preset
     * from the mix, so build() succeeds when the title is non-empty and the mix has a URL or a
     * file URI of known type.
     */
    public boolean share(final ResolveInfo info,
                         String title,
                         String message,
                         RenriDex mix) {
        final ShareBundle.Builder bundleBuilder = new ShareBundle.Builder()
                .setMix(mix)
                .setTitle(title)
                .setMessage(message);
        // A mix that already has a server link is shared straight away; otherwise it is exported
        // first and shared in onSuccess.
        if (shareType == SHARE_URL) {
            if (mix.getServerShareUrl() != null && !mix.getServerShareUrl().isEmpty()) {
                if (activity != null) {
                    String packageName = ShareIntents.startShareActivity(activity,
                            ShareIntents.createIntent(shareType, bundleBuilder.build(), activity), info);
                    if (listener != null) {
                        listener.onShared(packageName);
                    }
                }
            } else {
                // encode mix
                if (activity != null) {
                    // The dialog is shown only with an activity, but the export runs regardless.
                    progressDialog = new ProgressDialogFragment();
                    progressDialog.show(activity.getFragmentManager(), "");
                }
                // Only one export is kept; the previous task is cancelled before the field is
                // overwritten.
                if (encodingTask != null) {
                    encodingTask.cancel();
                }
                encodingTask = new MixExportTask(context, false, 1, mix) {

                    @Override
                    public void onProgress(long totalSize, long completeSize) {
                        super.onProgress(totalSize, completeSize);
                        if (progressDialog != null) {
                            // Fraction of bytes done, e.g. 250 of 1000 gives 0.25.
                            progressDialog.setProgress((float) completeSize / totalSize);
                        }
                    }

                    @Override
                    public void onSuccess() {
                        super.onSuccess();
                        NotificationManager notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
                        NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext);
                        builder.setContentTitle(appContext.getString(R.string.notification_mix_exported_title))
                                .setContentText(appContext.getString(R.string.notification_mix_exported_text))
                                .setSmallIcon(R.drawable.ic_notification)
                                .setColor(ContextCompat.getColor(appContext, R.color.notification_accent))
                                .setOngoing(false);
                        // The id is fixed at 0, so each finished export replaces the previous
                        // notification.
                        notificationManager.notify(0, builder.build());
                        // Dismisses only while the dialog is attached and resumed, so dismiss() is
                        // not called on a fragment that is not showing.
                        if (progressDialog != null && progressDialog.isAdded() && progressDialog.isResumed()) {
                            progressDialog.dismiss();
                        }
                        // Re-reads the URI, type and URL from the task's mix now, so the bundle
                        // uses the values present after the export rather than those read when
                        // share was called.
                        bundleBuilder.setMix(this.mix);
                        if (activity != null) {
                            String packageName = ShareIntents.startShareActivity(activity,
                                    ShareIntents.createIntent(shareType, bundleBuilder.build(), activity), info);
                            if (listener != null) {
                                listener.onShared(packageName);
                            }
                            encodingTask = null;
                        }
                    }

                    @Override
                    public void onEncodingProgressChanged(float ratio) {
                        super.onEncodingProgressChanged(ratio);
                        // update loading UI
                        if (progressDialog != null) {
                            progressDialog.setProgress(ratio);
                        }
                    }

                    @Override
                    public void onCanceled() {
                        super.onCanceled();
                        // The upload calls this just before it starts, as the task's notification does.
                        if (progressDialog != null) {
                            progressDialog.setMessage(appContext.getString(R.string.U1));
                        }
                    }
                };
                encodingTask.startEncoding();
            }
        } else if (shareType == SHARE_FILE) {
            // WAV mixes are exported first and shared from onEncodingCompleted; other formats are
            // shared directly from their current file URI.
            if (mix.getAudioFormat() == RenriDex.AUDIO_FORMAT.WAV) {
                if (activity != null) {
                    progressDialog = new ProgressDialogFragment();
                    progressDialog.show(activity.getFragmentManager(), "");
                }
                if (encodingTask != null) {
                    encodingTask.cancel();
                }
                encodingTask = new MixExportTask(context, true, 1, mix) {
                    @Override
                    public void onEncodingCompleted(String path) {
                        super.onEncodingCompleted(path);
                        File f = new File(path);
                        // The output path must name an existing regular file; otherwise the dialog
                        // closes and an error toast is shown instead of sharing.
                        if (f.exists() && f.isFile()) {
                            // dismissAllowingStateLoss lets the dialog close even after the
                            // activity has saved its state.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (progressDialog != null) {
                                        progressDialog.dismissAllowingStateLoss();
                                    }
                                }
                            });
                            // As in the URL branch, picks up the task's mix after the export
                            // before building the bundle.
                            bundleBuilder.setMix(this.mix);
                            if (activity != null) {
                                String selectedPackage = ShareIntents.startShareActivity(activity,
                                        ShareIntents.createIntent(shareType, bundleBuilder.build(), activity), info);
                                if (listener != null) {
                                    listener.onShared(selectedPackage);
                                }
                            }
                            encodingTask = null;
                        } else {
                            encodingTask = null;
                            showEncodingError();
                        }
                    }

                    // The dialog dismissal and the toast are both posted through the task's
                    // handler.
                    private void showEncodingError() {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (progressDialog != null) {
                                    progressDialog.dismissAllowingStateLoss();
                                }
                                Toast.makeText(appContext, R.string.share_encoding_error, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void onEncodingProgressChanged(float ratio) {
                        super.onEncodingProgressChanged(ratio);
                        // update loading UI
                        if (progressDialog != null) {
                            progressDialog.setProgress(ratio);
                        }
                    }

                };
                encodingTask.startEncoding();
            } else {
                // A non-WAV file is shared immediately; build() throws if the format has no MIME
                // type and the mix has no URL.
                if (activity != null) {
                    String packageName = ShareIntents.startShareActivity(activity,
                            ShareIntents.createIntent(shareType, bundleBuilder.build(), activity), info);
                    if (listener != null) {
                        listener.onShared(packageName);
                    }
                }
            }
        } else {
            // Reached when queryShareActivities has not run, leaving shareType at 0.
            return false;
        }
        return true;
    }

    public interface ShareCallback {

        void onShared(String packageName);
    }

    /**
     * Puts activities with a priority entry before those without, higher priority first, and
     * orders the rest by label under a primary-strength collator; it reads the outer
     * packagePriorities.
     */
    private class ResolveInfoComparator implements Comparator<ResolveInfo> {

        private final Collator collator = Collator.getInstance();
        private PackageManager packageManager;

        public ResolveInfoComparator(PackageManager packageManager) {
            // PRIMARY strength ignores case and accent differences, so "maps" and "Maps" compare
            // equal.
            collator.setStrength(Collator.PRIMARY);
            this.packageManager = packageManager;
        }

        @Override
        public int compare(ResolveInfo lhs, ResolveInfo rhs) {
            String lhsPackageName = lhs.activityInfo.packageName;
            String rhsPackageName = rhs.activityInfo.packageName;
            Integer lhsPriority = packagePriorities.get(lhsPackageName);
            Integer rhsPriority = packagePriorities.get(rhsPackageName);
            // With priorities 5 and 2, -(5 compareTo 2) is negative, so the entry with 5 sorts
            // first.
            if (lhsPriority != null && rhsPriority != null) {
                // higher priority first
                return -lhsPriority.compareTo(rhsPriority);
            } else if (lhsPriority != null) {
                // only lhs has a priority: lhs first
                return -1;
            } else if (rhsPriority != null) {
                // only rhs has a priority: rhs first
                return 1;
            } else {
                // alphabetically by label, falling back to the activity name
                CharSequence lhsLabel = lhs.loadLabel(packageManager);
                // Falls back to the activity class name when no label is returned.
                if (lhsLabel == null) {
                    lhsLabel = lhs.activityInfo.name;
                }
                CharSequence rhsLabel = rhs.loadLabel(packageManager);
                if (rhsLabel == null) {
                    rhsLabel = rhs.activityInfo.name;
                }
                return collator.compare(lhsLabel.toString(), rhsLabel.toString());
            }
        }
    }

    /**
     * Share activities are launched from this activity; attach and detach it around the activity
     * lifecycle.
     */
    public void attach(Activity activity) {
        this.activity = activity;
    }

    public void detach(Activity activity) {
        // Clears only the activity that is attached, so a late detach from an older activity
        // leaves a newer one in place.
        if (this.activity == activity) {
            this.activity = null;
        }
    }

    /**
     * Collects the context, priorities and listener; build() requires with(Context) and returns
     * the ShareUtils created in the constructor, so each Builder yields one instance.
     */
    public static class Builder {

        private ShareUtils shareUtils;
        private Context context;
        private Map<String, Integer> priorities = new HashMap<>();

        public Builder() {
            this.shareUtils = new ShareUtils();
        }

        public Builder with(Context context) {
            this.context = context;
            return this;
        }


        /**
         * Entries with an empty name or a negative priority are dropped at build(); a repeated
         * name keeps the last priority.
         */
        public Builder setPackagePriority(String name, int priority) {
            priorities.put(name, priority);
            return this;
        }

        public ShareUtils build() {
            if (this.context == null) {
                throw new IllegalArgumentException("use with(Context)");
            }
            // The application context is kept, so the instance does not hold the passed activity
            // or another short-lived context.
            shareUtils.context = this.context.getApplicationContext();
            shareUtils.packageManager = shareUtils.context.getPackageManager();
            for (Map.Entry<String, Integer> entry : priorities.entrySet()) {
                if (entry.getKey() != null && !entry.getKey().isEmpty()
                        && entry.getValue() != null && entry.getValue() >= 0) {
                    shareUtils.packagePriorities.put(entry.getKey(), entry.getValue());
                }
            }
            return shareUtils;
        }

        /**
         * Writes straight into the instance under construction, unlike priorities, which are
         * copied at build().
         */
        public Builder setListener(ShareCallback listener) {
            shareUtils.listener = listener;
            return this;
        }
    }
}
