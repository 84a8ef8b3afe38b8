/*
 * Holds sound-engine options and copies them onto three targets. applyDefaultValues writes the
 * scratch, pitch SOLA, loop, cue, seek and freeze modes into the engine's default values.
 * applyDeckSettings sets vinyl mode on a deck controller, and applyTurntableSettings sets
 * crossfader mode and precueing on a turntable. Setters return this so calls chain, as
 * createDefaults does, and the boolean options are encoded as 2 when on and 1 when off.
 */
package com.renvoza.core.settings;

import androidx.annotation.NonNull;

import com.belberio.android.sdk.soundsystem.library.deck.SSDeckController;
import com.belberio.android.sdk.soundsystem.library.turntable.SSTurntableInterface;
import com.belberio.android.sdk.soundsystem.library.utils.initializer.SoundSystemDefaultValues;
import com.renvoza.core.util.Preconditions;

public class SoundSettings {

    /**
     * These initial values are what the plain constructor yields; createDefaults switches several
     * of them on.
     */
    private boolean vinylMode = false;
    private float cueGain = 0.5f;
    private float zoneGain = 0.5f;
    private int crossfaderMode = 1;
    private boolean scratchEnabled = false;
    private boolean pitchSolaActive = false;
    private float jogSensitivity = 0.3f;
    private boolean autoSyncEnabled = true;
    private float tempoScale = 1.0f;
    private boolean loopJumpEnabled = false;
    private boolean cueJumpEnabled = false;
    private boolean seekEnabled = false;
    private boolean freezeJumpEnabled = false;
    private boolean precueingRendering = false;
    private float precueingGain = 1.0f;
    private float pitchBendRange = 10;
    private float beatGridSpacing = 30;
    private boolean crossfaderEnabled = true;
    private boolean keyLock = false;
    /**
     * Together with cueSlotStart, defines the slot range cueSlotStart to cueSlotStart +
     * cueSlotCount - 1, which is slots 0 to 3 by default.
     */
    private int cueSlotCount = 4;
    private int cueSlotStart = 0;
    /**
     * When not -1, this must be a valid index into both cue arrays.
     */
    private int specialCueSlot = -1; // -1 = no special cue slot

    private void applyCrossfaderMode(@NonNull SSTurntableInterface turntable) {
        turntable.setCrossfaderMode(crossfaderMode);
    }

    /**
     * Reads both arrays, edits them in place and writes them back through the setters. With the
     * defaults and cueJumpEnabled true, indices 0 to 3 get jump mode 2 and cue mode 2. Any index
     * past an array's length throws ArrayIndexOutOfBoundsException.
     */
    private void applyCueJumpMode(@NonNull SoundSystemDefaultValues defaultValues) {
        int cueModeType = cueJumpEnabled ? 2 : 1;

        int[] cueJumpMode = defaultValues.getCuejumpMode();
        int[] cueMode = defaultValues.getCueMode();
        for (int i = cueSlotStart; i < cueSlotStart + cueSlotCount; i++) {
            cueJumpMode[i] = cueModeType;
            cueMode[i] = 2;
        }
        // Runs after the loop, so the special slot always ends with jump mode 1 whatever
        // cueJumpEnabled is. For example, specialCueSlot 2 turns index 2's jump mode from 2 back
        // to 1.
        if(specialCueSlot != -1) {
            cueJumpMode[specialCueSlot] = 1;
            cueMode[specialCueSlot] = 2;
        }
        defaultValues.setCuejumpMode(cueJumpMode);
        defaultValues.setCueMode(cueMode);
    }

    private void applyFreezeJumpMode(@NonNull SoundSystemDefaultValues defaultValues) {
        int freezeJumpMode = freezeJumpEnabled ? 2 :
                             1;
        defaultValues.setFreezeJumpMode(freezeJumpMode);
    }

    private void applyLoopJumpMode(@NonNull SoundSystemDefaultValues defaultValues) {
        int loopJumpMode = loopJumpEnabled ? 2 :
                           1;
        defaultValues.setLoopJumpMode(loopJumpMode);
    }

    private void applyPitchSola(@NonNull SoundSystemDefaultValues defaultValues) {
        defaultValues.setPitchSolaActif(pitchSolaActive);
    }

    private void applySeekMode(@NonNull SoundSystemDefaultValues defaultValues) {
        int seekMode = seekEnabled ? 2 :
                       1;
        defaultValues.setSeekMode(seekMode);
    }

    private void applyScratchMode(@NonNull SoundSystemDefaultValues defaultValues) {
        int scratchMode = scratchEnabled ? 2 : 1;
        defaultValues.setScratchMode(scratchMode);
    }

    /**
     * With the field defaults, rendering is off and the gain is 1.0.
     */
    private void applyPrecueing(@NonNull SSTurntableInterface turntable) {
        turntable.setPrecueingRenderingOn(precueingRendering);
        turntable.setPrecueingGain(precueingGain);
    }

