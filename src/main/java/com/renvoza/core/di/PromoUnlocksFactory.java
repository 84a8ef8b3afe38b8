/*
 * Serves a LockedFeatureRegistry, a new LockedFeatureRegistryImpl from
 * CoreModule.createPromoUnlocks, on each get(), throwing NullPointerException on null.
 * CoreComponentImpl wraps it in DoubleCheck, so at most one registry is built per component.
 */
package com.renvoza.core.di;

import com.renvoza.core.locked_feature.LockedFeatureRegistry;

import dagger.internal.Preconditions;
import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class PromoUnlocksFactory implements Provider<LockedFeatureRegistry> {
  private final CoreModule module;

  public PromoUnlocksFactory(CoreModule module) {
    this.module = module;
  }

  @Override
  public LockedFeatureRegistry get() {
    return provide(module);
  }

  public static PromoUnlocksFactory create(CoreModule module) {
    return new PromoUnlocksFactory(module);
  }

  public static LockedFeatureRegistry provide(CoreModule instance) {
    return Preconditions.checkNotNull(instance.createPromoUnlocks(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
