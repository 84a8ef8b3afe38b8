/*
 * Builds the music player by fetching the platform AudioManager from the given context and
 * wrapping it in MusicPlayerManagerImpl.
 */
package com.renvoza.core.audio;

import android.content.Context;
import android.media.AudioManager;

public class AudioServiceModule {

    public MusicPlayer provideAudioController(Context applicationContext) {
        AudioManager audioManager = (AudioManager) applicationContext.getSystemService(Context.AUDIO_SERVICE);
        return  new MusicPlayerManagerImpl(audioManager);
    }
}