    /**
     * Vinyl mode has no setter in this class, so it stays at its field default false, which writes
     * 1.
     */
    private void applyVinylMode(@NonNull SSDeckController deckController) {
        int vinylModeValue = vinylMode ? 2
                                       : 1;

        deckController.setVinylMode(vinylModeValue);
    }

    /**
     * Create the default settings for the SSDK
     * @return The default settings
     */
    public static SoundSettings createDefaults() {
        // Switches on pitch SOLA and loop, cue, seek and freeze jumping, and sets crossfader mode
        // 1. Scratch, vinyl and every other field keep their field defaults.
        return new SoundSettings()
                .setCrossfaderMode(1)
                .setPitchSolaActive(true)
                .setLoopJumpEnabled(true)
                .setCueJumpEnabled(true)
                .setSeekEnabled(true)
                .setFreezeJumpEnabled(true);
    }


	/* -------------------- */
	/* ---- Constructor --- */
	/* -------------------- */

    public SoundSettings() {
    }


	/* ----------------------- */
	/* ---- Setters/Getters --- */
	/* ----------------------- */

    public int getCrossfaderMode() {
        return crossfaderMode;
    }

    /**
     * Returns this so setters can be chained.
     */
    public SoundSettings setCrossfaderMode(int crossfaderMode) {
        this.crossfaderMode = crossfaderMode;
        return this;
    }

    public boolean getCueJumpEnabled() {
        return cueJumpEnabled;
    }

    public SoundSettings setCueJumpEnabled(boolean state) {
        this.cueJumpEnabled = state;
        return this;
    }

    public boolean getFreezeJumpEnabled() {
        return freezeJumpEnabled;
    }

    public SoundSettings setFreezeJumpEnabled(boolean state) {
        this.freezeJumpEnabled = state;
        return this;
    }

    public float getJogSensitivity() {
        return jogSensitivity;
    }

    public SoundSettings setJogSensitivity(float sensitivity) {
        this.jogSensitivity = sensitivity;
        return this;
    }

    public boolean getKeyLock() {
        return keyLock;
    }
    public float getBeatGridSpacing() {
        return beatGridSpacing;
    }
    public boolean getLoopJumpEnabled() {
        return loopJumpEnabled;
    }

    public SoundSettings setLoopJumpEnabled(boolean state) {
        this.loopJumpEnabled = state;
        return this;
    }

    public float getPitchBendRange() {
        return pitchBendRange;
    }


    public boolean getPitchSolaActive() {
        return pitchSolaActive;
    }

    public SoundSettings setPitchSolaActive(boolean active) {
        this.pitchSolaActive = active;
        return this;
    }

    public boolean getSeekEnabled() {
        return seekEnabled;
    }

    public SoundSettings setSeekEnabled(boolean value) {
        this.seekEnabled = value;
        return this;
    }

    public boolean getScratchEnabled() {
        return scratchEnabled;
    }

    public SoundSettings setScratchEnabled(boolean value) {
        this.scratchEnabled = value;
        return this;
    }

    public boolean getPrecueingRendering() {
        return precueingRendering;
    }

    public SoundSettings setPrecueingRendering(boolean precueingRendering) {
        this.precueingRendering = precueingRendering;
        return this;
    }

    public SoundSettings setPrecueingGain(float precueingGain) {
        this.precueingGain = precueingGain;
        return this;
    }

    public float getPrecueingGain() {
        return precueingGain;
    }
    public boolean getCrossfaderEnabled() {
        return crossfaderEnabled;
    }

    public int getCueSlotCount() {
        return cueSlotCount;
    }
    public int getCueSlotStart() {
        return cueSlotStart;
    }


	/* ----------------------- */
	/* ---- Methods --- */
	/* ----------------------- */

    /**
     * Apply the settings to a SSDeckController object
     * @param deck The SSDeckController to apply the settings on
     */
    public void applyDeckSettings(@NonNull SSDeckController deck) {
        // Vinyl mode is the only option sent to a deck controller.
        Preconditions.checkNotNull(deck);

        applyVinylMode(deck);
    }

    /**
     * Apply the sound settings to the default parameters of the sound system
     * @param soundSystemValues The default parameters for the sound system
     */
    public void applyDefaultValues(@NonNull SoundSystemDefaultValues soundSystemValues) {
        // Covers only the engine-wide modes; vinyl mode and precueing go through applyDeckSettings
        // and applyTurntableSettings instead.
        Preconditions.checkNotNull(soundSystemValues);

        applyScratchMode(soundSystemValues);
        applyPitchSola(soundSystemValues);
        applyLoopJumpMode(soundSystemValues);
        applyCueJumpMode(soundSystemValues);
        applySeekMode(soundSystemValues);
        applyFreezeJumpMode(soundSystemValues);
    }

    /**
     * Apply the settings to a turntable
     * @param turntable The turntable to apply the settings on
     */
    public void applyTurntableSettings(@NonNull SSTurntableInterface turntable) {
        // Sends the crossfader mode, then the precueing render flag and gain, to the given
        // turntable.
        Preconditions.checkNotNull(turntable);

        applyCrossfaderMode(turntable);
        applyPrecueing(turntable);
    }
}
