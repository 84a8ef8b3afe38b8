/*
 * Implements CoreComponent by pairing each served object with a factory that calls its module, and
 * wrapping that factory in Dagger's DoubleCheck. Each object is therefore built on the first
 * accessor call, and the same instance is returned afterwards. The builder accepts only a
 * CoreModule and always makes the audio, trial, provider, Tidal and catalog modules with their
 * no-argument constructors. Every accessor is a plain get() on one of these cached providers, so
 * the order in which callers first ask for objects decides when each is created.
 */
package com.renvoza.core.config;

import android.content.Context;

import com.renvoza.core.abtest.ABTestManager;
import com.renvoza.core.abtest.AdapterFactory;
import com.renvoza.core.abtest.ProviderModule;
import com.renvoza.core.audio.AudioServiceModule;
import com.renvoza.core.audio.AudioServiceModuleFactory;
import com.renvoza.core.audio.MusicPlayer;
import com.renvoza.core.di.CatalogFactory;
import com.renvoza.core.di.ContextFactory;
import com.renvoza.core.di.CoreModule;
import com.renvoza.core.di.CrashReporterFactory;
import com.renvoza.core.di.DeckControllerFactory;
import com.renvoza.core.di.FxUnlocksFactory;
import com.renvoza.core.di.LibraryFactory;
import com.renvoza.core.di.LockedFeatureFactory;
import com.renvoza.core.di.MwmTracksFactory;
import com.renvoza.core.di.ProfileInformationFactory;
import com.renvoza.core.di.PromoUnlocksFactory;
import com.renvoza.core.di.RepositoryFactory;
import com.renvoza.core.di.SamplePacksFactory;
import com.renvoza.core.di.SettingsFactory;
import com.renvoza.core.di.SkinsFactory;
import com.renvoza.core.di.SoundSystemFactory;
import com.renvoza.core.di.TracksFactory;
import com.renvoza.core.di.UnlockedFeaturesFactory;
import com.renvoza.core.di.CrashReporter;
import com.renvoza.core.discovery.LibraryFeatureDiscover;
import com.renvoza.core.featureversion.TrialModule;
import com.renvoza.core.featureversion.TrialPolicy;
import com.renvoza.core.featureversion.TrialPolicyFactory;
import com.renvoza.core.featureversion.VersionStore;
import com.renvoza.core.featureversion.VersionStoreFactory;
import com.renvoza.core.holiday.HolidayProvider;
import com.renvoza.core.locked_feature.FxUnlockRepository;
import com.renvoza.core.locked_feature.LockedFeatureObservable;
import com.renvoza.core.locked_feature.LockedFeatureRegistry;
import com.renvoza.core.locked_feature.LockedFeatureRouter;
import com.renvoza.core.locked_feature.RecordLockSource;
import com.renvoza.core.locked_feature.SamplePackLockSource;
import com.renvoza.core.locked_feature.SkinLockSource;
import com.renvoza.core.locked_feature.TrackLockSource;
import com.renvoza.core.playlists.CatalogModule;
import com.renvoza.core.playlists.CatalogModuleFactory;
import com.renvoza.core.playlists.PlaylistSource;
import com.renvoza.core.product.AccountService;
import com.renvoza.core.product.DelegatingCoreProductManager;
import com.renvoza.core.share.ShareConfiguration;
import com.renvoza.core.threading.MainThreadPost;
import com.renvoza.core.tidal.Availability;
import com.renvoza.core.tidal.TidalModule;
import com.renvoza.core.tidal.TidalModuleProvideServiceFactory;
import com.renvoza.core.tutorial.FtueDisplayManager;
import com.renvoza.core.tutorial.TutorialController;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class CoreComponentImpl implements CoreComponent {
  private Provider<ABTestManager> abTestManagerProvider;

  private Provider<TrialPolicy> collectionProvider;

  private Provider<Availability> sourceAvailabilityProvider;

  private Provider<TrackLockSource> mwmTracksProvider;

  /**
   * Filled by SamplePacksFactory and returned by getRecordLockSource.
   */
  private Provider<RecordLockSource> promoUnlocksProvider;

  /**
   * Holds the FxUnlockRepository over the unlocked_fxs preferences.
   */
  private Provider<FxUnlockRepository> settingsUnlockProvider;

  /**
   * Holds the DelegatingCoreProductManager returned by getProductManager.
   */
  private Provider<DelegatingCoreProductManager> soundSystemProvider;

  private Provider<LockedFeatureObservable> lockedFeatureObservableProvider;

  private Provider<MainThreadPost> mainThreadPostProvider;

  private Provider<FtueDisplayManager> ftueDisplayManagerProvider;

  private Provider<Context> contextProvider;

  /**
   * Holds the VersionStore, used only as an input to the TrialPolicy factory.
   */
  private Provider<VersionStore> tidalProvider;

  /**
   * Filled by TracksFactory and returned by getSkinLockSource.
   */
  private Provider<SkinLockSource> skinsProvider;

  /**
   * Filled by SkinsFactory and returned by getSamplePackLockSource.
   */
  private Provider<SamplePackLockSource> samplePacksProvider;

  private Provider<TutorialController> tutorialControllerProvider;

  private Provider<LibraryFeatureDiscover> libraryFeatureDiscoverProvider;

  private Provider<ProfileInformationProvider> profileProvider;

  private Provider<HolidayProvider> holidayProvider;

  private Provider<CrashReporter> crashReporterProvider;

  private Provider<PlaylistSource> playlistSourceProvider;

  /**
   * Holds the LockedFeatureRouter returned by provideUnlockFeatureHandler.
   */
  private Provider<LockedFeatureRouter> unlockedFeaturesProvider;

  private Provider<MusicPlayer> musicPlayerProvider;

  private Provider<LockedFeatureRegistry> tracksProvider;

  private Provider<AccountService> accountServiceProvider;

  private Provider<ShareConfiguration> shareConfigurationProvider;

  /**
   * Private, so components come only from Builder.build, which has already supplied every module.
   */
  private CoreComponentImpl(
      AudioServiceModule audioServiceModule,
      CoreModule coreModule,
      TrialModule trialModule,
      ProviderModule providerModule,
      TidalModule tidalModule,
      CatalogModule catalogModule) {
    initialize(
        audioServiceModule, coreModule, trialModule, providerModule, tidalModule, catalogModule);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Assigns every provider without creating any served object. Each create() call copies the field
   * values it is given, so any provider that others take must be assigned first: the context, the
   * VersionStore, the FTUE display manager and the library feature discoverer. Otherwise the
   * dependent factory would hold null and fail on its first get().
   */
  private void initialize(
      final AudioServiceModule audioServiceModule,
      final CoreModule coreModule,
      final TrialModule trialModule,
      final ProviderModule providerModule,
      final TidalModule tidalModule,
      final CatalogModule catalogModule) {
    // DoubleCheck.provider runs the wrapped factory once, under a lock, and returns the cached
    // result on every later get().
    this.crashReporterProvider =
        DoubleCheck.provider(CrashReporterFactory.create(coreModule));
    // Assigned early because the music player, VersionStore, TrialPolicy, playlist source and four
    // lock-store providers all take it.
    this.contextProvider = DoubleCheck.provider(ContextFactory.create(coreModule));
    // Built with the application context from CoreModule and exposed through getMusicPlayer().
    this.musicPlayerProvider =
        DoubleCheck.provider(AudioServiceModuleFactory.create(audioServiceModule, contextProvider));
    this.soundSystemProvider = DoubleCheck.provider(SoundSystemFactory.create(coreModule));
    // Yields the FtueDisplayManager. The tutorial controller below is built with this same cached
    // instance, which provideDisplayFtueManager also returns.
    this.ftueDisplayManagerProvider = DoubleCheck.provider(LibraryFactory.create(coreModule));
    this.lockedFeatureObservableProvider = DoubleCheck.provider(LockedFeatureFactory.create(coreModule));
    this.tidalProvider =
        DoubleCheck.provider(VersionStoreFactory.create(trialModule, contextProvider));
    // TrialPolicy receives the context and the cached VersionStore, which no accessor exposes
    // directly.
    this.collectionProvider =
        DoubleCheck.provider(TrialPolicyFactory.create(trialModule, contextProvider, tidalProvider));
    // Yields a DelegatingLibraryFeatureDiscover, consumed by the tutorial controller below.
    this.libraryFeatureDiscoverProvider = DoubleCheck.provider(RepositoryFactory.create(coreModule));
    // ftueDisplayManagerProvider and libraryFeatureDiscoverProvider are assigned above. The tutorial controller is built on
    // the first provideFtueManager() call, which reads SSDeck at that point, not at build time.
    this.tutorialControllerProvider =
        DoubleCheck.provider(DeckControllerFactory.create(coreModule, ftueDisplayManagerProvider, libraryFeatureDiscoverProvider));
    // Built from the default ProviderModule alone, without the context.
    this.abTestManagerProvider =
        DoubleCheck.provider(AdapterFactory.create(providerModule));
    this.holidayProvider = DoubleCheck.provider(CatalogFactory.create(coreModule));
    this.mainThreadPostProvider = DoubleCheck.provider(SettingsFactory.create(coreModule));
    // Returns the profile provider the application passed to CoreModule, not a copy.
    this.profileProvider = DoubleCheck.provider(ProfileInformationFactory.create(coreModule));
    this.playlistSourceProvider =
        DoubleCheck.provider(CatalogModuleFactory.create(catalogModule, contextProvider));
    // Availability comes from the default TidalModule alone.
    this.sourceAvailabilityProvider =
        DoubleCheck.provider(TidalModuleProvideServiceFactory.create(tidalModule));
    // Opens SharedPreferences through the context on the first getFxUnlockRepository() call.
    this.settingsUnlockProvider =
        DoubleCheck.provider(FxUnlocksFactory.create(coreModule, contextProvider));
    this.unlockedFeaturesProvider =
        DoubleCheck.provider(UnlockedFeaturesFactory.create(coreModule));
    // Wraps the unlocked_mwm_tracks preferences; provideTrackLockSource returns it.
    this.mwmTracksProvider =
        DoubleCheck.provider(MwmTracksFactory.create(coreModule, contextProvider));
    // Yields a RecordLockStore, which needs no context.
    this.promoUnlocksProvider =
        DoubleCheck.provider(SamplePacksFactory.create(coreModule));
    // Yields a SamplePackLockStore over the unlocked_sample_packs preferences.
    this.samplePacksProvider =
        DoubleCheck.provider(SkinsFactory.create(coreModule, contextProvider));
    // Yields a SkinLockStore over the unlocked_skins preferences.
    this.skinsProvider =
        DoubleCheck.provider(TracksFactory.create(coreModule, contextProvider));
    this.tracksProvider =
        DoubleCheck.provider(PromoUnlocksFactory.create(coreModule));
    // Created through the AccountService constructor reference, with no module involved.
    this.accountServiceProvider = DoubleCheck.provider((Provider<AccountService>) AccountService::new);
    // This edition configures no share title, so shared mixes take the default one.
    this.shareConfigurationProvider =
        DoubleCheck.provider((Provider<ShareConfiguration>) () -> new ShareConfiguration(null));
  }

  @Override
  public AccountService getAccountService() {
    return accountServiceProvider.get();
  }

  @Override
  public Availability getSourceAvailability() {
    return sourceAvailabilityProvider.get();
  }

  @Override
  public FtueDisplayManager provideDisplayFtueManager() {
    return ftueDisplayManagerProvider.get();
  }

  @Override
  public MusicPlayer getMusicPlayer() {
    return musicPlayerProvider.get();
  }

  @Override
  public SkinLockSource getSkinLockSource() {
    return skinsProvider.get();
  }

  @Override
  public RecordLockSource getRecordLockSource() {
    return promoUnlocksProvider.get();
  }

  @Override
  public TrackLockSource provideTrackLockSource() {
    return mwmTracksProvider.get();
  }

  @Override
  public TrialPolicy getCollection() {
    return collectionProvider.get();
  }

  @Override
  public FxUnlockRepository getFxUnlockRepository() {
    return settingsUnlockProvider.get();
  }

  @Override
  public DelegatingCoreProductManager getProductManager() {
    return soundSystemProvider.get();
  }

  @Override
  public TutorialController provideFtueManager() {
    return tutorialControllerProvider.get();
  }

  @Override
  public CrashReporter getCrashReporter() {
    return crashReporterProvider.get();
  }

  @Override
  public MainThreadPost getMainThreadPost() {
    return mainThreadPostProvider.get();
  }

  @Override
  public PlaylistSource getPlaylistSource() {
    return playlistSourceProvider.get();
  }

  @Override
  public LockedFeatureRouter provideUnlockFeatureHandler() {
    return unlockedFeaturesProvider.get();
  }

  @Override
  public ProfileInformationProvider getProfileInformation() {
    return profileProvider.get();
  }

  @Override
  public ABTestManager provideABTestManager() {
    return abTestManagerProvider.get();
  }

  @Override
  public ShareConfiguration provideShareConfiguration() {
    return shareConfigurationProvider.get();
  }

  @Override
  public LockedFeatureObservable getLockedFeatureObservable() {
    return lockedFeatureObservableProvider.get();
  }

  @Override
  public SamplePackLockSource getSamplePackLockSource() {
    return samplePacksProvider.get();
  }

  /**
   * Only coreModule can be set. build() creates each other module when its field is null, which,
   * with no setters, is every time.
   */
  public static final class Builder {
    private AudioServiceModule audioServiceModule;

    private CoreModule coreModule;

    /**
     * Holds the TrialModule handed to the VersionStore and TrialPolicy factories.
     */
    private TrialModule profileModule;

    private ProviderModule providerModule;

    private TidalModule tidalModule;

    private CatalogModule catalogModule;

    private Builder() {
    }

    /**
     * Dagger's checkNotNull throws NullPointerException on null here, so a missing module fails at
     * the setter rather than at build().
     */
    public Builder coreModule(CoreModule coreModule) {
      this.coreModule = Preconditions.checkNotNull(coreModule);
      return this;
    }

    /**
     * Throws IllegalStateException from checkBuilderRequirement if coreModule(...) was never
     * called.
     */
    public CoreComponent build() {
      if (audioServiceModule == null) {
        this.audioServiceModule = new AudioServiceModule();
      }
      Preconditions.checkBuilderRequirement(coreModule, CoreModule.class);
      if (profileModule == null) {
        this.profileModule = new TrialModule();
      }
      if (providerModule == null) {
        this.providerModule = new ProviderModule();
      }
      if (tidalModule == null) {
        this.tidalModule = new TidalModule();
      }
      if (catalogModule == null) {
        this.catalogModule = new CatalogModule();
      }
      // Each call makes a new component with its own cached providers, so every object a module
      // creates is made separately for each component.
      return new CoreComponentImpl(audioServiceModule, coreModule, profileModule, providerModule, tidalModule, catalogModule);
    }
  }
}
