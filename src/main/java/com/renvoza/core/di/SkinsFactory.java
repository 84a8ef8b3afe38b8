/*
 * Serves a SamplePackLockSource by taking the context from its provider on each get() and passing
 * it to CoreModule.createSkins, which wraps the private unlocked_sample_packs preferences in a
 * SamplePackLockStore. A null result throws NullPointerException, and the component caches the
 * store behind getSamplePackLockSource.
 */
package com.renvoza.core.di;

import android.content.Context;

import com.renvoza.core.locked_feature.SamplePackLockSource;

import dagger.internal.Preconditions;
import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class SkinsFactory implements Provider<SamplePackLockSource> {
  private final CoreModule module;

  private final Provider<Context> contextProvider;

  public SkinsFactory(CoreModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public SamplePackLockSource get() {
    return provide(module, contextProvider.get());
  }

  public static SkinsFactory create(CoreModule module,
      Provider<Context> contextProvider) {
    return new SkinsFactory(module, contextProvider);
  }

  public static SamplePackLockSource provide(CoreModule instance, Context context) {
    return Preconditions.checkNotNull(instance.createSkins(context),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
