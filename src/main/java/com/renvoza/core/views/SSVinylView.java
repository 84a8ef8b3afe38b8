/*
 * A LinearLayout that fronts one deck controller of the sound system. It exposes the controller's
 * vinyl mode, inertia, quick-start and scratch-smoothness settings, and keeps brake, inertia and
 * playing-status observers registered on it. setDeckId picks the controller and moves the
 * observers onto its callback manager. Until setDeckId has run, the factor getters return 0 and
 * the setters do nothing. The frame interval and the listener are plain fields kept on the view.
 */
package com.renvoza.core.views;

import android.widget.LinearLayout;

import com.belberio.android.sdk.soundsystem.library.deck.SSDeck;
import com.belberio.android.sdk.soundsystem.library.deck.SSDeckController;
import com.belberio.android.sdk.soundsystem.library.deck.SSDeckControllerCallbackManager;
import com.belberio.android.sdk.soundsystem.library.event.SSBrakeObserver;
import com.belberio.android.sdk.soundsystem.library.event.SSInertiaObserver;
import com.belberio.android.sdk.soundsystem.library.event.SSPlayingStatusObserver;

public class SSVinylView extends LinearLayout {

    /**
     * Null until setDeckId runs, and the factor accessors check it before use.
     */
    protected SSDeckController deckController;

    protected SSDeckControllerCallbackManager deckControllerCallbackManager;
    private int timeBetweenFrames;

    private SSBrakeObserver brakeObserver;
    private SSInertiaObserver inertiaObserver;
    private VinylViewListener vinylViewListener;
    private SSPlayingStatusObserver playingStatusObserver;

    /**
     * Returns 0 when no deck is attached, instead of a controller value.
     */
    public float getInertiaFactor() {
        if (deckController != null) {
            return deckController.getInertiaFactor();
        } else {
            return 0;
        }
    }

    /**
     * Unlike the factor getters, this reads the controller with no null check, so it needs
     * setDeckId to have run first.
     */
    public int getMode() {
        return deckController.getVinylMode();
    }

    public float getQuickStartFactor() {
        if (deckController != null) {
            return deckController.getQuickStartFactor();
        } else {
            return 0;
        }
    }

    public float getSmoothnessFactor() {
        if (deckController != null) {
            return deckController.getScratchSmoothnessFactor();
        } else {
            return 0;
        }
    }

    public int getTimeBetweenFrames() {
        return timeBetweenFrames;
    }

    public VinylViewListener getVinylViewListener() {
        return vinylViewListener;
    }

    protected void setDeckId(int id) {
        // Observers are removed from the previous controller's manager first, so switching decks
        // does not leave them receiving callbacks from the old deck.
        if (deckControllerCallbackManager != null) {
            deckControllerCallbackManager.removeBrakeObserver(brakeObserver);
            deckControllerCallbackManager.removeInertiaObserver(inertiaObserver);
            deckControllerCallbackManager.removePlayingStatusObserver(playingStatusObserver);
        }

        // Only the first deck controller registered for this id is used.
        deckController = SSDeck.getInstance().getDeckControllersForId(id).get(0);
        deckControllerCallbackManager = deckController.getSSDeckControllerCallbackManager();

        // The same three observer fields are registered on the new manager, matching the removals
        // above.
        deckControllerCallbackManager.addBrakeObserver(brakeObserver);
        deckControllerCallbackManager.addInertiaObserver(inertiaObserver);
        deckControllerCallbackManager.addPlayingStatusObserver(playingStatusObserver);
    }

    public void setInertiaFactor(float inertiaFactor) {
        if (deckController != null) {
            deckController.setInertiaFactor(inertiaFactor);
        }
    }

    /**
     * Set the vinyl mode of the deck controller, if it differs from the current one.
     *
     * @param mode the vinyl mode to apply.
     */
    public void setMode(int mode) {
        // The null check comes first, so getMode is never reached without a controller, and an
        // unchanged mode skips the call.
        if (deckController != null && getMode() != mode) {
            deckController.setVinylMode(mode);
        }
    }

    public void setQuickStartFactor(float quickStartFactor) {
        if (deckController != null) {
            deckController.setQuickStartFactor(quickStartFactor);
        }
    }

    public void setSmoothnessFactor(float smoothnessFactor) {
        if (deckController != null) {
            deckController.setScratchSmoothnessFactor(smoothnessFactor);
        }
    }

    /**
     * Only stored here, and within this class it is read only by its getter.
     */
    public void setTimeBetweenFrames(int timeBetweenFrames) {
        this.timeBetweenFrames = timeBetweenFrames;
    }

    /**
     * Define the vinyl view listener.
     *
     * @param vinylViewListener the listener to keep.
     */
    public void setVinylViewListener(VinylViewListener vinylViewListener) {
        this.vinylViewListener = vinylViewListener;
    }

    protected SSVinylView() {
        super(null);
    }

    /**
     * Declares no callbacks, so implementers receive nothing through it.
     */
    public interface VinylViewListener {

    }

}
