/*
 * Builds the production tracker by connecting PlaybackTrackerImpl to the audio engine through an
 * anonymous PlaybackSource. Ticks come from a TimerReceiver, loaded tracks come from DeckManager,
 * and play state comes from the first controller of each deck in SSDeck. Deck start and stop
 * changes reach the tracker through one playing-status observer attached to decks 0 and 1.
 * Registration reports false while those controllers are not ready, so the tracker can try again.
 */
package com.renvoza.core.playtracking;

import android.content.Context;

import androidx.annotation.Nullable;

import com.belberio.android.sdk.multisource.datamodels.Track;
import com.belberio.android.sdk.soundsystem.library.deck.SSDeck;
import com.belberio.android.sdk.soundsystem.library.deck.SSDeckController;
import com.belberio.android.sdk.soundsystem.library.deck.SSDeckControllerCallbackManager;
import com.belberio.android.sdk.soundsystem.library.event.SSPlayingStatusObserver;
import com.renvoza.core.automix.DeckManager;
import com.renvoza.core.receivers.TimerReceiver;
import com.renvoza.core.util.Preconditions;

import java.util.List;

/**
 * Factory: creates a tracking engine using the right source.
 */
class PlaybackTrackerFactory {
    private final Context context;

    PlaybackTrackerFactory(Context context) {
        Preconditions.checkNotNull(context);
        // Only the application context is kept, so the long-lived tracker does not hold on to the
        // caller's own context, such as an activity.
        this.context = context.getApplicationContext();
    }

    private PlaybackTrackerImpl.PlaybackSource createSource() {
        return new PlaybackTrackerImpl.PlaybackSource() {
            @Override
            public void setTickListener(final PlaybackTrackerImpl.TickListener listener) {
                // Each call registers a new receiver. super runs first so TimerReceiver's own
                // handling still happens before the deck time and deck id are forwarded to the
                // tracker.
                TimerReceiver receiver = new TimerReceiver(PlaybackTrackerFactory.this.context) {
                    @Override
                    public void onUpdateTimeDeck(int timeMillis, int deckId) {
                        super.onUpdateTimeDeck(timeMillis, deckId);
                        listener.onTick(timeMillis, deckId);
                    }
                };

                TimerReceiver.registerTimerReceiver(receiver);
            }

            @Override
            public boolean registerDeckListener(PlaybackTrackerImpl.DeckStateListener listener) {
                return PlaybackTrackerFactory.this.registerObservers(listener);
            }

            @Override
            public long now() {
                // This is wall-clock time; the tracker subtracts it between ticks to measure how
                // long a track has played.
                return System.currentTimeMillis();
            }

            @Nullable
            @Override
            public Track getTrack(int deckId) {
                DeckManager manager = DeckManager.getInstance(PlaybackTrackerFactory.this.context);
                return manager.getLoadedTrack(deckId);
            }

            @Override
            public boolean isDeckPlaying(int deckId) {
                SSDeck deck = SSDeck.getInstance();
                List<SSDeckController> controllers = deck.getDeckControllersForId(deckId);
                // A deck with no controller counts as not playing; otherwise only the first
                // controller is asked.
                if (controllers.isEmpty()) {
                    return false;
                }
                SSDeckController controller = controllers.get(0);
                return controller.isPlaying();
            }
        };
    }

    private boolean registerObservers(PlaybackTrackerImpl.DeckStateListener listener) {
        SSDeck deckData = SSDeck.getInstance();
        List<SSDeckController> left = deckData.getDeckControllersForId(0);
        List<SSDeckController> right = deckData.getDeckControllersForId(1);
        // Both decks must be ready before anything is attached. Returning false here leaves no
        // half-registered observer, so a later retry cannot attach a second observer to one deck.
        if (left.isEmpty() || right.isEmpty()) {
            // Deck controllers are not available yet
            return false;
        }
        SSDeckController leftController = left.get(0);
        SSDeckController rightController = right.get(0);

        SSDeckControllerCallbackManager leftCallbacks = leftController.getSSDeckControllerCallbackManager();
        SSDeckControllerCallbackManager rightCallbacks = rightController.getSSDeckControllerCallbackManager();

        // One observer serves both decks, and each callback takes the deck id from the controller
        // passed to it.
        SSPlayingStatusObserver observer = createPlayingObserver(listener);
        leftCallbacks.addPlayingStatusObserver(observer);
        rightCallbacks.addPlayingStatusObserver(observer);
        return true;
    }

    private SSPlayingStatusObserver createPlayingObserver(final PlaybackTrackerImpl.DeckStateListener deckListener) {
        return new SSPlayingStatusObserver() {
            @Override
            public void onPlayingStatusDidChange(boolean playing, SSDeckController deckController) {
                int deckId = deckController.getDeckId();
                if (playing) {
                    deckListener.onStarted(deckId);
                } else {
                    deckListener.onStopped(deckId);
                }
            }

            // End of music sends nothing here; stops reach the tracker only through the
            // playing-status change.
            @Override
            public void onEndOfMusic(SSDeckController deckController) {
            }
        };
    }

    PlaybackTracker create() {
        PlaybackTrackerImpl.PlaybackSource source = createSource();
        return new PlaybackTrackerImpl(source);
    }
}
