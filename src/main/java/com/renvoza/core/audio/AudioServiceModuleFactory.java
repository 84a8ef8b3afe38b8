/*
 * Supplies a MusicPlayer to dependency injection. get() pulls a Context from the injected provider
 * and hands it to the module. A null result is rejected by the Dagger null check. Because the
 * module constructs a new MusicPlayerManagerImpl on each call, every get() yields a separate
 * player. The static methods let callers create the factory, or obtain a player, without holding a
 * factory instance.
 */
package com.renvoza.core.audio;

import android.content.Context;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AudioServiceModuleFactory implements Provider<MusicPlayer> {
    private final AudioServiceModule module;
    private final Provider<Context> contextProvider;

    public AudioServiceModuleFactory(AudioServiceModule module, Provider<Context> contextProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
    }

    public static AudioServiceModuleFactory create(AudioServiceModule module, Provider<Context> contextProvider) {
        return new AudioServiceModuleFactory(module, contextProvider);
    }

    public static MusicPlayer provideAudioController(AudioServiceModule instance, Context context) {
        return Preconditions.checkNotNull(instance.provideAudioController(context), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public MusicPlayer get() {
        return provideAudioController(this.module, this.contextProvider.get());
    }
}
