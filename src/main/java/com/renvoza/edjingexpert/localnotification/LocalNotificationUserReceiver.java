package com.renvoza.edjingexpert.localnotification;

import com.belberio.android.sdk.localnotifications.library.NotificationSource;
import com.belberio.android.sdk.localnotifications.library.UserReceiver;

public class LocalNotificationUserReceiver extends UserReceiver {


    @Override
    protected NotificationSource getNotificationSource() {
        return new ReactivationNotificationProvider();
    }
}
