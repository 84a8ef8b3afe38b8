/*
 * Creates each object the core graph serves. Every factory in this package calls one method here,
 * and CoreComponentImpl caches what they return. It holds only the context and profile provider
 * given at construction. Most methods build a new object with no arguments, while four open a
 * named SharedPreferences file through the context they are passed and wrap it in a lock store.
 * createTutorialController instead reaches into the SSDeck and LibraryEventRouter singletons, so
 * it depends on state outside this graph.
 */
package com.renvoza.core.di;

import android.content.Context;
import android.content.SharedPreferences;

import com.belberio.android.sdk.soundsystem.library.deck.SSDeck;
import com.renvoza.core.config.ProfileInformationProvider;
import com.renvoza.core.discovery.DelegatingLibraryFeatureDiscover;
import com.renvoza.core.discovery.LibraryFeatureDiscover;
import com.renvoza.core.event.LibraryEventRouter;
import com.renvoza.core.holiday.HolidayProvider;
import com.renvoza.core.holiday.HolidayProviderBuilder;
import com.renvoza.core.locked_feature.FxLockStore;
import com.renvoza.core.locked_feature.FxUnlockRepository;
import com.renvoza.core.locked_feature.LockedFeatureNotifier;
import com.renvoza.core.locked_feature.LockedFeatureObservable;
import com.renvoza.core.locked_feature.LockedFeatureRegistry;
import com.renvoza.core.locked_feature.LockedFeatureRegistryImpl;
import com.renvoza.core.locked_feature.LockedFeatureRouter;
import com.renvoza.core.locked_feature.RecordLockSource;
import com.renvoza.core.locked_feature.RecordLockStore;
import com.renvoza.core.locked_feature.SamplePackLockSource;
import com.renvoza.core.locked_feature.SamplePackLockStore;
import com.renvoza.core.locked_feature.SkinLockSource;
import com.renvoza.core.locked_feature.SkinLockStore;
import com.renvoza.core.locked_feature.TrackLockSource;
import com.renvoza.core.locked_feature.TrackLockStore;
import com.renvoza.core.product.DelegatingCoreProductManager;
import com.renvoza.core.threading.MainThreadPost;
import com.renvoza.core.threading.MainThreadPostFactory;
import com.renvoza.core.tutorial.FtueDisplayManager;
import com.renvoza.core.tutorial.FtueDisplayManagerImpl;
import com.renvoza.core.tutorial.TutorialController;
import com.renvoza.core.tutorial.TutorialControllerImpl;
import com.renvoza.core.util.Preconditions;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class CoreModule {

  /**
   * Supplied by BaseApplication as getApplicationContext(), and returned by getContext for
   * ContextFactory.
   */
  private final Context context;
  /**
   * Returned unchanged by getProfileInformation.
   */
  private final ProfileInformationProvider profileInformation;

  /**
   * Creates a Core module.
   *
   * @param context the application context.
   * @param profileInformation a callback to provide profile information.
   */
  public CoreModule(Context context,
                    ProfileInformationProvider profileInformation) {
    Preconditions.checkNotNull(context);
    Preconditions.checkNotNull(profileInformation);
    this.context = context;
    this.profileInformation = profileInformation;
  }

  /**
   * Wraps the FirebaseCrashlytics default instance, so every reporter this creates writes to that
   * same instance.
   */
  public CrashReporter createCrashReporter() {
    return new CrashlyticsReporter(FirebaseCrashlytics.getInstance());
  }

  public Context getContext() {
    return context;
  }

  /**
   * Built with no arguments; it takes nothing from this module's state.
   */
  public DelegatingCoreProductManager createSoundSystem() {
    return new DelegatingCoreProductManager();
  }

  public FtueDisplayManager createFtueDisplayManager() {
    return new FtueDisplayManagerImpl();
  }

  /**
   * Uses the first controller SSDeck holds for deck id 0, so that deck must be set up before this
   * runs.
   */
  public TutorialController createTutorialController(FtueDisplayManager ftueDisplayManager,
      LibraryFeatureDiscover libraryFeatureDiscover) {
    // Taken from the router's own getInstance rather than from this graph, so the controller
    // shares it with any other code using that router.
    LibraryEventRouter libraryEventRouter = LibraryEventRouter.getInstance();
    return new TutorialControllerImpl(libraryFeatureDiscover, libraryEventRouter,
        ftueDisplayManager,
        SSDeck.getInstance().getDeckControllersForId(0).get(0));
  }

  public LibraryFeatureDiscover createLibraryFeatureDiscover() {
    return new DelegatingLibraryFeatureDiscover();
  }

  /**
   * Builds from a fresh HolidayProviderBuilder with no options set.
   */
  public HolidayProvider createHolidayProvider() {
    return new HolidayProviderBuilder().build();
  }

  public LockedFeatureObservable createLockedFeature() {
    return new LockedFeatureNotifier();
  }

  /**
   * Delegates to a new MainThreadPostFactory on each call.
   */
  public MainThreadPost createMainThreadPost() {
    return new MainThreadPostFactory().create();
  }

  public ProfileInformationProvider getProfileInformation() {
    return profileInformation;
  }

  /**
   * Creates a LockedFeatureRouter with no dependencies; UnlockedFeaturesFactory calls this.
   */
  public LockedFeatureRouter createUnlockedFeatures() {
    return new LockedFeatureRouter();
  }

  /**
   * Opens unlocked_fxs with mode 0, Android's MODE_PRIVATE value, using the context argument
   * rather than the stored field.
   */
  public FxUnlockRepository createFxUnlocks(Context context) {
    SharedPreferences sharedPreferences = context.getSharedPreferences("unlocked_fxs", 0);
    return new FxLockStore(sharedPreferences);
  }

  /**
   * Returns a LockedFeatureRegistryImpl, served through PromoUnlocksFactory.
   */
  public LockedFeatureRegistry createPromoUnlocks() {
    return new LockedFeatureRegistryImpl();
  }

  /**
   * The context argument comes from ContextFactory, which is this module's own context; the result
   * wraps the unlocked_mwm_tracks file.
   */
  public TrackLockSource createMwmTracks(Context context) {
    SharedPreferences sharedPreferences =
        context.getSharedPreferences("unlocked_mwm_tracks", Context.MODE_PRIVATE);
    return new TrackLockStore(sharedPreferences);
  }

  /**
   * Builds a RecordLockStore with no preferences file, unlike the context-taking lock stores;
   * SamplePacksFactory calls this.
   */
  public RecordLockSource createSamplePacks() {
    return new RecordLockStore();
  }

  /**
   * Returns a SamplePackLockStore over the unlocked_sample_packs file; SkinsFactory calls this.
   */
  public SamplePackLockSource createSkins(Context context) {
    SharedPreferences sharedPreferences =
        context.getSharedPreferences("unlocked_sample_packs", Context.MODE_PRIVATE);
    return new SamplePackLockStore(sharedPreferences);
  }

  /**
   * Returns a SkinLockStore over the unlocked_skins file; TracksFactory calls this.
   */
  public SkinLockSource createTracks(Context context) {
    SharedPreferences sharedPreferences =
        context.getSharedPreferences("unlocked_skins", Context.MODE_PRIVATE);
    return new SkinLockStore(sharedPreferences);
  }

}
