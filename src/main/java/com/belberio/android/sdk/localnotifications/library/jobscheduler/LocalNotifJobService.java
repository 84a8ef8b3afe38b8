/*
 * Abstract job service that, on each run, builds a NotificationQueue from the application context
 * and the subclass's notification source, then hands it to NotificationPoster, all within the
 * start call.
 */
package com.belberio.android.sdk.localnotifications.library.jobscheduler;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;

import androidx.annotation.RequiresApi;

import com.belberio.android.sdk.localnotifications.library.NotificationPoster;
import com.belberio.android.sdk.localnotifications.library.NotificationQueue;
import com.belberio.android.sdk.localnotifications.library.NotificationSource;

/**
 * JobService to be scheduled by the JobScheduler.
 */
@RequiresApi(26)
public abstract class LocalNotifJobService extends JobService  {

    @Override
    public boolean onStartJob(JobParameters params) {
        Context context = getApplicationContext();
        NotificationQueue queue = new NotificationQueue.Builder().setContext(context).setProvider(getNotificationProvider()).build();
        NotificationPoster.postNotification(context, queue);
        jobFinished(params, true);
        // Returning false tells the scheduler the work already finished synchronously in this
        // call.
        return false;
    }

    /**
     * Subclasses supply the source of notifications queued on every run.
     */
    protected abstract NotificationSource getNotificationProvider();

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
