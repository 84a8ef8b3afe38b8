/*
 * Polls both decks once a second while either is playing. On each poll it broadcasts each deck's
 * current position and, while automix runs, signals an automix start once a deck nears the end of
 * its track, within the transition length. Track durations are cached per deck: they are read at
 * construction for decks that are already loaded, refreshed by successful load callbacks and reset
 * to 0 by failed loads. startUpdates and stopUpdates use isScheduled to avoid posting a second
 * polling chain.
 */
package com.renvoza.core.automix;

import android.content.Context;
import android.os.Handler;

import com.belberio.android.sdk.soundsystem.library.deck.SSDeck;
import com.belberio.android.sdk.soundsystem.library.deck.SSDeckController;
import com.belberio.android.sdk.soundsystem.library.deck.SSDeckControllerCallbackManager;
import com.belberio.android.sdk.soundsystem.library.event.SSLoadTrackObserver;
import com.renvoza.core.receivers.TimerReceiver;

public class DeckTimeTracker implements Runnable, SSLoadTrackObserver {

    /**
     * Created without a looper argument, so it binds to the looper of the thread that builds the
     * tracker, and run executes on that thread.
     */
    private Handler handler = new Handler();

    private SSDeckController[] deckControllers;
    private SSDeckControllerCallbackManager[] deckCallbacks;
    private Context context;
    /**
     * Duration in milliseconds, indexed by deck id 0 or 1; 0 means unknown, and run then skips the
     * automix check for that deck.
     */
    private double deckDurations[];
    /**
     * Set only by startUpdates and cleared only by stopUpdates; run reposts itself without
     * touching it.
     */
    private boolean isScheduled;
    private AutomixManager automixManager;

    public DeckTimeTracker(Context context) {
        this.context = context;
        deckControllers = new SSDeckController[2];
        deckCallbacks = new SSDeckControllerCallbackManager[2];
        deckControllers[0] = SSDeck.getInstance().getDeckControllersForId(0).get(0);
        this.deckCallbacks[0] = deckControllers[0].getSSDeckControllerCallbackManager();
        this.deckCallbacks[0].addLoadTrackObserver(this);
        deckControllers[1] = SSDeck.getInstance().getDeckControllersForId(1).get(0);
        this.deckCallbacks[1] = deckControllers[1].getSSDeckControllerCallbackManager();
        this.deckCallbacks[1].addLoadTrackObserver(this);
        deckDurations = new double[2];
        deckDurations[0] = 0;
        deckDurations[1] = 0;
        if (deckControllers[0].isLoaded()) {
            deckDurations[0] = deckControllers[0].getDurationMilliseconds();
        }
        if (deckControllers[1].isLoaded()) {
            deckDurations[1] = deckControllers[1].getDurationMilliseconds();
        }
        automixManager = AutomixManager.getInstance(this.context);
    }

    /**
     * Without force, polling stops only when neither deck is playing; with force, the pending
     * callback is removed even during playback.
     */
    public void stopUpdates(boolean force) {
        boolean playingDeck0 = deckControllers[0].isPlaying();
        boolean playingDeck1 = deckControllers[1].isPlaying();
        if (!playingDeck0 && !playingDeck1 || force) {
            handler.removeCallbacks(this);
            isScheduled = false;
        }
    }

    /**
     * The first tick runs 1000 ms later, and only if a deck is playing and no chain is already
     * scheduled.
     */
    public void startUpdates() {
        boolean playingDeck0 = deckControllers[0].isPlaying();
        boolean playingDeck1 = deckControllers[1].isPlaying();
        if (playingDeck0 || playingDeck1) {
            if (!isScheduled) {
                handler.postDelayed(this, 1000);
                isScheduled = true;
            }
        }
    }

    @Override
    public void onTrackLoaded(boolean isSuccess, SSDeckController deck) {
        if (isSuccess) {
            if (deckDurations != null) {
                int deckId = deck.getDeckId();
                // The deck id indexes both arrays directly, so it must be 0 or 1.
                deckDurations[deckId] = deckControllers[deckId].getDurationMilliseconds();
            }
        }
    }

    @Override
    public void onTrackLoadFailed(SSDeckController deck, int errorCode, String errorMessage, String trackName) {
        if (deckDurations != null) {
            int deckId = deck.getDeckId();
            deckDurations[deckId] = 0;
        }
    }

    @Override
    public void onTrackUnloaded(boolean isOk, SSDeckController deck) {

    }

    @Override
    public void run() {
        for (int deckId = 0; deckId < 2; deckId++) {
            int timeDeck = deckControllers[deckId].getCurrentTimeMilliseconds();

            TimerReceiver.sendUpdateTimeDeck(this.context, timeDeck, deckId);

            // Example: with a duration of 200000 ms and a transition of 8000 ms, every tick from
            // 192000 ms onward sends an automix start for that deck, not just the first one.
            if (automixManager.isRunning() && deckDurations[deckId] != 0) {
                int timeTransition = (int) automixManager.getTransitionDuration();
                if (timeDeck >= deckDurations[deckId] - timeTransition) {
                    TimerReceiver.sendAutomixStart(this.context, timeTransition, deckId);
                }
            }
        }

        // Reposts on every run, so only stopUpdates ends the chain.
        handler.postDelayed(this, 1000);
    }
}
