/*
 * Shows a locked feature in a bottom sheet over this CoordinatorLayout and turns taps into
 * presenter calls. The presenter is built lazily: a no-op one in the layout editor, otherwise
 * LockedFeaturePresenter2 wired from the core component. It drives the view through the anonymous
 * LockedFeatureView2 screen, whose showDialog fills the texts and cover and then expands the
 * sheet. onStart and onStop pair the presenter's view hookup with registering and clearing the
 * sheet callback. That callback dims the backdrop, toggles click handling and calls presenter
 * start or stop as the sheet collapses or hides, while selections reach the host through the
 * optional LockedFeatureCallback.
 */
package com.renvoza.core.locked_feature

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast.LENGTH_SHORT
import android.widget.Toast.makeText
import androidx.annotation.StringRes
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.bumptech.glide.Glide
import com.belberio.android.sdk.soundsystem.library.turntable.SSTurntable
import com.renvoza.core.R
import com.renvoza.core.config.BaseApplication
import com.renvoza.core.event.LibraryEventRouter
import com.renvoza.core.locked_feature.LockedFeatureView2.Cover
import com.renvoza.core.locked_feature.LockedFeatureView2.FeatureType
import com.renvoza.core.util.CoreUtils
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_COLLAPSED
import com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_EXPANDED
import com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_HIDDEN
import sessions.lookup.LookupException
import sessions.lookup.SessionLookup
import kotlin.concurrent.thread

class LockedFeatureView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : CoordinatorLayout(context, attrs, defStyleAttr) {

  ///////////////////////////////////////////////////////////////////////////
  // Callback
  ///////////////////////////////////////////////////////////////////////////

  interface LockedFeatureCallback {
    /**
     * Called from the screen's showFeature, only when a callback has been set.
     */
    fun onLockedFeatureSelected(lockedFeature: LockedFeature)
    /**
     * Called from the screen's showPreview, only when a callback has been set.
     */
    fun onLockedFeatureDetailsRequested(lockedFeature: LockedFeature)
  }

  ///////////////////////////////////////////////////////////////////////////
  // Components
  ///////////////////////////////////////////////////////////////////////////

  private val presenter: LockedFeaturePresenter by lazy { createPresenter() }

  /**
   * The same lazily created screen instance is passed to the presenter in both onStart and onStop,
   * so the presenter always sees one object for this view.
   */
  private val screen: LockedFeatureView2 by lazy { createScreen() }
  /**
   * Child lookups are lazy and only resolve once the layout has been inflated in init; accessing
   * any of them before that would find no view and fail on the non-null type.
   */
  private val bottomSheetContainer: View by lazy { findViewById<View>(R.id.y2) }
  private val titleTv: TextView by lazy { findViewById<TextView>(R.id.M2) }
  private val subtitleTv: TextView by lazy { findViewById<TextView>(R.id.L2) }

  private val unlockFeatureAdsTitleTv: TextView by lazy { findViewById<TextView>(R.id.x2) }
  private val unlockFeatureStoreTitleTv: TextView by lazy { findViewById<TextView>(R.id.K2) }

  private val closeImg: ImageView by lazy { findViewById<ImageView>(R.id.A2) }
  private val actionAds: View by lazy { findViewById<View>(R.id.w2) }
  private val actionStore: View by lazy { findViewById<View>(R.id.J2) }
  private val bottomSheetDim: View by lazy { findViewById<View>(R.id.z2) }

  private val drawableLeft: ImageView by lazy { findViewById<ImageView>(R.id.D2) }
  /**
   * Typed as an ImageView, separate from drawableLeft, and shown or hidden independently per
   * feature type in showDialog.
   */
  private val drawableLeftContainer: ImageView by lazy { findViewById<ImageView>(R.id.E2) }

  private val coverContainer: View by lazy { findViewById<View>(R.id.C2) }
  private val coverImg: ImageView by lazy { findViewById<ImageView>(R.id.B2) }

  private val fxBg: ImageView by lazy { findViewById<ImageView>(R.id.F2) }
  private val fxTitleIcon: ImageView by lazy { findViewById<ImageView>(R.id.N2) }

