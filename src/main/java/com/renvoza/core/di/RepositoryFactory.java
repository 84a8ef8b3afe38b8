/*
 * Serves the LibraryFeatureDiscover, a new DelegatingLibraryFeatureDiscover from
 * CoreModule.createLibraryFeatureDiscover, on each get(), throwing NullPointerException on null.
 * The cached result is handed to DeckControllerFactory for the tutorial controller.
 */
package com.renvoza.core.di;

import com.renvoza.core.discovery.LibraryFeatureDiscover;

import dagger.internal.Preconditions;
import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class RepositoryFactory implements Provider<LibraryFeatureDiscover> {
  private final CoreModule module;

  public RepositoryFactory(CoreModule module) {
    this.module = module;
  }

  @Override
  public LibraryFeatureDiscover get() {
    return provide(module);
  }

  public static RepositoryFactory create(CoreModule module) {
    return new RepositoryFactory(module);
  }

  public static LibraryFeatureDiscover provide(CoreModule instance) {
    return Preconditions.checkNotNull(instance.createLibraryFeatureDiscover(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
