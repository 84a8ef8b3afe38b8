/*
 * Serves the FxUnlockRepository by resolving the context from its provider at get() time and
 * passing it to CoreModule.createFxUnlocks, which opens the unlocked_fxs preferences. A null
 * result throws NullPointerException. The context is fetched per call, not stored, so the factory
 * can be built before any context is resolved.
 */
package com.renvoza.core.di;

import android.content.Context;

import com.renvoza.core.locked_feature.FxUnlockRepository;

import dagger.internal.Preconditions;
import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class FxUnlocksFactory implements Provider<FxUnlockRepository> {
  private final CoreModule module;

  private final Provider<Context> contextProvider;

  public FxUnlocksFactory(CoreModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public FxUnlockRepository get() {
    return provide(module, contextProvider.get());
  }

  public static FxUnlocksFactory create(CoreModule module,
      Provider<Context> contextProvider) {
    return new FxUnlocksFactory(module, contextProvider);
  }

  public static FxUnlockRepository provide(CoreModule instance, Context context) {
    return Preconditions.checkNotNull(instance.createFxUnlocks(context),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
