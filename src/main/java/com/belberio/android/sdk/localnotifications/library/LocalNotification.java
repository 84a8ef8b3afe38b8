package com.belberio.android.sdk.localnotifications.library;

import android.app.PendingIntent;
import android.content.Context;

/**
 * This class describes a local notification to display on the device running the application.
 * <p>
 * A local notification can be built using the {@link Builder Builder} class which provides
 * several parameters.<br/>
 * This object cannot be created on its own or any other way,
 * other than with this builder class.
 * <p>
 * The local notification draws the user's attention to an app in a non-intrusive way.<br/>
 * In order to display the notification, it returns an object which contains the medium of the
 * notification, including the notification icon, the notification id, a title, a text and
 * a custom action. This object provides the required parameters as factories, giving a PendingIntent,
 * a notification id and so on. So it can be integrated with any Android notification manager.<p>
 */
public class LocalNotification {

/* -------------------------------------------------------------------------------------------------------------
    ATTRIBUTES
 * ------------------------------------------------------------------------------------------------------------ */

    private int type;

    /**
     * Passed to NotificationManager.notify; posting again with the same id replaces the shown
     * notification.
     */
    private int notificationId;
    /**
     * Resource ids. The icon is used as is, while the title and text are resolved with
     * context.getString at post time. build rejects 0 for all three.
     */
    private int iconId;
    private int titleId;
    private int textId;

    private ActionIntentProvider action;
    /**
     * Milliseconds since the epoch: the reference timestamp from AppInfo plus the builder's
     * duration.
     */
    private long expirationTimestamp;
    private String id;

/* -------------------------------------------------------------------------------------------------------------
    GETTERS
 * ------------------------------------------------------------------------------------------------------------ */

    public ActionIntentProvider getAction() {
        return action;
    }

    public int getIconId() {
        return iconId;
    }

