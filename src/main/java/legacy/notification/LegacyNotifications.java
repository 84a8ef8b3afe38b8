package legacy.notification;

import android.app.Notification;
import android.content.Context;

/**
 * Setup of the playback notifications on systems older than Lollipop (API 21), where a notification
 * shows its expanded layout, and so its buttons, only at the top of the list.
 */
public final class LegacyNotifications {

    private LegacyNotifications() {
    }

    @SuppressWarnings("deprecation")
    public static void prepareAutomixNotification(Context context, Notification notification) {
        notification.priority = Notification.PRIORITY_MAX;
    }

    @SuppressWarnings("deprecation")
    public static void prepareDeckNotification(Context context, Notification notification) {
        notification.priority = Notification.PRIORITY_MAX;
    }
}
