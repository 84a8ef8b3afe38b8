/*
 * Presses deck A's play button, checks that the newest service start targets PlaybackServiceApp,
 * and runs that service by hand with the intent. The collapsed notification must show deck A's
 * title in M3 while deck 0 plays, and its J3 button must pause deck 0.
 */
package com.renvoza.edjingexpert.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belberio.android.sdk.soundsystem.library.deck.SSDeck;
import com.belberio.apps.renvoza.expert.le.R;
import com.renvoza.start.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The media notification of a deck played on the decks screen, and its buttons. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class PlaybackServiceAppTest {

    @Test
    public void playingDeckAShowsItsTrackAndTheNotificationPausesIt() {
        Activity decks = Phone.decksWithTrackOnDeckA();
        Application app = decks.getApplication();
        Phone.click(decks.findViewById(R.id.platineLeftBandButtonPlayerDeckA));

        Intent update = null;
        // Keeps the last recorded start and drops the earlier ones; if none was recorded, update
        // stays null and the next line fails with a NullPointerException.
        for (Intent next = shadowOf(app).getNextStartedService(); next != null;
             next = shadowOf(app).getNextStartedService()) {
            update = next;
        }
        assertEquals(PlaybackServiceApp.class.getName(), update.getComponent().getClassName());
        PlaybackServiceApp service = Robolectric.buildService(PlaybackServiceApp.class, update)
                .create().startCommand(0, 1).get();
        // Gives the service 300 ms of clock before its notification is read.
        Phone.pass(300);

        Notification notification = shadowOf(service).getLastForegroundNotification();
        View shown = notification.contentView.apply(app, new FrameLayout(app));
        assertEquals("Electric Dawn", ((TextView) shown.findViewById(R.id.M3)).getText().toString());
        assertTrue(SSDeck.getInstance().isPlaying(0));

        shown.findViewById(R.id.J3).performClick();
        // Idling runs the click's queued work before playback is checked.
        Phone.idle();
        assertFalse(SSDeck.getInstance().isPlaying(0));
    }
}