    public String getId() {
        return id;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public int getTextId() {
        return textId;
    }

    public long getExpirationTimestamp() {
        return expirationTimestamp;
    }

    public int getTitleId() {
        return titleId;
    }

    public int getType() {
        return type;
    }

    private LocalNotification() {
    }

/* -------------------------------------------------------------------------------------------------------------
    BUILDER
 * ------------------------------------------------------------------------------------------------------------ */

    /**
     * Creates local notify with parameters<br/>
     * Use the {@link #setNotificationId(int)}, {@link #setTitleId(int)} and {@link #setTextId(int)} methods
     * to set notification content.
     * The notification id must be unique within the application.
     * <p>
     * This builder provides a way to give an end date to show the notification.
     * Please use {@link #setTypeAndDuration(int, long)} method to specify the desired behaviour.
     * This allows to do show for {@link #SINCE_INSTALLATION} or {@link #SINCE_LAST_ACTIVATION}<p>
     * At the end, calls {@link #build()} to get the notification instance.
     */
    public static class Builder {

        /**
         * Setters write straight into this one instance. build returns it without copying, so
         * setters called after build also change the notification already returned.
         */
        private LocalNotification notification;
        private AppInfo appInfo;

        public Builder() {
            notification = new LocalNotification();
        }


        /**
         * Provides the id to uniquely identify this notification. Mandatory.
         * @param id The id to uniquely identify this notification.
         * @return the current builder
         */
        public Builder setId(String id) {
            notification.id = id;
            return this;
        }


        /**
         * Gives information about the app.
         * It can be built using the {@link AppInfo} class.
         * @param appInfo an AppInfo object
         * @return the current builder
         */
        public Builder setAppInfo(AppInfo appInfo) {
            this.appInfo = appInfo;
            return this;

        }


        /**
         * Sets the notification id used when posting this notification. Mandatory.
         * @param notificationId the notification id.
         * @return the current builder
         */
        public Builder setNotificationId(int notificationId) {
            notification.notificationId = notificationId;
            return this;
        }


        /**
         * Sets the icon shown on the notification. Mandatory.
         * @param iconId id of the icon. It can't be 0.
         * @return the current builder
         */
        public Builder setIconId(int iconId) {
            notification.iconId = iconId;
            return this;
        }


        /**
         * Sets the title of the notification.
         * @param titleId id of the title of the notification.
         * @return the current builder
         */
        public Builder setTitleId(int titleId) {
            notification.titleId = titleId;
            return this;
        }


        /**
         * Sets the main text of the notification.
         * @param textId id of the text message.
         * @return the current builder.
         */
        public Builder setTextId(int textId) {
            notification.textId = textId;
            return this;
        }

        /**
         * Kept on the builder until build checks them. type starts at 0, which build rejects, so
         * setTypeAndDuration must be called first.
         */
        private int type;
        private long duration;

        /**
         * This builder handles two type of end date.
         * They both depend on a reference date and a duration between the reference date and the end date, in milliseconds.<br/>
         * There is the installation time of the application (the first time the user opened the application)
         * and the last activation time of the application (the time of the last known user access to the application).
         *
         * @param type The type of the date you want to use as a reference.
         *             It should be {@link #SINCE_INSTALLATION} to use the installation date as reference
         *             or {@link #SINCE_LAST_ACTIVATION} to use the last activation date as reference.
         * @param duration the duration in milliseconds between the reference date and the end of the notification display
         * @return the current builder
         */
        public Builder setTypeAndDuration(int type, long duration) {
            this.type = type;
            this.duration = duration;

            return this;
        }


        /**
         * Sets the action to launch, triggered by the notification tap.
         * @param actionIntentProvider the action to perform. Cannot be null
         * @return the current builder
         */
        public Builder setAction(ActionIntentProvider actionIntentProvider) {
            notification.action = actionIntentProvider;
            return this;
        }


        /**
         * Builds a consistent local notification object.
         * <p>
         * If one of these fields is not set correctly (0 or null), throws an IllegalArgumentException<br/>
         * Mandatory fields are:<ul>
         *     <li>id</li>
         *     <li>notification id</li>
         *     <li>icon id</li>
         *     <li>title id</li>
         *     <li>text id</li>
         *     <li>type: it should be {@link #SINCE_INSTALLATION} or {@link #SINCE_LAST_ACTIVATION}</li>
         *     <li>time to display: it can't equal 0</li>
         *     <li>action</li>
         *     <li>app info</li>
         * </ul>
         * @return a local notification.
         */
        public LocalNotification build() {
            // The checks run in this order, and the first failing one throws; nothing is computed
            // until all of them pass.
            if(notification.action == null) throw new IllegalArgumentException("action can't be null");

            if(appInfo == null) throw new IllegalArgumentException("appInfo can't be null");

            if(notification.id == null || notification.id.isEmpty()) throw new IllegalArgumentException("id can't be null or empty");

            if(notification.notificationId == 0) throw new IllegalArgumentException("notification id can't be 0");

            if(notification.iconId == 0) throw new IllegalArgumentException("icon id can't be 0");

            if(notification.titleId == 0) throw new IllegalArgumentException("title id can't be 0");

            if(notification.textId == 0) throw new IllegalArgumentException("text id can't be 0");

            if(type != SINCE_INSTALLATION && type != SINCE_LAST_ACTIVATION)
                throw new IllegalArgumentException("type should be LocalNotification.Builder.SINCE_INSTALLATION " +
                        "or LocalNotification.Builder.SINCE_LAST_ACTIVATION");

            // Only 0 is rejected; a negative duration gives an expiration before the reference
            // date.
            if(duration == 0) throw new IllegalArgumentException("duration can't equal 0");

            // For example, an installation at 1,000,000 ms with a duration of 86,400,000 ms
            // expires at 87,400,000 ms. The value uses the timestamps AppInfo holds at this
            // moment, and a sum past Long.MAX_VALUE wraps to a negative value.
            long expirationTimestamp = 0;
            if(type == SINCE_INSTALLATION) {
                expirationTimestamp = appInfo.getInstallationTimestamp() + duration;
            } else if(type == SINCE_LAST_ACTIVATION) {
                expirationTimestamp = appInfo.getLastActivationTimestamp() + duration;
            }

            // type is written to the notification only here, after validation, so it always holds
            // one of the two constants.
            notification.type = type;
            notification.expirationTimestamp = expirationTimestamp;

            return notification;
        }
    }


/* ************************************************************************************************************
    INTERFACE
 * ************************************************************************************************************ */

    public interface ActionIntentProvider {

        /**
         * @param context the current context
         * @return the pending intent triggered by the notification tap
         */
        PendingIntent createPendingIntent(Context context);

    }


/* ************************************************************************************************************
    CONSTANTS
 * ************************************************************************************************************ */

    /**
     * Type of the end date. It means that the expiration timestamp is computed from the installation timestamp.<br/>
     * Used as a parameter to {@link Builder#setTypeAndDuration(int, long)} method.
     */
    public static final int SINCE_INSTALLATION = 1;

    /**
     * Type of the end date. It means that the expiration timestamp is computed from the last activation timestamp.<br/>
     * Used as a parameter to {@link Builder#setTypeAndDuration(int, long)} method.
     */
    public static final int SINCE_LAST_ACTIVATION = 2;


}
