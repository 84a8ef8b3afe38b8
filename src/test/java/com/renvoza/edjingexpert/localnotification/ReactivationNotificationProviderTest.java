/*
 * Tests the daily job that posts reactivation notifications. postedDaysAfterActivation sets the
 * stored last-activation time to the given number of days ago, clears the notifications, runs the
 * job once, and returns each posted title joined with the id from its tap intent. The first test
 * walks the days past the 10-day and 24-day marks. The second follows a tap through the loading
 * screen to the decks.
 */
package com.renvoza.edjingexpert.localnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;
import android.view.View;

import com.belberio.android.sdk.localnotifications.library.AppInfo;
import com.belberio.apps.renvoza.expert.le.R;
import com.renvoza.edjingexpert.activities.LoadingActivity;
import com.renvoza.edjingexpert.activities.PlatineActivity;
import com.renvoza.start.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReactivationNotificationProviderTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications =
            (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /** Runs the daily job {@code days} after the last activation of the app, and returns what it posted. */
    private List<String> postedDaysAfterActivation(double days) {
        // Sets the last-activation time in the app-info preferences; commit writes synchronously
        // before the job runs. For 10.1 days the time written is the current time minus
        // 872,640,000 ms.
        app.getSharedPreferences("AppInfo.PREFERENCES_APP_INFO", Context.MODE_PRIVATE).edit()
                .putLong("AppInfo.PREFERENCES_KEY_LAST_ACTIVATION_TIMESTAMP",
                        System.currentTimeMillis() - (long) (days * DateUtils.DAY_IN_MILLIS)).commit();
        // Clearing first means the returned list holds only what this run posted.
        notifications.cancelAll();
        LocalNotificationUserReceiver job = Robolectric.setupService(LocalNotificationUserReceiver.class);
        // The job is started directly with null parameters instead of being run by the scheduler.
        job.onStartJob(null);
        List<String> posted = new ArrayList<>();
        for (Notification notification : shadowOf(notifications).getAllNotifications()) {
            // The tap intent saved in the content PendingIntent carries the notification id extra.
            Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
            posted.add(shadowOf(notification).getContentTitle() + " / "
                    + tap.getStringExtra("LocalNotificationBuilderExpert.KEY_LOCAL_NOTIFICATION_ID"));
        }
        return posted;
    }

    private String title(int id, String notificationId) {
        // Builds the expected entry in the same "title / id" form that postedDaysAfterActivation
        // returns.
        return app.getString(id) + " / " + notificationId;
    }

    @Test
    public void theDailyJobPostsEachReactivationOnceItsDaysSinceTheLastActivationHavePassed() {
        new AppInfo(app).recordActivation();
        // Recording an activation schedules job 6854 for the receiver class, with a period of one
        // day.
        JobInfo job = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(6854);
        assertEquals(LocalNotificationUserReceiver.class.getName(), job.getService().getClassName());
        assertEquals(DateUtils.DAY_IN_MILLIS, job.getIntervalMillis());

        // Nothing is posted at 9.9 days and the first notification appears at 10.1. It is not
        // repeated at 11 or 23.9 days, and the second notification appears at 24.1.
        assertTrue(postedDaysAfterActivation(9.9).isEmpty());
        assertEquals(List.of(title(R.string.local_notification_2_title, "notif_reactivation_1.0")),
                postedDaysAfterActivation(10.1));
        assertTrue(postedDaysAfterActivation(11).isEmpty());
        assertTrue(postedDaysAfterActivation(23.9).isEmpty());
        assertEquals(List.of(title(R.string.local_notification_3_title, "notif_reactivation_2.0")),
                postedDaysAfterActivation(24.1));

        // A new activation restarts the count, so the first notification is posted again at 10.1
        // days.
        new AppInfo(app).recordActivation();
        assertTrue(postedDaysAfterActivation(9.9).isEmpty());
        assertEquals(List.of(title(R.string.local_notification_2_title, "notif_reactivation_1.0")),
                postedDaysAfterActivation(10.1));
    }

    /**
     * A tap on the notification opens the decks; the app isn't running, so they go through the
     * loading screen first, which hands the notification's id on to them.
     */
    @Test
    public void tappingAReactivationOpensTheDecksThroughTheLoadingScreen() throws Exception {
        new AppInfo(app).recordActivation();
        postedDaysAfterActivation(10.1);
        // Takes the tap intent of the first reactivation just posted.
        Intent tap = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();

        // the decks hand over in onCreate and finish, as a phone then stops there
        Activity opened = Robolectric.buildActivity(PlatineActivity.class, tap).create().get();
        assertTrue(opened.isFinishing());
        Activity loading = Phone.follow(opened);
        assertTrue(loading instanceof LoadingActivity);
        // Permissions are granted, then the test waits until the loading screen's choices are
        // visible at full opacity before it taps one.
        Phone.answerPermissions(loading, true);
        View choices = loading.findViewById(R.id.container_splash_tuto);
        Phone.waitFor(() -> choices.getVisibility() == View.VISIBLE && choices.getAlpha() == 1f);
        Phone.click(loading.findViewById(R.id.btn_mix_right_now));
        Activity decks = Phone.follow(loading);
        assertTrue(decks instanceof PlatineActivity);
        // The notification id reached the decks' intent by way of the loading screen.
        assertEquals("notif_reactivation_1.0",
                decks.getIntent().getStringExtra("LocalNotificationBuilderExpert.KEY_LOCAL_NOTIFICATION_ID"));
        assertTrue(decks.findViewById(R.id.platineLeftBandButtonPlayerDeckA).isShown());
    }
}
