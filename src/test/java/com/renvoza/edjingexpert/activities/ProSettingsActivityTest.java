package com.renvoza.edjingexpert.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.preference.PreferenceManager;

import com.belberio.android.sdk.soundsystem.library.deck.SSDeck;
import com.belberio.apps.renvoza.expert.le.R;
import com.renvoza.start.DeviceMusic;
import com.renvoza.start.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The settings, opened from the decks screen's options menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class ProSettingsActivityTest {

    @Test
    public void keyLockEntrySetsThePitchModeOfBothDecks() {
        Activity decks = Phone.decks(R.id.btn_mix_right_now);
        PlatineActivityTest.chooseOption(decks, 3);
        Activity settings = Phone.follow(decks);
        String key = settings.getString(R.string.prefKeyPitchLockDefault);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(settings).getBoolean(key, false));

        DeviceMusic.tap(settings, "Key lock");
        assertFalse(PreferenceManager.getDefaultSharedPreferences(settings).getBoolean(key, true));
        assertEquals(1, SSDeck.getInstance().getPitchMode(0));
        assertEquals(1, SSDeck.getInstance().getPitchMode(1));

        DeviceMusic.tap(settings, "Key lock");
        assertEquals(2, SSDeck.getInstance().getPitchMode(0));
        assertEquals(2, SSDeck.getInstance().getPitchMode(1));
    }
}
