package com.renvoza.edjingexpert.localnotification;

import android.app.job.JobParameters;

import com.belberio.android.sdk.localnotifications.library.NotificationSource;
import com.belberio.android.sdk.localnotifications.library.jobscheduler.LocalNotifJobService;
import com.belberio.apps.renvoza.expert.le.R;
import com.renvoza.core.notifications.NotificationHelper;

public class LocalNotificationUserReceiver extends LocalNotifJobService {

    /**
     * The notifications are posted on the app's normal channel, which must exist from Android 8;
     * otherwise only a recording creates it.
     */
    @Override
    public boolean onStartJob(JobParameters params) {
        NotificationHelper.createChannel(this, getString(R.string.normal_notification_channel_name),
                getString(R.string.normal_notification_channel_description));
        return super.onStartJob(params);
    }

    @Override
    protected NotificationSource getNotificationProvider() {
        return new ReactivationNotificationProvider();
    }
}
