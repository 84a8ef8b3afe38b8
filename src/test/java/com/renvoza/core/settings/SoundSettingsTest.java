package com.renvoza.core.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belberio.android.sdk.soundsystem.library.utils.initializer.SoundSystemDefaultValues;

import org.junit.Test;

import java.util.Arrays;

/** The sound options as the loading screen hands them to the engine's default values. */
public class SoundSettingsTest {

    @Test
    public void optionsBecomeModesTwoOnOneOffAndCueJumpCoversTheFirstFourPads() {
        SoundSystemDefaultValues values = new SoundSystemDefaultValues();
        SoundSettings.createDefaults().applyDefaultValues(values);
        assertEquals(2, values.getLoopJumpMode());
        assertEquals(2, values.getSeekMode());
        assertEquals(2, values.getFreezeJumpMode());
        assertEquals(1, values.getScratchMode());
        assertTrue(values.isPitchSolaActif());
        int[] firstFour = new int[SoundSystemDefaultValues.NB_CUES];
        Arrays.fill(firstFour, 0, 4, 2);
        assertArrayEquals(firstFour, values.getCuejumpMode());
        assertArrayEquals(firstFour, values.getCueMode());

        // the user's choices read back by the loading screen: cue on beat and key lock off, slip on
        new SoundSettings().setScratchEnabled(true).applyDefaultValues(values);
        assertEquals(2, values.getScratchMode());
        assertEquals(1, values.getLoopJumpMode());
        assertFalse(values.isPitchSolaActif());
        Arrays.fill(firstFour, 0, 4, 1);
        assertArrayEquals(firstFour, values.getCuejumpMode());
    }
}
