/*
 * Serves the DelegatingCoreProductManager, built with no arguments by
 * CoreModule.createSoundSystem, on each get(), throwing NullPointerException on null. The
 * component caches it, so getProductManager returns one manager.
 */
package com.renvoza.core.di;

import com.renvoza.core.product.DelegatingCoreProductManager;

import dagger.internal.Preconditions;
import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class SoundSystemFactory implements Provider<DelegatingCoreProductManager> {
  private final CoreModule module;

  public SoundSystemFactory(CoreModule module) {
    this.module = module;
  }

  @Override
  public DelegatingCoreProductManager get() {
    return provide(module);
  }

  public static SoundSystemFactory create(CoreModule module) {
    return new SoundSystemFactory(module);
  }

  public static DelegatingCoreProductManager provide(CoreModule instance) {
    return Preconditions.checkNotNull(instance.createSoundSystem(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
