/*
 * Pauses the sound system ten seconds after the last holder releases it, and resumes it when a
 * holder comes back. Callers bracket their work with acquire and release, which move a shared
 * counter. When the counter reaches zero a delayed pause is posted on the Handler, and a new
 * acquire cancels that pending pause before counting. When the delayed check runs, it pauses only
 * if neither deck's first controller is playing, so music left playing keeps running.
 */
package com.renvoza.edjingexpert.config;

import android.os.Handler;

import com.belberio.android.sdk.soundsystem.library.deck.SSDeck;
import com.belberio.android.sdk.soundsystem.library.soundsystem.SoundSystem;
import com.renvoza.core.util.Preconditions;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Class counting opened activity and pausing sound 10 seconds after no other activity open
 */
public class AutoPauseManager {

    private static AutoPauseManager instance;

    /**
     * Lazily creates the singleton with the global sound system and deck. The no-argument Handler
     * binds to the calling thread's Looper, so the first call decides which thread runs the pause.
     */
    public static AutoPauseManager getInstance() {
        if (instance == null) {
            instance = new AutoPauseManager(SoundSystem.getInstance(), SSDeck.getInstance(), new Handler());
        }
        return instance;
    }

    private final SoundSystem soundSystem;
    private final SSDeck deck;
    private final Handler handler;

    /**
     * Number of current holders. Zero means idle, and every resume and pause-scheduling path
     * checks for that value.
     */
    private int activeCount;
    private Runnable pauseRunnable = new Runnable() {
        @Override
        public void run() {
            pauseIfIdle();
        }
    };

    private AutoPauseManager(SoundSystem soundSystem, SSDeck deck,
                             Handler handler) {
        Preconditions.checkNotNull(soundSystem);
        Preconditions.checkNotNull(deck);
        Preconditions.checkNotNull(handler);

        this.soundSystem = soundSystem;
        this.deck = deck;
        this.handler = handler;
        activeCount = 0;
    }

    private void pauseIfIdle() {
        boolean[] decksPlaying = new boolean[2];

        // Logs a Crashlytics breadcrumb and returns if deck 0 or deck 1 has no controller, because
        // get(0) below would throw on an empty list.
        if (deck.getDeckControllersForId(0).isEmpty() || deck.getDeckControllersForId(1).isEmpty()) {
            FirebaseCrashlytics.getInstance().log("A list of deck controlers is empty");
            return;
        }

        decksPlaying[0] = deck.getDeckControllersForId(0).get(0).isPlaying();
        decksPlaying[1] = deck.getDeckControllersForId(1).get(0).isPlaying();

        // Pauses only when both decks are stopped; if deck 1 is still playing, for example, the
        // sound keeps running.
        if (!decksPlaying[0] && !decksPlaying[1]) {
            soundSystem.pause();
        }

    }

    private void resumeSound() {
        soundSystem.resume();
    }

    private void schedulePause() {
        // The delay is 10000 ms. The same Runnable instance is reused so that removeCallbacks in
        // acquire can cancel it.
        handler.postDelayed(pauseRunnable, 10000);
    }

    void release() {
        activeCount--;
        if (activeCount == 0) {
            schedulePause();
        }
    }

    /**
     * Cancels any pending pause first, then resumes only on the move from 0 to 1, so a second
     * acquire does not call resume again.
     */
    void acquire() {
        handler.removeCallbacks(pauseRunnable);
        if (activeCount == 0) {
            resumeSound();
        }
        activeCount++;
    }

    public void resumeIfIdle() {
        if (activeCount == 0) {
            resumeSound();
        }
    }

    public void schedulePauseIfIdle() {
        if (activeCount == 0) {
            schedulePause();
        }
    }

}
