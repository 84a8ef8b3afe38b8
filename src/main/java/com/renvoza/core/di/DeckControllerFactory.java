package com.renvoza.core.di;

import com.renvoza.core.discovery.LibraryFeatureDiscover;
import com.renvoza.core.tutorial.FtueDisplayManager;
import com.renvoza.core.tutorial.TutorialController;

import dagger.internal.Preconditions;
import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DeckControllerFactory implements Provider<TutorialController> {
  private final CoreModule module;

  private final Provider<FtueDisplayManager> libraryProvider;

  private final Provider<LibraryFeatureDiscover> mixerProvider;

  public DeckControllerFactory(CoreModule module,
      Provider<FtueDisplayManager> libraryProvider,
      Provider<LibraryFeatureDiscover> mixerProvider) {
    this.module = module;
    this.libraryProvider = libraryProvider;
    this.mixerProvider = mixerProvider;
  }

  @Override
  public TutorialController get() {
    return provide(module, libraryProvider.get(), mixerProvider.get());
  }

  public static DeckControllerFactory create(CoreModule module,
      Provider<FtueDisplayManager> libraryProvider,
      Provider<LibraryFeatureDiscover> mixerProvider) {
    return new DeckControllerFactory(module, libraryProvider, mixerProvider);
  }

  public static TutorialController provide(CoreModule instance,
      FtueDisplayManager library, LibraryFeatureDiscover mixer) {
    return Preconditions.checkNotNull(instance.createDeckController(library, mixer),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
