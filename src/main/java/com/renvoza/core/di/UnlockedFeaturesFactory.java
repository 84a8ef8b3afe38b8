/*
 * Serves a LockedFeatureRouter, created with no arguments by CoreModule.createUnlockedFeatures, on
 * each get(), throwing NullPointerException on null. The component caches it, so
 * provideUnlockFeatureHandler returns one router.
 */
package com.renvoza.core.di;

import com.renvoza.core.locked_feature.LockedFeatureRouter;

import dagger.internal.Preconditions;
import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class UnlockedFeaturesFactory implements Provider<LockedFeatureRouter> {
  private final CoreModule module;

  public UnlockedFeaturesFactory(CoreModule module) {
    this.module = module;
  }

  @Override
  public LockedFeatureRouter get() {
    return provide(module);
  }

  public static UnlockedFeaturesFactory create(CoreModule module) {
    return new UnlockedFeaturesFactory(module);
  }

  public static LockedFeatureRouter provide(CoreModule instance) {
    return Preconditions.checkNotNull(instance.createUnlockedFeatures(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
