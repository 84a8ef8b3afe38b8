/*
 * Lists every object the core dependency graph hands out, each through a no-argument accessor.
 * CoreComponentImpl backs all of them with cached providers, so repeated calls on one component
 * return one instance. Callers reach it through BaseApplication.getCoreComponent, which throws
 * IllegalStateException until the application's onCreate has built the graph.
 */
package com.renvoza.core.config;

import com.renvoza.core.audio.MusicPlayer;
import com.renvoza.core.abtest.ABTestManager;
import com.renvoza.core.di.CrashReporter;
import com.renvoza.core.featureversion.TrialPolicy;
import com.renvoza.core.locked_feature.FxUnlockRepository;
import com.renvoza.core.locked_feature.LockedFeatureObservable;
import com.renvoza.core.locked_feature.LockedFeatureRouter;
import com.renvoza.core.locked_feature.RecordLockSource;
import com.renvoza.core.locked_feature.SamplePackLockSource;
import com.renvoza.core.locked_feature.SkinLockSource;
import com.renvoza.core.locked_feature.TrackLockSource;
import com.renvoza.core.playlists.PlaylistSource;
import com.renvoza.core.product.AccountService;
import com.renvoza.core.product.DelegatingCoreProductManager;
import com.renvoza.core.share.ShareConfiguration;
import com.renvoza.core.threading.MainThreadPost;
import com.renvoza.core.tidal.Availability;
import com.renvoza.core.tutorial.FtueDisplayManager;
import com.renvoza.core.tutorial.TutorialController;

public interface CoreComponent {
  AccountService getAccountService();

  ABTestManager provideABTestManager();

  Availability getSourceAvailability();

  CrashReporter getCrashReporter();

  /**
   * The TutorialController from provideFtueManager is built with the same FtueDisplayManager
   * instance this returns.
   */
  FtueDisplayManager provideDisplayFtueManager();

  LockedFeatureObservable getLockedFeatureObservable();

  MainThreadPost getMainThreadPost();

  MusicPlayer getMusicPlayer();

  PlaylistSource getPlaylistSource();

  /**
   * Returns the same provider object the application subclass created, not a wrapper around it.
   */
  ProfileInformationProvider getProfileInformation();

  RecordLockSource getRecordLockSource();

  SamplePackLockSource getSamplePackLockSource();

  SkinLockSource getSkinLockSource();

  TrackLockSource provideTrackLockSource();

  TrialPolicy getCollection();

  FxUnlockRepository getFxUnlockRepository();

  DelegatingCoreProductManager getProductManager();

  LockedFeatureRouter provideUnlockFeatureHandler();

  ShareConfiguration provideShareConfiguration();

  TutorialController provideFtueManager();
}
