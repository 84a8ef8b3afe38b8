/*
 * Serves the LockedFeatureObservable, a new LockedFeatureNotifier from
 * CoreModule.createLockedFeature, on each get(), throwing NullPointerException on null. The
 * component caches it, so getLockedFeatureObservable returns one notifier.
 */
package com.renvoza.core.di;

import com.renvoza.core.locked_feature.LockedFeatureObservable;

import dagger.internal.Preconditions;
import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class LockedFeatureFactory implements Provider<LockedFeatureObservable> {
  private final CoreModule module;

  public LockedFeatureFactory(CoreModule module) {
    this.module = module;
  }

  @Override
  public LockedFeatureObservable get() {
    return provide(module);
  }

  public static LockedFeatureFactory create(CoreModule module) {
    return new LockedFeatureFactory(module);
  }

  public static LockedFeatureObservable provide(CoreModule instance) {
    return Preconditions.checkNotNull(instance.createLockedFeature(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