  private val playerPreviewStatusContainer: LinearLayout by lazy { findViewById<LinearLayout>(R.id.G2) }
  private val playerPreviewStatusLoader: ProgressBar by lazy { findViewById<ProgressBar>(R.id.I2) }
  private val playerPreviewStatusIcon: ImageView by lazy { findViewById<ImageView>(R.id.H2) }
  private val playerPreviewStatusText: TextView by lazy { findViewById<TextView>(R.id.v2) }

  /**
   * Lazy, so onStart registers the same callback instance every time.
   */
  private val bottomSheetCallback: BottomSheetBehavior.BottomSheetCallback by lazy { createBottomSheetCallback() }

  ///////////////////////////////////////////////////////////////////////////
  // Variables
  ///////////////////////////////////////////////////////////////////////////

  private val bottomSheetBehavior: BottomSheetBehavior<View>
  /**
   * Stays null until setCallback is called; the screen uses safe calls, so selection and detail
   * events are dropped while it is unset.
   */
  private var callback: LockedFeatureCallback? = null

  ///////////////////////////////////////////////////////////////////////////
  // Initialization
  ///////////////////////////////////////////////////////////////////////////

  init {
    // Inflation must come first because the click wiring and the BottomSheetBehavior lookup below
    // all go through the lazy findViewById fields.
    View.inflate(context, R.layout.i0, this)

    // Taps are mapped as written: close calls resume, the ads action calls release, the store
    // action calls pause, and the preview row calls play2.
    closeImg.setOnClickListener { presenter.resume() }
    actionAds.setOnClickListener { presenter.release() }
    actionStore.setOnClickListener { presenter.pause() }
    playerPreviewStatusContainer.setOnClickListener { presenter.play2() }

    // The sheet starts hidden, so nothing is visible until the screen's showDialog expands it.
    bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetContainer)
    bottomSheetBehavior.state = STATE_HIDDEN

