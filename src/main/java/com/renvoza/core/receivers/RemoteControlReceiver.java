/*
 * Turns hardware media-button presses into playback actions on the sound system's decks. The
 * static handleMediaButton does the work, so it can be called directly or through onReceive. It
 * acts only while the sound system is started. Play, pause and toggle keys go to the automix
 * manager's active deck, and the next key asks the automix manager to start its next transition.
 */
package com.renvoza.core.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.belberio.android.sdk.soundsystem.library.deck.SSDeck;
import com.belberio.android.sdk.soundsystem.library.deck.SSDeckController;
import com.belberio.android.sdk.soundsystem.library.soundsystem.SoundSystem;
import com.renvoza.core.automix.AutomixManager;

/**
 * BroadcastReceiver for remote control intent
 */
public class RemoteControlReceiver extends BroadcastReceiver {

    /**
     * Handle media button input intent.
     *
     * @param context       the application context.
     * @param remoteControl remoteControl input intent.
     * @return true if the intent was handled. false otherwise.
     */
    public static boolean handleMediaButton(Context context, Intent remoteControl) {
        boolean handled = false;
        // Bail out before touching SSDeck or the automix manager, so no deck controller is fetched
        // while the engine is stopped.
        if (!SoundSystem.isSoundSystemStarted()) {
            return handled;
        }

        AutomixManager automixManager = AutomixManager.getInstance(context);

        SSDeck ssDeck = SSDeck.getInstance();
        // Deck A's controller is fetched once up front and is used only to pick a fallback deck
        // when no deck is active.
        SSDeckController ssDeckAController = ssDeck.getDeckControllersForId(0).get(0);

        KeyEvent keyEvent = remoteControl.getParcelableExtra(android.content.Intent.EXTRA_KEY_EVENT);
        // Only the key-down event is acted on. The key-up of the same press is ignored, so one
        // press toggles playback once, not twice.
        if (keyEvent != null && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyEvent.getKeyCode()) {
                // The headset hook falls through to play/pause. For example, with no active deck
                // and deck A stopped, deck B is chosen; it is paused if it is playing, otherwise
                // started.
                case KeyEvent.KEYCODE_HEADSETHOOK:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    int activeDeck = automixManager.getActiveDeck();
                    // -1: no active deck, fall back to deck A if it is playing, else deck B
                    if (activeDeck == -1) {
                        activeDeck = ssDeckAController.isPlaying() ? 0 : 1;
                    }

                    SSDeckController controller = ssDeck
                            .getDeckControllersForId(activeDeck)
                            .get(0);

                    if (controller.isPlaying()) {
                        controller.pause();
                    }
                    else {
                        controller.play();
                    }
                    handled = true;
                    break;

                // This uses the same fallback as the toggle, but calls play unconditionally,
                // whatever the deck's current state.
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    activeDeck = automixManager.getActiveDeck();
                    if (activeDeck == -1) {
                        activeDeck = ssDeckAController.isPlaying() ? 0 : 1;
                    }

                    controller = SSDeck.getInstance()
                            .getDeckControllersForId(activeDeck)
                            .get(0);

                    controller.play();
                    handled = true;
                    break;

                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    activeDeck = automixManager.getActiveDeck();
                    if (activeDeck == -1) {
                        activeDeck = ssDeckAController.isPlaying() ? 0 : 1;
                    }

                    controller = SSDeck.getInstance()
                            .getDeckControllersForId(activeDeck)
                            .get(0);

                    controller.pause();
                    handled = true;
                    break;

                // Next ignores which deck is active and leaves the choice of deck to the automix
                // transition.
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    automixManager.startNextTransition();
                    handled = true;
                    break;
            }
        }

        // This stays false for unknown key codes, a missing key event or a key-up, so the caller
        // can treat the press as unhandled.
        return handled;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions are ignored, and the handled flag is discarded here.
        if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            handleMediaButton(context, intent);
        }
    }
}
