/*
 * Plays deck A from the decks screen, with Phone.load also applied to deck index 1, then builds
 * the playback service by hand from the last service intent that tap started, because
 * Robolectric's shadow application only records started services and does not run them. The
 * service's last foreground notification is then checked twice: its expanded view shows the deck-B
 * title and its D3 button sets deck 1 playing, and its content intent opens PlatineActivity.
 */
package com.renvoza.edjingexpert.receivers;

import static org.junit.Assert.assertEquals;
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
import com.renvoza.edjingexpert.activities.PlatineActivity;
import com.renvoza.edjingexpert.services.PlaybackServiceApp;
import com.renvoza.start.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The playback notification's expanded view and its tap, with a track on each deck. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class NotificationPlayerReceiverAppTest {

    @Test
    public void expandedNotificationPlaysDeckBAndItsTapOpensTheDecks() throws Exception {
        Activity decks = Phone.decksWithTrackOnDeckA();
        Phone.load(decks, 1, 2);
        Application app = decks.getApplication();
        Phone.click(decks.findViewById(R.id.platineLeftBandButtonPlayerDeckA));
        // Drains every recorded service start and keeps only the newest, so the service is built
        // from the latest one; with none recorded, update stays null.
        Intent update = null;
        for (Intent next = shadowOf(app).getNextStartedService(); next != null;
             next = shadowOf(app).getNextStartedService()) {
            update = next;
        }
        PlaybackServiceApp service = Robolectric.buildService(PlaybackServiceApp.class, update)
                .create().startCommand(0, 1).get();
        Phone.pass(300);

        Notification notification = shadowOf(service).getLastForegroundNotification();
        // Inflating into a throwaway FrameLayout parent gives real views whose text can be read
        // and whose clicks run.
        View expanded = notification.bigContentView.apply(app, new FrameLayout(app));
        assertEquals("Ocean Drive", ((TextView) expanded.findViewById(R.id.I3)).getText().toString());
        expanded.findViewById(R.id.D3).performClick();
        Phone.idle();
        assertTrue(SSDeck.getInstance().isPlaying(1));

        notification.contentIntent.send();
        Phone.idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(PlatineActivity.class.getName(), opened.getComponent().getClassName());
        // Exact equality: any flag beyond these two fails the check.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, opened.getFlags());
    }
}
