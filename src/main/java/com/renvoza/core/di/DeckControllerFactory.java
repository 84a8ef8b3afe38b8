/*
 * Builds the TutorialController by pulling an FtueDisplayManager and a LibraryFeatureDiscover from
 * the two providers it holds and passing them to CoreModule.createTutorialController. It throws
 * NullPointerException if that call returns null. It holds providers rather than values, so
 * nothing is resolved until get() runs. In CoreComponentImpl both providers are cached, so the
 * controller receives the same display manager that provideDisplayFtueManager returns.
 */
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

  private final Provider<FtueDisplayManager> ftueDisplayManagerProvider;

  private final Provider<LibraryFeatureDiscover> libraryFeatureDiscoverProvider;

  public DeckControllerFactory(CoreModule module,
      Provider<FtueDisplayManager> ftueDisplayManagerProvider,
      Provider<LibraryFeatureDiscover> libraryFeatureDiscoverProvider) {
    this.module = module;
    this.ftueDisplayManagerProvider = ftueDisplayManagerProvider;
    this.libraryFeatureDiscoverProvider = libraryFeatureDiscoverProvider;
  }

  @Override
  public TutorialController get() {
    // Both dependencies are fetched before the module call, so a failure in either surfaces before
    // SSDeck is read.
    return provide(module, ftueDisplayManagerProvider.get(), libraryFeatureDiscoverProvider.get());
  }

  public static DeckControllerFactory create(CoreModule module,
      Provider<FtueDisplayManager> ftueDisplayManagerProvider,
      Provider<LibraryFeatureDiscover> libraryFeatureDiscoverProvider) {
    return new DeckControllerFactory(module, ftueDisplayManagerProvider, libraryFeatureDiscoverProvider);
  }

  public static TutorialController provide(CoreModule instance,
      FtueDisplayManager ftueDisplayManager, LibraryFeatureDiscover libraryFeatureDiscover) {
    return Preconditions.checkNotNull(instance.createTutorialController(ftueDisplayManager, libraryFeatureDiscover),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
