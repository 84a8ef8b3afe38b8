/* Stand-in for the native audio engine (no audio processing): the start-up settings of the sound system. */
package com.belberio.android.sdk.soundsystem.library.utils.initializer;

/**
 * The settings the sound system starts with: the decks' default values and what a new load resets.
 * There is one default initializer; the decks read its reload parameters on each load.
 */
public class SoundSystemInitializer {

    private static SoundSystemInitializer sDefault;

    private SoundSystemDefaultValues mDefaultValues = new SoundSystemDefaultValues();
    private final SoundSystemReloadResetParam mReloadResetParams = new SoundSystemReloadResetParam();

    public static synchronized SoundSystemInitializer getDefaultSoundSystemInitializer() {
        if (sDefault == null) {
            sDefault = new SoundSystemInitializer();
        }
        return sDefault;
    }

    public SoundSystemDefaultValues getDefaultValues() {
        return mDefaultValues;
    }

    public void setDefaultValues(SoundSystemDefaultValues defaultValues) {
        mDefaultValues = defaultValues;
    }

    public SoundSystemReloadResetParam getReloadResetParams() {
        return mReloadResetParams;
    }
}
