/*
 * Abstract supplier of the local notifications for a given context and app info.
 */
package com.belberio.android.sdk.localnotifications.library;

import android.content.Context;

import java.util.List;

public abstract class NotificationSource {
    public abstract List<LocalNotification> getNotifications(Context context, AppInfo appInfo);
}
