/*
 * Serves the TrackLockSource by taking the context from its provider on each get() and passing it
 * to CoreModule.createMwmTracks, which wraps the private unlocked_mwm_tracks preferences in a
 * TrackLockStore. A null result throws NullPointerException, and the component caches the store
 * for provideTrackLockSource.
 */
package com.renvoza.core.di;

import android.content.Context;

import com.renvoza.core.locked_feature.TrackLockSource;

import dagger.internal.Preconditions;
import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class MwmTracksFactory implements Provider<TrackLockSource> {
  private final CoreModule module;

  private final Provider<Context> contextProvider;

  public MwmTracksFactory(CoreModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public TrackLockSource get() {
    return provide(module, contextProvider.get());
  }

  public static MwmTracksFactory create(CoreModule module,
      Provider<Context> contextProvider) {
    return new MwmTracksFactory(module, contextProvider);
  }

  public static TrackLockSource provide(CoreModule instance, Context context) {
    return Preconditions.checkNotNull(instance.createMwmTracks(context),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
