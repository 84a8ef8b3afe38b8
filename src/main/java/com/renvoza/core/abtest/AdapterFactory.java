package com.renvoza.core.abtest;

import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Provides the {@link ABTestManager} created by a {@link ProviderModule}.
 */
public final class AdapterFactory implements Provider<ABTestManager> {
  private final ProviderModule module;

  public AdapterFactory(final ProviderModule module) {
    this.module = module;
  }

  public static AdapterFactory create(final ProviderModule module) {
    return new AdapterFactory(module);
  }

  public static ABTestManager proxyProvideABTestManager(final ProviderModule instance) {
    // The module's result is passed to Preconditions.checkNotNull together with the message for a null result.
    return Preconditions.checkNotNull(instance.provideABTestManager(), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public ABTestManager get() {
    // Asks the module on every call, so each get() yields a new manager.
    return proxyProvideABTestManager(this.module);
  }
}
