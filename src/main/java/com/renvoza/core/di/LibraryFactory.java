/*
 * Serves the FtueDisplayManager from CoreModule.createFtueDisplayManager on each get(), throwing
 * NullPointerException on null. CoreComponentImpl caches it and also feeds it to
 * DeckControllerFactory for the tutorial controller.
 */
package com.renvoza.core.di;

import com.renvoza.core.tutorial.FtueDisplayManager;

import dagger.internal.Preconditions;
import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class LibraryFactory implements Provider<FtueDisplayManager> {
  private final CoreModule module;

  public LibraryFactory(CoreModule module) {
    this.module = module;
  }

  @Override
  public FtueDisplayManager get() {
    return provide(module);
  }

  public static LibraryFactory create(CoreModule module) {
    return new LibraryFactory(module);
  }

  public static FtueDisplayManager provide(CoreModule instance) {
    return Preconditions.checkNotNull(instance.createFtueDisplayManager(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
