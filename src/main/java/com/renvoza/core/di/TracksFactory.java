/*
 * Serves a SkinLockSource by taking the context from its provider on each get() and passing it to
 * CoreModule.createTracks, which wraps the private unlocked_skins preferences in a SkinLockStore.
 * A null result throws NullPointerException, and the component caches the store behind
 * getSkinLockSource.
 */
package com.renvoza.core.di;

import android.content.Context;

import com.renvoza.core.locked_feature.SkinLockSource;

import dagger.internal.Preconditions;
import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class TracksFactory implements Provider<SkinLockSource> {
  private final CoreModule module;

  private final Provider<Context> contextProvider;

  public TracksFactory(CoreModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public SkinLockSource get() {
    return provide(module, contextProvider.get());
  }

  public static TracksFactory create(CoreModule module,
      Provider<Context> contextProvider) {
    return new TracksFactory(module, contextProvider);
  }

  public static SkinLockSource provide(CoreModule instance, Context context) {
    return Preconditions.checkNotNull(instance.createTracks(context),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
