package com.renvoza.core.audio;

import android.content.Context;

import d.a.b_2;

import f.a.a_2;

public final class AudioServiceModuleFactory implements a_2<MusicPlayer> {
    private final AudioServiceModule module;
    private final a_2<Context> contextProvider;

    public AudioServiceModuleFactory(AudioServiceModule module, a_2<Context> contextProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
    }

    public static AudioServiceModuleFactory create(AudioServiceModule module, a_2<Context> contextProvider) {
        return new AudioServiceModuleFactory(module, contextProvider);
    }

    /**
     * Static so a player can be built without creating a factory instance.
     */
    public static MusicPlayer provideAudioController(AudioServiceModule instance, Context context) {
        return b_2.c(instance.provideAudioController(context), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public MusicPlayer get() {
        // The context is fetched from contextProvider on each get(), so every call builds a new
        // player through the module.
        return provideAudioController(this.module, this.contextProvider.get());
    }
}
