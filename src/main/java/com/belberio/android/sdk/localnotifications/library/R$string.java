/*
 * Holds the resource id that NotificationPoster reads as the notification channel id.
 */
package com.belberio.android.sdk.localnotifications.library;

public final class R$string {
    public static final int notificationChannelId;

    static {
        notificationChannelId = 2131886493;
    }

    private R$string() {}
}
