package com.renvoza.edjingexpert.localnotification;

import com.belberio.android.sdk.localnotifications.library.NotificationSource;
import com.belberio.android.sdk.localnotifications.library.jobscheduler.LocalNotifJobService;

public class LocalNotificationUserReceiver extends LocalNotifJobService {


    @Override
    protected NotificationSource getNotificationProvider() {
        return new ReactivationNotificationProvider();
    }
}
