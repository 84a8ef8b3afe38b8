/*
 * Drives a locked-feature dialog: when the observable reports a locked feature, it stores it,
 * shows its title, cover and type on the screen and logs its use. API calls either hide the dialog
 * with a CompletionType saved for stop to log, or log a BUY or ADS purchase and pass the feature
 * to the screen. Track previews resolve the URL on a background thread, load it through
 * addOn.post, play once the player is READY and stop 20000 ms later. detachView sets the screen
 * and registers every listener. attachView, given that same screen, removes them and stops
 * playback.
 */
package com.renvoza.core.locked_feature

import androidx.annotation.WorkerThread
import com.renvoza.core.R
import com.renvoza.core.audio.MusicPlayer
import com.renvoza.core.audio.MusicPlayer.PlayerListener
import com.renvoza.core.audio.MusicPlayer.PlayerStatus
import com.renvoza.core.event.LibraryEventManager
import com.renvoza.core.event.LibraryEventManager.CompletionType
import com.renvoza.core.event.LibraryEventManager.FeatureType
import com.renvoza.core.event.LibraryEventManager.PurchaseMethod
import com.renvoza.core.product.CoreProductManager
import sessions.lookup.LookupException

class LockedFeaturePresenter2(
  coreProductManager: CoreProductManager,
  displayLockedFeatureManager: LockedFeatureObservable,
  libraryEventManager: LibraryEventManager,
  audioPlayerManager: MusicPlayer,
  unlockMwmTracksRepository: TrackLockSource,
  unlockSamplePackRepository: SamplePackLockSource,
  unlockFxRepository: FxUnlockRepository,
  unlockRecordRepository: RecordLockSource,
  unlockSkinRepository: SkinLockSource,
  private val addOn: PlayerHandler
) : LockedFeaturePresenter {

  /*
   * Interfaces
   */

  interface PlayerHandler {
    fun isRecording(): Boolean
    fun isNetworkAvailable(): Boolean
    /**
     * Receives LockedTrackFeature.trackUrl. A LookupException thrown here is caught by
     * resolveAndPlayTrack, which then pauses the screen instead of loading.
     */
    fun getUrl(fileId: String): String
    /**
     * runInBackground runs startPlaybackTask off the main thread because getUrl may block. post and
     * postDelayed bring work back to the player and screen.
     */
    fun runInBackground(runnable: Runnable)
    fun post(runnable: Runnable)
    fun postDelayed(runnable: Runnable, timeMs: Long)
    /**
     * cancelAndStop passes the same stopPlaybackTask instance here, so the pending 20000 ms
     * auto-stop is dropped before the player is stopped.
     */
    fun removeCallbacks(runnable: Runnable)
  }

  /*
   * Members
   */

  private val coreProductManager: CoreProductManager = coreProductManager
  private val displayManager: LockedFeatureObservable = displayLockedFeatureManager
  private val libraryEventManager: LibraryEventManager = libraryEventManager
  private val audioPlayerManager: MusicPlayer = audioPlayerManager
  private val mwmTracksRepository: TrackLockSource = unlockMwmTracksRepository
  private val samplePackRepository: SamplePackLockSource = unlockSamplePackRepository
  private val fxRepository: FxUnlockRepository = unlockFxRepository
  private val recordRepository: RecordLockSource = unlockRecordRepository
  private val skinRepository: SkinLockSource = unlockSkinRepository

  /**
   * Set by showLockedFeature and cleared by stop. While it is null, start, pause, resume, release
   * and preview just hide the screen. The getters below use !! on it, so they may only run while a
   * feature is held.
   */
  private var lockedFeature: LockedFeature? = null
  /**
   * Holds the last action chosen by performAction, and a later call overwrites it. stop logs it as
   * the completion together with the feature and then clears it.
   */
  private var pendingAction: CompletionType? = null
  /**
   * Non-null only between detachView and attachView. Most methods dereference it with !!, so they
   * must not run while no screen is set.
   */
  private var screen: LockedFeatureView2? = null

  /*
   * Private properties
   */

  private val startPlaybackTask: Runnable = Runnable { this.resolveAndPlayTrack() }
  /**
   * A single Runnable instance is kept so that the delayed post made when the player turns READY
   * can later be cancelled through removeCallbacks.
   */
  private val stopPlaybackTask: Runnable = Runnable { this.audioPlayerManager.stop() }

  /*
   * Listeners
   */

  private val playerListener: PlayerListener by lazy { createPlayerListener() }
  /**
   * Each listener is created lazily once and then reused, so the instance removed in attachView is
   * the same one added in detachView.
   */
  private val featureListener: LockedFeatureObservable.LockedFeatureListener by lazy {
    createFeatureListener()
  }
  private val productListener: CoreProductManager.Listener by lazy { createProductListener() }
  private val mwmTracksListener: TrackLockSource.TrackLockListener by lazy {
    createMwmTracksListener()
  }
  private val fxListener: FxUnlockRepository.FxUnlockListener by lazy { createFxListener() }
  private val samplePackListener: SamplePackLockSource.SamplePackLockListener by lazy {
    createSamplePackListener()
  }
  private val recordListener: RecordLockSource.RecordLockListener by lazy { createRecordListener() }
  private val skinListener: SkinLockSource.SkinLockListener by lazy { createSkinListener() }

  /*
   * Private values
   */

  private val lockedFeatureItem: LockedFeatureView2.Cover
    get() {
      // The when has no else branch, so every LockedFeature subtype must be listed here. A sample
      // pack uses its samplePackId as the cover URL. Record and skin covers use their index as a
      // drawable value.
      val feature = lockedFeature!!
      return when (feature) {
        is LockedTrackFeature -> LockedFeatureView2.Cover.UrlCover(feature.coverUrl)
        is LockedSamplePackFeature -> LockedFeatureView2.Cover.UrlCover(feature.samplePackId!!)
        is LockedFeatureInfo -> LockedFeatureView2.Cover.DrawableCover(feature.iconRes)
        is LockedRecordFeature -> LockedFeatureView2.Cover.DrawableCover(feature.recordIndex)
        is LockedSkinFeature -> LockedFeatureView2.Cover.DrawableCover(feature.skinIndex)
        is LockedFeatureDetails -> LockedFeatureView2.Cover.DrawableCover(feature.iconRes)
      }
    }

  private val featureType: LockedFeatureView2.FeatureType
    get() {
      val feature = lockedFeature!!
      return when (feature) {
        is LockedRecordFeature -> LockedFeatureView2.FeatureType.RECORD
        is LockedTrackFeature -> LockedFeatureView2.FeatureType.TRACK
        is LockedSamplePackFeature -> LockedFeatureView2.FeatureType.SAMPLE_PACK
        is LockedFeatureInfo -> LockedFeatureView2.FeatureType.FX
        is LockedSkinFeature -> LockedFeatureView2.FeatureType.SKIN
        is LockedFeatureDetails -> LockedFeatureView2.FeatureType.HOT_CUES
      }
    }

  /**
   * READY counts as IDLE here, so a track that is loaded but not yet started still shows as idle.
   * The player listener starts playback on READY.
   */
  private val playerStatus: PreviewState
    get() =
      when (audioPlayerManager.status) {
        PlayerStatus.LOADING -> PreviewState.LOADING
        PlayerStatus.PLAYING -> PreviewState.PLAYING
        PlayerStatus.IDLE, PlayerStatus.PAUSED, PlayerStatus.READY -> PreviewState.IDLE
      }

  /**
   * Same mapping as featureType, but to the analytics enum. Every log call below uses it.
   */
  private val analyticsType: FeatureType
    get() =
      when (lockedFeature!!) {
        is LockedTrackFeature -> FeatureType.TRACK
        is LockedFeatureInfo -> FeatureType.FX
        is LockedSamplePackFeature -> FeatureType.SAMPLE_PACK
        is LockedRecordFeature -> FeatureType.RECORD
        is LockedSkinFeature -> FeatureType.SKIN
        is LockedFeatureDetails -> FeatureType.HOT_CUES
      }

  /*
   * Private listener methods
   */

  private fun createPlayerListener(): PlayerListener =
    object : PlayerListener {
      override fun onProgress(progress: Float) {}
      override fun onStopped() {}

      // Runs on each player status change. On READY it schedules the 20000 ms auto-stop and starts
      // playback. In every case it refreshes the screen state, which needs a screen attached.
      override fun onStateChanged() {
        if (audioPlayerManager.status == PlayerStatus.READY) {
          addOn.postDelayed(stopPlaybackTask, 20000)
          audioPlayerManager.play()
        }
        showPlayerStatus()
      }
    }

  private fun createFeatureListener(): LockedFeatureObservable.LockedFeatureListener =
    object : LockedFeatureObservable.LockedFeatureListener {
      override fun onFeatureLocked(feature: LockedFeature) {
        showLockedFeature(feature)
      }
    }

  private fun createMwmTracksListener(): TrackLockSource.TrackLockListener =
    object : TrackLockSource.TrackLockListener {}

  private fun createSamplePackListener(): SamplePackLockSource.SamplePackLockListener =
    object : SamplePackLockSource.SamplePackLockListener {}

  private fun createFxListener(): FxUnlockRepository.FxUnlockListener =
    object : FxUnlockRepository.FxUnlockListener {}

  private fun createRecordListener(): RecordLockSource.RecordLockListener =
    object : RecordLockSource.RecordLockListener {}

  private fun createSkinListener(): SkinLockSource.SkinLockListener =
    object : SkinLockSource.SkinLockListener {}

  private fun createProductListener(): CoreProductManager.Listener =
    object : CoreProductManager.Listener {}

  /*
   * Feature methods
   */

  private fun isUnlocked(lockedFeature: LockedFeature): Boolean {
    // An available core product unlocks every feature, so the per-type sources are only consulted
    // otherwise.
    if (coreProductManager.isAvailable()) {
      return true
    }

    // Each subtype asks its own source with its description, which must be non-null for FX, sample
    // pack and skin. Records take no id, and LockedFeatureDetails yields false here.
    return when (lockedFeature) {
      is LockedFeatureInfo -> fxRepository.isFxUnlocked(lockedFeature.description!!)
      is LockedTrackFeature -> mwmTracksRepository.isTrackLocked(lockedFeature.description)
      is LockedSamplePackFeature ->
        samplePackRepository.isSamplePackLocked(lockedFeature.description!!)
      is LockedRecordFeature -> recordRepository.isRecordLocked()
      is LockedSkinFeature -> skinRepository.isSkinLocked(lockedFeature.description!!)
      is LockedFeatureDetails -> false
    }
  }

  /**
   * Records the chosen action for stop to log and hides the screen. Nothing is logged here;
   * logging waits until stop.
   */
  private fun performAction(actionType: CompletionType) {
    pendingAction = actionType
    screen!!.hide()
  }

  @WorkerThread
  private fun resolveAndPlayTrack() {
    // Precondition: the held feature is a LockedTrackFeature. Otherwise this cast throws
    // ClassCastException on the background thread.
    val track = lockedFeature!! as LockedTrackFeature

    // resolve the playable url of the track preview
    try {
      val accessUrl = addOn.getUrl(track.trackUrl)
      // Loading is posted back rather than done here, so the player is only touched through
      // addOn.post. Its READY state then triggers playback in the player listener.
      addOn.post(Runnable { audioPlayerManager.load(accessUrl) })
    } catch (exception: LookupException) {
      // Url could not be resolved: pause the preview
      addOn.post(Runnable { screen!!.pause() })
    }
  }

  /*
   * Display methods
   */

  private fun showLockedFeature(feature: LockedFeature) {
    // Stored before the getters below run, because featureType and lockedFeatureItem read
    // lockedFeature rather than the argument.
    lockedFeature = feature

    val type = featureType
    val cover = lockedFeatureItem
    // Title and subtitle use !!, so a feature with either one null throws here before anything is
    // shown.
    screen!!.showDialog(
      feature.title!!,
      feature.subtitle!!,
      R.string.u,
      feature.labelRes,
      cover,
      type
    )
    // Only tracks have a preview, so only they get the current player state.
    if (feature is LockedTrackFeature) {
      showPlayerStatus()
    }
    libraryEventManager.logFeatureUse(analyticsType, feature.title!!)
  }

  private fun showPlayerStatus() {
    val status = playerStatus
    screen!!.setState(status)
  }

  private fun cancelAndStop() {
    // The pending auto-stop is removed first so it cannot fire later against a new preview.
    addOn.removeCallbacks(stopPlaybackTask)
    audioPlayerManager.stop()
  }

  private fun requestPurchaseIfLocked() {
    val feature = lockedFeature
    // The action is BUY when coreProductManager.isAvailable() and ADS otherwise.
    if (feature != null && isUnlocked(feature)) {
      val completionType =
        if (coreProductManager.isAvailable()) CompletionType.BUY else CompletionType.ADS
      performAction(completionType)
    }
  }

  private fun closeIfNoFeature(): Boolean {
    // Callers return at once when this yields true, so the screen is hidden without any logging or
    // state change.
    if (lockedFeature == null) {
      screen!!.hide()
      return true
    }
    return false
  }

  /*
   * API implementation
   */

  override fun start() {
    if (closeIfNoFeature()) {
      return
    }

    // With a feature held, start only records CLOSE and hides the screen. resume and preview do
    // the same.
    performAction(CompletionType.CLOSE)
  }

  override fun stop() {
    val feature = lockedFeature
    val action = pendingAction
    // Completion is logged only when both a feature and an action exist. For example, pause or
    // release set no pendingAction, so a stop after them alone logs nothing.
    if (feature != null && action != null) {
      libraryEventManager.logFeatureCompletion(analyticsType, feature.title!!, action)
    }

    // Clearing the feature makes later start, pause, resume, release and preview calls hide the
    // screen through closeIfNoFeature.
    lockedFeature = null
    pendingAction = null

    cancelAndStop()
  }

  override fun pause() {
    if (closeIfNoFeature()) {
      return
    }

    val feature = lockedFeature!!
    // pause logs a BUY purchase and hands the feature to showPreview. release mirrors this with
    // ADS and showFeature. Neither one sets pendingAction.
    libraryEventManager.logFeaturePurchase(analyticsType, feature.title!!, PurchaseMethod.BUY)

    screen!!.showPreview(feature)
    cancelAndStop()
  }

  override fun resume() {
    if (closeIfNoFeature()) {
      return
    }

    performAction(CompletionType.CLOSE)
  }

  /**
   * Recording takes precedence and leaves the player untouched. Case 2 returns early for IDLE and
   * PAUSED, so cases 3 and 5 only run while the network is available.
   */
  override fun play2() {
    // Case 1: recording
    if (addOn.isRecording()) {
      screen!!.reset()
      return
    }

    val playerStatus = audioPlayerManager.status
    // Case 2: no network and player idle or paused
    if (!addOn.isNetworkAvailable() &&
      (playerStatus == PlayerStatus.IDLE || playerStatus == PlayerStatus.PAUSED)) {
      // Only the screen's play state changes here; the player is left as it is.
      screen!!.play()
      return
    }

    // IDLE resolves the URL in the background through startPlaybackTask. PLAYING removes the
    // auto-stop and stops. PAUSED resumes directly. LOADING and READY fall to else, so a second
    // tap while loading starts nothing new.
    when (playerStatus) {
      // Case 3: track not loaded
      PlayerStatus.IDLE -> addOn.runInBackground(startPlaybackTask)
      // Case 4: track is playing
      PlayerStatus.PLAYING -> cancelAndStop()
      // Case 5: track is paused
      PlayerStatus.PAUSED -> audioPlayerManager.play()
      // Case 6: other states
      else -> {}
    }
  }

  override fun release() {
    if (closeIfNoFeature()) {
      return
    }

    val feature = lockedFeature!!
    libraryEventManager.logFeaturePurchase(analyticsType, feature.title!!, PurchaseMethod.ADS)

    screen!!.showFeature(feature)
    cancelAndStop()
  }

  override fun preview() {
    if (closeIfNoFeature()) {
      return
    }

    performAction(CompletionType.CLOSE)
  }

  /*
   * API attach methods
   */

  override fun detachView(screen: LockedFeatureView2) {
    // Only one screen can be set at a time. A second call without attachView in between throws.
    if (this.screen != null) {
      throw IllegalStateException("Cannot attach a screen while a screen is already attached.")
    }

    // The screen is set before any listener is registered, because their callbacks dereference
    // screen with !!.
    this.screen = screen

    audioPlayerManager.addListener(playerListener)
    coreProductManager.addListener(productListener)
    displayManager.addListener(featureListener)
    mwmTracksRepository.addListener(mwmTracksListener)
    samplePackRepository.addListener(samplePackListener)
    fxRepository.addListener(fxListener)
    recordRepository.addListener(recordListener)
    skinRepository.addListener(skinListener)
    // A feature still held when the screen is set is checked at once. When isUnlocked holds, the
    // dialog is hidden with BUY or ADS as pendingAction.
    requestPurchaseIfLocked()
    // A held track shows the current player state on the newly set screen.
    if (lockedFeature is LockedTrackFeature) {
      showPlayerStatus()
    }
  }

  override fun attachView(screen: LockedFeatureView2) {
    // Only the currently set screen may be released. Any other instance, or a call while none is
    // set, throws.
    if (this.screen != screen) {
      throw IllegalStateException("Cannot detach a screen that is not attached.")
    }

    // Removes the same lazily created instances that detachView registered.
    audioPlayerManager.removeListener(playerListener)
    coreProductManager.removeListener(productListener)
    displayManager.removeListener(featureListener)
    mwmTracksRepository.removeListener(mwmTracksListener)
    samplePackRepository.removeListener(samplePackListener)
    fxRepository.removeListener(fxListener)
    recordRepository.removeListener(recordListener)
    skinRepository.removeListener(skinListener)

    // Playback and the pending auto-stop are ended while the screen is still set, before the
    // reference is dropped.
    cancelAndStop()

    // Release view
    this.screen = null
  }
}