    // Tints the spinner's indeterminate drawable white with SRC_ATOP, so only its drawn pixels
    // change colour.
    playerPreviewStatusLoader.indeterminateDrawable
        .setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP)

    // The framework neither saves nor restores this view's state, so after recreation the sheet
    // comes back hidden as set above.
    isSaveEnabled = false
  }

  ///////////////////////////////////////////////////////////////////////////
  // Public methods
  ///////////////////////////////////////////////////////////////////////////

  fun onStart() {
    // The sheet callback is registered only between onStart and onStop, so dimming and presenter
    // start/stop on state changes happen only in that window.
    presenter.detachView(screen)
    bottomSheetBehavior.setBottomSheetCallback(bottomSheetCallback)
  }

  fun onStop() {
    // The callback is cleared before the presenter is handed the screen, so no later sheet
    // transitions reach the presenter.
    bottomSheetBehavior.setBottomSheetCallback(null)
    presenter.attachView(screen)
  }

  fun setCallback(callback: LockedFeatureCallback?) {
    this.callback = callback
  }

  ///////////////////////////////////////////////////////////////////////////
  // Private methods
  ///////////////////////////////////////////////////////////////////////////

  private fun hide() {
    // While the sheet callback is registered, this transition leads to presenter.stop() through
    // onStateChanged.
    bottomSheetBehavior.state = STATE_HIDDEN
  }

  private fun createPresenter(): LockedFeaturePresenter {
    return when {
      // In the layout editor isInEditMode is true, so no BaseApplication component is touched.
      isInEditMode -> NoOpPresenter()
      else -> {
        val coreComponent = BaseApplication.getCoreComponent()

        val coreProductManager = coreComponent.productManager
        val libraryEventManager = LibraryEventRouter.getInstance()
        val lockedFeatureManager = coreComponent.lockedFeatureObservable
        val musicPlayerManager = coreComponent.musicPlayer
        val unlockMwmTrackRepository = coreComponent.provideTrackLockSource()
        val unlockSamplePackRepository = coreComponent.samplePackLockSource
        val unlockFxRepository = coreComponent.fxUnlockRepository
        val unlockRecordRepository = coreComponent.recordLockSource
        val unlockSkinRepository = coreComponent.skinLockSource

        val mainThreadHandler = Handler(Looper.getMainLooper())
        // Adapts Android threading, file lookup, network and recording checks to the interface the
        // presenter expects.
        val playerHandler = object : LockedFeaturePresenter2.PlayerHandler {

          override fun post(runnable: Runnable) {
            mainThreadHandler.post { runnable.run() }
          }

          override fun postDelayed(runnable: Runnable, delayMs: Long) {
            mainThreadHandler.postDelayed(runnable, delayMs)
          }

          override fun removeCallbacks(runnable: Runnable) = mainThreadHandler.removeCallbacks(runnable)

          override fun runInBackground(runnable: Runnable) {
            // Starts a new thread for each call; nothing pools or joins them.
            thread { runnable.run() }
          }

          // A null result from the fetcher becomes a LookupException, so callers must handle that
          // exception rather than a null URL.
          override fun getUrl(fileId: String): String = SessionLookup.getFetcher().fetch(fileId) ?: throw LookupException()

          override fun isNetworkAvailable(): Boolean = CoreUtils.isNetworkAvailable(context)

          override fun isRecording(): Boolean {
            // Recording state is read from the first turntable controller
            val turntableController = SSTurntable.getInstance().turntableControllers.first()
            // Kotlin's first() throws NoSuchElementException if there are no turntable
            // controllers.
            return turntableController.isRecording
          }
        }

        // Arguments are positional and must stay in the constructor's order.
        LockedFeaturePresenter2(coreProductManager,
            lockedFeatureManager,
            libraryEventManager,
            musicPlayerManager,
            unlockMwmTrackRepository,
            unlockSamplePackRepository,
            unlockFxRepository,
            unlockRecordRepository,
            unlockSkinRepository,
            playerHandler)
      }
    }
  }

  /**
   * Implements the presenter's view contract by updating this layout's child views and forwarding
   * events to the host callback.
   */
  private fun createScreen() = object : LockedFeatureView2 {

    override fun setState(previewStatus: PreviewState) {
      when (previewStatus) {

        // IDLE and PLAYING differ only in icon and text resource; both hide the spinner.
        PreviewState.IDLE -> {
          playerPreviewStatusIcon.setImageResource(R.drawable.ic_play)
          playerPreviewStatusText.text = resources.getString(R.string.s)

          playerPreviewStatusIcon.visibility = VISIBLE
          playerPreviewStatusText.visibility = VISIBLE
          playerPreviewStatusLoader.visibility = GONE
        }

        PreviewState.PLAYING -> {
          playerPreviewStatusIcon.setImageResource(R.drawable.ic_preview_stop)
          playerPreviewStatusText.text = resources.getString(R.string.t)

          playerPreviewStatusIcon.visibility = VISIBLE
          playerPreviewStatusText.visibility = VISIBLE
          playerPreviewStatusLoader.visibility = GONE
        }

        // LOADING only swaps visibility, so the icon and text keep whatever they last showed.
        PreviewState.LOADING -> {
          playerPreviewStatusLoader.visibility = VISIBLE
          playerPreviewStatusIcon.visibility = GONE
          playerPreviewStatusText.visibility = GONE
        }
      }
    }

    override fun showFeature(lockedFeature: LockedFeature) {
      callback?.onLockedFeatureSelected(lockedFeature)
    }

    override fun showPreview(lockedFeature: LockedFeature) {
      callback?.onLockedFeatureDetailsRequested(lockedFeature)
    }

    override fun reset() {
      // Shows a short toast from a string resource.
      makeText(context, R.string.t4, LENGTH_SHORT).show()
    }

    override fun play() {
      // play and pause both show the same string resource.
      makeText(context, R.string.j1, LENGTH_SHORT).show()
    }

    override fun pause() {
      makeText(context, R.string.j1, LENGTH_SHORT).show()
    }

    override fun hide() {
      // The qualified call is needed because a bare hide() inside this object would resolve to
      // this override and recurse.
      this@LockedFeatureView.hide()
    }

    // Fills the title and the two unlock labels, then chooses the cover layout from the cover kind
    // and the feature type.
    override fun showDialog(
        featureName: String,
        subtitle: String,
        @StringRes unlockAdsTitleRes: Int,
        @StringRes unlockStoreTitleRes: Int,
        cover: Cover,
        lockedFeatureType: FeatureType) {

      titleTv.text = featureName
      subtitleTv.text = subtitle
      unlockFeatureAdsTitleTv.text = resources.getString(unlockAdsTitleRes)
      unlockFeatureStoreTitleTv.text = resources.getString(unlockStoreTitleRes)

      when (cover) {
        is Cover.UrlCover -> {
          // With a URL cover, the preview row appears only for TRACK; every other type hides it.
          playerPreviewStatusContainer.visibility = when (lockedFeatureType) {
            FeatureType.TRACK -> VISIBLE
            else -> GONE
          }
          coverContainer.visibility = VISIBLE
          fxTitleIcon.visibility = GONE
          drawableLeftContainer.visibility = GONE
          drawableLeft.visibility = GONE

          // Loads through the application context, so the request is not tied to this view's
          // Activity lifecycle.
          Glide.with(context.applicationContext)
              .load(cover.url)
              .into(coverImg)
        }
        is Cover.DrawableCover -> when (lockedFeatureType) {

          // A TRACK must come with a URL cover; a drawable cover for it throws.
          FeatureType.TRACK -> throw IllegalStateException("A cover can not be " +
              "of type $cover at the same time the locked feature is $lockedFeatureType.")
          FeatureType.SAMPLE_PACK -> {
            coverContainer.visibility = VISIBLE
            coverImg.setImageResource(cover.drawableRes)

            drawableLeft.visibility = GONE
            fxTitleIcon.visibility = GONE
            drawableLeftContainer.visibility = GONE
            playerPreviewStatusContainer.visibility = GONE
          }

          FeatureType.HOT_CUES -> {
            coverContainer.visibility = GONE
            drawableLeftContainer.visibility = VISIBLE
            drawableLeft.setImageResource(cover.drawableRes)
            drawableLeft.visibility = VISIBLE
            fxTitleIcon.visibility = GONE
            playerPreviewStatusContainer.visibility = GONE
          }

          FeatureType.FX -> {
            coverContainer.visibility = GONE
            drawableLeft.setImageResource(cover.drawableRes)
            drawableLeft.visibility = VISIBLE
            drawableLeftContainer.visibility = VISIBLE
            fxTitleIcon.visibility = GONE
            playerPreviewStatusContainer.visibility = GONE
          }

          // SKIN and RECORD show drawableLeft while keeping drawableLeftContainer and the cover
          // hidden.
          FeatureType.SKIN,
          FeatureType.RECORD -> {
            drawableLeft.visibility = VISIBLE
            drawableLeft.setImageResource(cover.drawableRes)
            coverContainer.visibility = GONE
            drawableLeftContainer.visibility = GONE
            fxTitleIcon.visibility = GONE
            playerPreviewStatusContainer.visibility = GONE
          }
        }
      }
      // Expanding after the views are filled means the sheet opens with its content in place;
      // reaching STATE_EXPANDED also installs the root click listener.
      bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED)
    }
  }

  private fun createBottomSheetCallback() = object : BottomSheetBehavior.BottomSheetCallback() {

    override fun onSlide(bottomSheet: View, slideOffset: Float) {
      // For a hideable sheet the offset is 0 when collapsed and 1 when expanded, and negative
      // between hidden and collapsed, so the dim fades with the drag.
      bottomSheetDim.alpha = slideOffset
    }

    override fun onStateChanged(bottomSheet: View, newState: Int) {
      when (newState) {
        // This sets the listener on the outer CoordinatorLayout, which also makes it clickable;
        // outside STATE_EXPANDED clickability is turned off so touches are not consumed.
        STATE_EXPANDED  -> setOnClickListener(::onExpandedSheetClick)
        else            -> {
          setOnClickListener(null)
          isClickable = false
        }
      }

      when (newState) {
        // Only collapsed and hidden trigger the presenter; other states, including expanded, call
        // nothing here.
        STATE_COLLAPSED -> presenter.start()
        STATE_HIDDEN    -> presenter.stop()
      }
    }

    private fun onExpandedSheetClick(ignoredView: View) {
      // Rechecks the state, since a queued click can arrive after the sheet has started moving
      // away from expanded.
      if (bottomSheetBehavior.state == STATE_EXPANDED) {
        presenter.preview()
      }
    }
  }

  // Presenter that does nothing, used while the view is shown in the layout editor
  private class NoOpPresenter : LockedFeaturePresenter {
    override fun attachView(screen: LockedFeatureView2) {}
    override fun detachView(screen: LockedFeatureView2) {}
    override fun start() {}
    override fun stop() {}
    override fun preview() {}
    override fun pause() {}
    override fun play2() {}
    override fun resume() {}
    override fun release() {}
  }

}
