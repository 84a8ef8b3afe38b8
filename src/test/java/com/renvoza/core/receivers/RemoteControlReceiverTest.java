/*
 * Sends the media button key events the system would deliver to RemoteControlReceiver while deck A
 * holds a track. It checks that the first press starts deck A and the second pauses it.
 */
package com.renvoza.core.receivers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import com.belberio.android.sdk.soundsystem.library.deck.SSDeck;
import com.renvoza.start.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The headset's or a remote's media button, as the system hands it to the manifest's receiver. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class RemoteControlReceiverTest {

    /**
     * Targets the receiver class explicitly with an ACTION_DOWN event for keyCode, then idles the
     * main looper so the receiver has run before the caller asserts.
     */
    private static void press(Activity decks, int keyCode) {
        decks.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).setClass(decks, RemoteControlReceiver.class)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode)));
        Phone.idle();
    }

    @Test
    public void headsetButtonPlaysThenPausesTheDeck() {
        Activity decks = Phone.decksWithTrackOnDeckA();

        press(decks, KeyEvent.KEYCODE_HEADSETHOOK);
        assertTrue(SSDeck.getInstance().isPlaying(0));
        // The hook key and the play/pause key toggle the same deck; deck B stays stopped
        // throughout.
        press(decks, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertFalse(SSDeck.getInstance().isPlaying(0));
        assertFalse(SSDeck.getInstance().isPlaying(1));
    }
}
