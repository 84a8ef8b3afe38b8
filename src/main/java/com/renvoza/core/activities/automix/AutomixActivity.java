/*
 * Runs the automix screen. It connects the two sound-system decks, the shared AutomixManager,
 * QueueManager and DeckManager instances, and a horizontal cover list that shows the automix queue
 * in reverse order. onCreate needs the SoundSystem to be started already; otherwise it finishes at
 * once. When it continues, it registers this activity as a listener, starts the automix if it is
 * not running, fills the adapter from the queue and only then listens to queue changes. Queue
 * callbacks are posted to the list's UI queue and change the adapter, while adapter callbacks turn
 * cover positions into queue indices and change the queue. Transition and deck callbacks drive the
 * next button fade, the colours, the vinyl, the title, the spectrum and the blurred background,
 * and onDestroy undoes each registration and stops the automix.
 */
package com.renvoza.core.activities.automix;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.belberio.android.sdk.multisource.core.MultiSourceLibrary;
import com.belberio.android.sdk.multisource.datamodels.Track;
import com.belberio.android.sdk.soundsystem.library.deck.SSDeck;
import com.belberio.android.sdk.soundsystem.library.deck.SSDeckController;
import com.belberio.android.sdk.soundsystem.library.deck.SSDeckControllerCallbackManager;
import com.belberio.android.sdk.soundsystem.library.event.SSCurrentTimeOnTrackListener;
import com.belberio.android.sdk.soundsystem.library.event.SSPlayingStatusObserver;
import com.belberio.android.sdk.soundsystem.library.soundsystem.SoundSystem;
import com.belberio.android.sdk.soundsystem.library.ui.spectrums.AutomixSpectrumGlSurfaceView;
import com.renvoza.core.CoreState;
import com.renvoza.core.R;
import com.renvoza.core.activities.library.LibraryActivity;
import com.renvoza.core.automix.AutomixManager;
import com.renvoza.core.automix.DeckManager;
import com.renvoza.core.automix.DeckTimeTracker;
import com.renvoza.core.automix.QueueManager;
import com.renvoza.core.config.BaseApplication;
import com.renvoza.core.ui.ToggleImageButton;
import com.renvoza.core.ui.automix.AutomixTimeView;
import com.renvoza.core.ui.automix.AutomixTitlePresentation;
import com.renvoza.core.ui.automix.AutomixVinylView;
import com.renvoza.core.ui.automix.ItemAnimator;
import com.renvoza.core.ui.automix.SnappyLinearLayoutManager;
import com.renvoza.core.ui.automix.SnappyRecyclerView;
import com.renvoza.core.ui.automix.adapters.TrackAdapter;
import com.renvoza.core.ui.automix.adapters.ViewHolderCover;
import com.renvoza.core.ui.dialog.AutomixWithStreamingDialog;
import com.renvoza.core.ui.dialog.ConfirmationDialogFragment;
import com.renvoza.core.ui.fullscreen.FullscreenController;
import com.renvoza.core.util.MusicSourceUtils;
import com.renvoza.core.util.ScreenUtils;
import com.renvoza.core.util.SharedPreferenceHelper;
import com.renvoza.core.util.SoundSystemUtils;
import com.renvoza.core.util.BlurUtils.BlurTransformation;
import com.renvoza.core.session.TrackActions;
import com.galvimex.recyclergesture.library.touch.PositionFilter;
import com.galvimex.recyclergesture.library.touch.SwipeDismissGesture;
import com.galvimex.recyclergesture.library.touch.TrackRemovalAnimator;
import com.galvimex.recyclergesture.library.touch.ReorderGesture.Direction;
import com.galvimex.recyclergesture.library.touch.ReorderGesture.DirectionProvider;

import java.io.File;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

/**
 * Abstract: subclasses must implement sendAutomixStoppedEvent and onPlayPauseButtonClicked, and
 * may override the empty hooks getLoadingIntent, applySkinIfNeeded, launchConnectLibrary and
 * startUpdatePlaybackService. The adapter shows the queue reversed: queue position 0, the track
 * loaded onto the other deck, sits at the adapter's last track index. That is why most callbacks
 * convert positions with "track count minus position".
 */
public abstract class AutomixActivity extends AppCompatActivity
        implements ConfirmationDialogFragment.ConfirmationCallback, AutomixManager.TransitionListener,
        AutomixManager.DownloadListener, AutomixManager.StateListener,
        AutomixManager.DialogListener, QueueManager.QueueListener,
        TrackAdapter.TrackListener, SSCurrentTimeOnTrackListener, SSPlayingStatusObserver {


    private static final String TAG = "AUTOMIX_ACTIVITY";

    public static final int REQUEST_CODE = 4768;
    /**
     * Request codes passed to ConfirmationDialogFragment, so that
     * onConfirmationDialogFragmentPositiveButtonClick can tell which dialog answered; only the
     * stop code leads to an action there.
     */
    private static final int CONFIRMATION_DIALOG_STOP_AUTOMIX_REQUEST_CODE = 998;
    private static final int CONFIRMATION_DIALOG_TRACK_LOAD_FAILED = 997;
    /**
     * Width and height passed to Track.getCover when the background is reloaded after a
     * transition.
     */
    private static final int COVER_SIZE = 600;
    /**
     * Durations in milliseconds for the title view; the end duration also times the button colour
     * animation started in onAutomixTransitionEnd.
     */
    private static final int TRANSITION_START_ANIMATION_DURATION = 200;
    private static final int TRANSITION_END_ANIMATION_DURATION = 200;

    // View
    protected FrameLayout mMainContainer;
    protected ImageView mBackground;
    protected LinearLayout mStopAutomixContainer;
    protected ImageView mSettingsAutomix;
    protected View mAddButtonLimit;
    protected ImageView mAddTrackButton;
    protected ToggleImageButton mShuffleButton;
    protected LinearLayout mNextButton;
    protected ImageView mNextImage;
    protected ToggleImageButton mPlayPauseButton;
    protected View mCoverListBackground;
    /** Cover List */
    protected SnappyRecyclerView mRecyclerView;
    protected SnappyLinearLayoutManager mLayoutManager;
    protected TrackAdapter mAdapter;
    protected ItemAnimator mItemAnimator;

    protected ImageView mBackToStartListButton;
    /**
     * Current scale of the back-to-start button, written by the animated setter; each new
     * animation starts from this value, so an interrupted one carries on without a jump.
     */
    protected float mExpendBackToStartListValue;

    // Automix Title Presentation View
    protected AutomixTitlePresentation mTitlePresentationView;
    // Automix Vinyl View presentation
    protected AutomixVinylView mAutomixVinylView;
    protected AutomixTimeView mAutomixTimeView;
    // Automix Spectrum View presentation
    protected AutomixSpectrumGlSurfaceView mAutomixSpectrumGlSurfaceView;
    /** Automix object */
    protected DeckTimeTracker mDeckTimeTracker;
    protected int mBackgroundFilterColor;
    protected DeckManager mDeckManager;
    protected AutomixManager mAutomixManager;
    protected QueueManager mQueueManager;
    // shuffle animation
    private TrackRemovalAnimator mShuffleMoveAnimation;

    /**
     * Indexed by deck id 0 and 1, the same ids that getActiveDeck and getOtherDeck return, so
     * those ids are used directly as array indices.
     */
    protected SSDeckController[] mDeckController;
    private SSDeckControllerCallbackManager[] mSSDeckCallbackManager;
    /**
     * Taken when playback is paused from the button, so that resuming restarts the other deck and
     * the crossfade only if they were running at that moment.
     */
    private boolean mSlaveDeckPlayingOnClick;
    private boolean mTransitionIsRunningOnClick;
    /** Animation objects */
    private ObjectAnimator mNextButtonObjectAnimator;
    /**
     * Whether the back-to-start button is expanded or expanding; computeBackToStartListButton uses
     * it to start an animation only when the wanted state changes, not on every scroll step.
     */
    protected boolean isExpend;
    protected OvershootInterpolator mOvershootInterpolator = new OvershootInterpolator();
    protected AnticipateInterpolator mAnticipateInterpolator = new AnticipateInterpolator();
    protected ObjectAnimator mExpendBackToStartListAnnimator;
    protected int mDeckAColor;
    protected int mDeckBColor;
    /**
     * End points of the colour interpolation in setValueColorButton: the colour of the deck
     * becoming active and the colour of the other deck.
     */
    protected int mDestColorButtonAnimation;
    protected int mSrcColorButtonAnimation;
    /**
     * Mirrors the shuffle toggle; musicDeleted and musicDeletedList read it to refill the head of
     * the queue with a random track.
     */
    protected boolean mShuffleIsActivated;
    // fullscreen controller
    private FullscreenController mSystemUiHelper;
    // UI Handler
    public Handler mUIHandler = new Handler();
    /**
     * After items are inserted or removed, waits 500 ms and then asks the list to run its stack
     * animation on the first child; the other change notifications are ignored.
     */
    private RecyclerView.AdapterDataObserver mViewDataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {

        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            mRecyclerView.postDelayed(new Runnable() {

                @Override
                public void run() {
                    mRecyclerView.startAnimationStackFirstChildIfNeeded(false);
                }
            }, 500);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {

        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {

        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            mRecyclerView.postDelayed(new Runnable() {

                @Override
                public void run() {
                    mRecyclerView.startAnimationStackFirstChildIfNeeded(false);
                }
            }, 500);
        }
    };

    /**
     * Static check for callers that want to open this screen. It sets AutomixManager.sEnabled from
     * the stored preference before reading the preparation status. Statuses -3, -2 and -1 each
     * show their own dialog and return false; any other value returns true. Only the no-Wi-Fi
     * dialog receives the callback.
     */
    public static boolean canHaveStartAutomix(AppCompatActivity activity, final WifiDownloadCallback callback) {
        AutomixManager.sEnabled = SharedPreferenceHelper.isFlagOneEnabled(activity);
        AutomixManager automixManager = AutomixManager.getInstance(activity.getApplicationContext());
        int status = automixManager.getPreparationStatus();
        // negative statuses prevent the automix from starting
        switch (status) {
        case -3:
            showNoLocalTrackDialog(activity);
            return false;
        case -2:
            showDownloadWithNoWifiDialog(activity, callback);
            return false;
        case -1:
            showNoNetworkDialog(activity);
            return false;
        default:
            return true;
        }
    }

    /**
     * Builds the cover list and its gestures: drag, swipe to dismiss, a reorder filter and the
     * removal animator used by the shuffle path. onCreate calls it after mCoverListBackground,
     * mAddButtonLimit, mAddTrackButton and the spectrum view are found, because the listeners set
     * here use them.
     */
    private void initCoverList() {

        mLayoutManager = new SnappyLinearLayoutManager(this,
                                                       LinearLayoutManager.VERTICAL, LinearLayoutManager.HORIZONTAL, false);
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        // Stacking from the end anchors the list at its last item, the next track in the reversed
        // order, when the covers don't fill the width.
        mLayoutManager.setStackFromEnd(true);
        // Starts empty; onCreate adds the queue's tracks after this method returns.
        List<Track> listTrack = new LinkedList<>();
        mAdapter = new TrackAdapter(this.getApplicationContext(), listTrack);
        // Both the data observer and the track listener are registered here; onDestroy unregisters
        // both.
        mAdapter.registerAdapterDataObserver(mViewDataObserver);
        mAdapter.register(this);

        mRecyclerView = (SnappyRecyclerView) this.findViewById(R.id.U0);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setHasFixedSize(true);

        new com.galvimex.recyclergesture.library.touch.DragGestureBuilder().setRecyclerView(mRecyclerView).setHorizontal().setPositionFilter(new PositionFilter() {
            @Override
            public boolean canDrag(int position) {
                // The empty placeholder view can't be dragged; every real track can.
                return !mAdapter.isEmptyView(position);
            }

	        @Override
	        public boolean isFixed(int position) {
		        return false;
	        }
        }).build();

        new SwipeDismissGesture.Builder().setRecyclerView(mRecyclerView).setHorizontal().setDismissFilter(new com.galvimex.recyclergesture.library.touch.DismissFilter() {

            @Override
            public boolean canDismiss(int position) {
                // Same filter as for dragging: only the placeholder is protected from a swipe.
                return !mAdapter.isEmptyView(position);
            }

            @Override
            public boolean isFixed(int position) {
                return false;
            }
        }).setDismissListener(new SwipeDismissGesture.DismissListener() {

            @Override
            public void onDismissStart(int position) {
                // Action events stay off for the whole swipe, so taps can't act on a cover that is
                // being removed; onDismissEnd switches them back on.
                mRecyclerView.setEnableActionEvent(false);
            }

            @Override
            public void onDismissEnd() {
                mRecyclerView.startAnimationStackFirstChildIfNeeded(true);
                // The stack animation restarts at once; 500 ms later a transition is attempted
                // without forcing it, and touch actions come back on.
                mRecyclerView.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        mAutomixManager.startTransitionIfReady(false);
                        mRecyclerView.setEnableActionEvent(true);
                    }
                }, 500);
            }
        }).build();
        new com.galvimex.recyclergesture.library.touch.ReorderGesture.Builder(Direction.TOP).setDirectionProvider(new DirectionProvider() {

            @Override
            public Direction getDirection(int position) {
                // Reordering is off for the placeholder and whenever fewer than two tracks remain,
                // since a single track has nowhere to move.
                if (mAdapter.isEmptyView(position) || mAdapter.getTrackCount() < 2) {
                    return Direction.NONE;
                }
                return super.getDirection(position);
            }
        }).setRecyclerView(mRecyclerView).build();

        mShuffleMoveAnimation = new TrackRemovalAnimator(this.getApplicationContext(),
                                      mRecyclerView, mAdapter);
        // Starts disabled; musicDeleted and musicDeletedList call removeTrackAt and move the items
        // themselves when it returns false.
        mShuffleMoveAnimation.setEnabled(false);
        mShuffleMoveAnimation.setCallback(new TrackRemovalAnimator.TrackAnimationCallback() {

            @Override
            public void onRemovalStart() {
                mRecyclerView.setEnableActionEvent(false);
            }

            @Override
            public void onRemovalEnd() {
                mRecyclerView.setEnableActionEvent(true);
            }
        });

        // barres de défilement itemAnimator
        mRecyclerView.setHorizontalScrollBarEnabled(true);
        mItemAnimator = new ItemAnimator(mRecyclerView, mAdapter);

        mRecyclerView.setItemAnimator(mItemAnimator);

        mRecyclerView.setOnCoverListAnimationListener(new SnappyRecyclerView.CoverListAnimationListener() {

            @Override
            public void onStackProgress(RecyclerView recyclerView, final float progress) {
                // The progress value goes from 0 to 1 as the stack opens. The overlay and the
                // add-button limit fade in while the cover text fades out by the complementary
                // amount; for example, 0.3 gives alpha 0.3 and text 0.7.
                mCoverListBackground.setAlpha(progress);
                mAddButtonLimit.setAlpha(progress);
                mRecyclerView.setAnimationText(1 - progress);
                // Visibility is changed on the spectrum view's own queue and only when it differs,
                // with a threshold of 0.05: above it the spectrum is hidden behind the opening
                // list, and at or below it the spectrum is shown again.
                mAutomixSpectrumGlSurfaceView.post(new Runnable() {
                    public void run() {
                        if (mAutomixSpectrumGlSurfaceView.getVisibility() != View.INVISIBLE
                            && progress > 0.05f) {
                            mAutomixSpectrumGlSurfaceView.setVisibility(View.INVISIBLE);
                        } else if (mAutomixSpectrumGlSurfaceView.getVisibility() != View.VISIBLE
                                   && progress <= 0.05f) {
                            mAutomixSpectrumGlSurfaceView.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }

            @Override
            public void onEndListShift(RecyclerView recyclerView, float progress) {
                // The add button moves with the end of the list, and its limit fades out linearly
                // with the shift, reaching alpha 0 at 50; for example, 25 gives 0.5.
                mAddTrackButton.setTranslationX(progress);
                mAddButtonLimit.setAlpha(1f - progress / 50);
            }
        });
        mRecyclerView.setExternalOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {}

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Each scroll step recomputes the rotation and expanded state of the back-to-start
                // button.
                computeBackToStartListButton();
            }
        });
        mBackToStartListButton = (ImageView) findViewById(R.id.T0);
        mBackToStartListButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The last adapter position is the end of the stack, where the next track sits, so
                // this scrolls back to the head of the playing order.
                mRecyclerView.smoothScrollToPosition(mAdapter.getItemCount() - 1);
            }
        });

    }

    /**
     * Rotates the back-to-start button in proportion to how far the list is scrolled away from its
     * end, then expands or collapses it. Example: width 1000, 10 tracks, last fully visible
     * position 6, cover right edge 800 and width 200. That gives center 500, visible point 700,
     * maximum 2000, hidden size 200 + 4 × 200 = 1000, ratio 1000 / 1900 ≈ 0.53 and rotation ≈ -47
     * degrees, and the button expands.
     */
    private void computeBackToStartListButton() {
        // Integer division: width and half-width are truncated before they are turned into floats.
        float center = mRecyclerView.getWidth() / 2;
        float nbMaxCover = mAdapter.getTrackCount();
        int lastPosition = mLayoutManager.findLastCompletelyVisibleItemPosition();
        View lastCover = mRecyclerView.getChildByPosition(lastPosition);
        // Nothing happens when the child at that position isn't laid out.
        if (lastCover != null) {
            float lastPositionVisible = lastCover.getRight() - lastCover.getWidth() / 2;
            float maxUnVisibleSize = lastCover.getWidth() * nbMaxCover;
            float unVisibleSize = lastPositionVisible - center + (nbMaxCover - lastPosition)
                                  * lastCover.getWidth();
            float rotation = unVisibleSize / (maxUnVisibleSize - lastCover.getWidth() / 2);
            mBackToStartListButton.setRotation(-90 * rotation);
            // Any positive ratio expands and zero or below collapses; isExpend keeps each
            // animation from restarting while the state stays the same.
            if (rotation > 0 && !isExpend) {
                startToExpendBackToStartListAnimation(true);
            } else if (rotation <= 0 && isExpend) {
                startToExpendBackToStartListAnimation(false);
            }
        }
    }

    /**
     * Fades the next button toward alpha 1 (enable) or 0 (disable) after a delay given in
     * milliseconds. The button is disabled as soon as a fade-out starts and enabled only when a
     * fade-in ends, so it never takes clicks while partly transparent. musicPlayNowAdapter relies
     * on alpha 1.0 meaning a finished fade-in.
     */
    private void enableStartTransitionEvent(final boolean enable, int delay) {
        final float alpha = enable ? 1 : 0;
        // Cancelling keeps two fades from fighting over alpha; the new fade starts from whatever
        // alpha the button has now.
        if (mNextButtonObjectAnimator != null) {
            mNextButtonObjectAnimator.cancel();
        }

        mNextButtonObjectAnimator = ObjectAnimator.ofFloat(mNextButton, "alpha",
                                                           mNextButton.getAlpha(), alpha);
        mNextButtonObjectAnimator.removeAllListeners();
        mNextButtonObjectAnimator.addListener(new AnimatorListenerAdapter() {


            @Override
            public void onAnimationEnd(Animator animation) {
                if (enable) {
                    mNextButton.setEnabled(true);
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                if (!enable) {
                    mNextButton.setEnabled(false);
                }
            }
        });
        mNextButtonObjectAnimator.setStartDelay(delay);
        mNextButtonObjectAnimator.start();
    }

    /**
     * Called at the end of each pre-draw pass set up in onWindowFocusChanged; empty by default.
     */
    protected void applySkinIfNeeded() {

    }

    /**
     * This method should return the intent to launch to display a loading activity that allows the SoundSystem to be
     * initialized.
     *
     * @return Intent to launch the loading activity of the app.
     */
    @Nullable
    protected Intent getLoadingIntent() {
        // With the default null, onCreate only finishes the activity when the sound system isn't
        // started.
        return null;
    }

    /**
     * Returns the {@link Class} that can be used to launch the library activity
     *
     * @return a {@link Class}
     */
    @NonNull
    protected Class getLibraryActivity() {
        // Used by launchLibraryActivity; subclasses may return their own library screen.
        return LibraryActivity.class;
    }

    /**
     * Queue callback, posted to the list's UI queue. With index = count - position and 4 tracks,
     * position 0 gives index 4 (the right end, next to play) and position 4 gives index 0. A new
     * head is loaded onto the other deck before the insert, unless a crossfade is running.
     */
    @Override
    public void musicAdded(final Track track, final int position) {
        if (mAdapter != null) {
            mRecyclerView.post(new Runnable() {

                @Override
                public void run() {
                    // Computed inside the runnable, so it uses the count at run time, after any
                    // earlier posted changes.
                    int index = mAdapter.getTrackCount() - position;

                    if (position == 0 && !mAutomixManager.isCrossfading()) {
                        mAutomixManager.loadTrack(mAutomixManager.getOtherDeck(), track, false);
                    }
                    mAdapter.addTrack(index, track);
                }
            });
        }
    }

    /**
     * Queue callback for one removal, posted to the list's UI queue.
     */
    @Override
    public void musicDeleted(final Track track, final int position) {
        if (mAdapter != null) {
            mRecyclerView.post(new Runnable() {

                @Override
                public void run() {
                    // The shuffle path applies only when the head of the queue was removed and
                    // more than two tracks remain; otherwise the regular removal below runs.
                    if (mShuffleIsActivated) {
                        if (position == 0 && mAdapter.getTrackCount() > 2) {
                            Random random = new Random();
                            int start = 0;
                            int end = mAdapter.getTrackCount() - 2;
                            // nextInt(end) returns 0 to end - 1, so from covers 0 to count - 3;
                            // with 5 tracks, end is 3 and from is 0, 1 or 2.
                            int from = (random.nextInt(end - start) + start);
                            // When the removal animator returns false, the move is done directly.
                            // The queue track at the mirrored index to = count - 2 - from goes to
                            // the head (5 tracks and from 1 give 2), it replaces the last adapter
                            // item, and the cover at from is removed.
                            if (!mShuffleMoveAnimation.removeTrackAt(from)) {
                                int to = mAdapter.getTrackCount() - 2 - from;
                                Track shuffledTrack = mQueueManager.moveAutomixTrackOptionally(
                                                                                               to, 0, false);
                                mAdapter.changeItem(mAdapter.getTrackCount() - 1, shuffledTrack,
                                                    !mRecyclerView.listIsScrolled());
                                mAdapter.removeTrack(from, false);
                            }
                            // The shuffle path skips both the regular removal and the reload
                            // below.
                            return;
                        }
                    }
                    // With 5 tracks, queue position 0 maps to adapter index 4.
                    int index = mAdapter.getTrackCount() - 1 - position;
                    mAdapter.removeTrack(index, false);
                    // The new head is reloaded only when neither a crossfade nor a transition is
                    // in progress.
                    if (position == 0 && !mAutomixManager.isCrossfading()
                        && !mAutomixManager.isInTransition()) {
                        mAutomixManager.loadTrack(mAutomixManager.getOtherDeck(),
                                                  mQueueManager.peekNextTrack(), false);
                    }
                }
            });
        }
    }

    /**
     * Adapter callback for a removal made by the user; ignored when the automix isn't running. The
     * queue index is count - position: with getTrackCount() 4 and position 4 it is 0. Removing
     * that head loads the next queued track onto the other deck, unless a crossfade is running.
     */
    @Override
    public void musicDeletedAdapter(Track track, int position, boolean isSwipeDelete) {
        if (mAutomixManager.isRunning()) {
            // Tells the item animator whether this removal came from a swipe.
            mItemAnimator.setIsSwipeToDismissGesture(isSwipeDelete);
            int index = mAdapter.getTrackCount() - position;
            mQueueManager.removeAutomixTrackAt(index, false);
            if (index == 0 && !mAutomixManager.isCrossfading()) {
                mAutomixManager.loadTrack(mAutomixManager.getOtherDeck(), mQueueManager.peekNextTrack(), false);
            }
        }
    }

    /**
     * Queue callback for a block insert. Collections.reverse reorders the caller's list in place
     * to match the adapter's reversed order, so the last element is then the first track of the
     * block; that track is loaded when the block goes to position 0.
     */
    @Override
    public void musicListAdded(final List<Track> tracks, final int position) {
        if (mAdapter != null) {
            mRecyclerView.post(new Runnable() {

                @Override
                public void run() {
                    Collections.reverse(tracks);
                    int index = mAdapter.getTrackCount() - position;

                    if (position == 0 && !mAutomixManager.isCrossfading()) {
                        mAutomixManager.loadTrack(mAutomixManager.getOtherDeck(), tracks.get(tracks.size() - 1), false);
                    }
                    // The index is clamped to 0 to count; for example, 3 tracks and position -2
                    // give 5, which is clamped to 3.
                    if (index > mAdapter.getTrackCount()) {
                        index = mAdapter.getTrackCount();
                    }
                    if (index < 0) {
                        index = 0;
                    }
                    mAdapter.addTracks(index, tracks);
                }
            });
        }
    }


    /**
     * Adapter callback for a block removal. firstIndex = count - firstPos - (size + 1); for
     * example, 6 tracks, firstPos 3 and two tracks give 0, meaning the block started at the head
     * of the queue, so the new head is loaded.
     */
    @Override
    public void musicListDeletedAdapter(List<Track> tracks, int firstPos) {
        if (mAutomixManager.isRunning()) {
            int firstIndex = mAdapter.getTrackCount() - firstPos - (tracks.size() + 1);
            mQueueManager.removeAutomixTracks(firstIndex, tracks.size());
            if (firstIndex == 0 && !mAutomixManager.isCrossfading()) {
                mAutomixManager.loadTrack(mAutomixManager.getOtherDeck(), mQueueManager.peekNextTrack(), false);
            }
        }
    }

    /**
     * Queue callback for a block removal. The shuffle path is the same as in musicDeleted.
     */
    @Override
    public void musicDeletedList(final List<Track> tracks, final int firstPos, final int count) {
        if (mAdapter != null) {
            mRecyclerView.post(new Runnable() {

                @Override
                public void run() {
                    if (mShuffleIsActivated) {
                        if (firstPos == 0 && mAdapter.getTrackCount() > 2) {
                            Random random = new Random();
                            int start = 0;
                            int end = mAdapter.getTrackCount() - 2;
                            int from = (random.nextInt(end - start) + start);
                            if (!mShuffleMoveAnimation.removeTrackAt(from)) {
                                int to = mAdapter.getTrackCount() - 2 - from;
                                Track shuffledTrack = mQueueManager.moveAutomixTrackOptionally(
                                                                                               to, 0, false);
                                mAdapter.changeItem(mAdapter.getTrackCount() - 1, shuffledTrack,
                                                    !mRecyclerView.listIsScrolled());
                                mAdapter.removeTrack(from, false);
                            }
                            return;
                        }
                    }
                    // pos is the adapter index of the block's first queue entry, and the block
                    // reaches count items to the left of it; 8 tracks, firstPos 2 and count 3 give
                    // pos 5 and adapter indices 3 to 5.
                    int pos = mAdapter.getTrackCount() - 1 - firstPos;
                    int firstIndex = pos - (count - 1);
                    mAdapter.removeTracks(firstIndex, count, false);
                    if (firstPos == 0 && !mAutomixManager.isCrossfading()) {
                        mAutomixManager.loadTrack(mAutomixManager.getOtherDeck(),
                                                  mQueueManager.peekNextTrack(), false);
                    }
                }
            });
        }
    }

    /**
     * Queue move callback; the adapter is not changed here. During a crossfade nothing happens.
     * Otherwise a track moved to the head is loaded, and when the head moved away, the new head is
     * loaded.
     */
    @Override
    public void musicMoved(Track track, final int from, final int to) {
        if (!mAutomixManager.isCrossfading()) {
            if (to == 0) {
                mAutomixManager.loadTrack(mAutomixManager.getOtherDeck(), track, false);
            } else if (from == 0) {
                mAutomixManager.loadTrack(mAutomixManager.getOtherDeck(),
                                          mQueueManager.peekNextTrack(), false);
            }
        }
    }

    /**
     * Adapter drag callback; both positions are converted with count - 1 - p. A result of -1 or
     * two equal indices is ignored; for example, 5 tracks moving from 4 to 2 give a queue move
     * from 0 to 2.
     */
    @Override
    public void musicMovedAdapter(Track track, final int from, final int to) {
        if (mAutomixManager.isRunning()) {
            int fromIndex = mAdapter.getTrackCount() - 1 - from;
            int toIndex = mAdapter.getTrackCount() - 1 - to;
            if (fromIndex == -1 || toIndex == -1 || fromIndex == toIndex) {
                return;
            }
            mQueueManager.moveAutomixTrack(fromIndex, toIndex);
        }
    }

    /**
     * Acts only while the automix runs and the next button is fully faded in. For a cover other
     * than the last, the adapter item at indexPosition - 1 is removed and its track is put at the
     * head of the queue, and a forced transition follows 2000 ms later. The last position is
     * already the head, so its transition starts immediately.
     */
    @Override
    public void musicPlayNowAdapter(final int indexPosition) {
        if (mAutomixManager.isRunning()) {
            if (mNextButton.getAlpha() == 1.0f ) {
                boolean isLastTrack = indexPosition == mAdapter.getLastTrackPosition();
                if (!isLastTrack) {
                    Track track = mAdapter.removeTrack(indexPosition - 1, true);
                    mQueueManager.insertAutomixTrack(0, track);
                }
                mNextButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mAutomixManager.startTransitionIfReady(true);
                    }
                }, isLastTrack ? 0 :  2000);
            } else {
                // The next button is faded or fading, so the user is asked to wait instead.
                Toast.makeText(this, R.string.automix_wait_transition, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onAutomixIsPaused() {
        // Pausing hides the next button at once.
        mNextButton.post(new Runnable() {
            @Override
            public void run() {
                enableStartTransitionEvent(false, 0);
            }
        });
    }

    @Override
    public void onAutomixIsResumed(boolean transitionPending) {
        // While a transition is pending, the button stays disabled; otherwise it fades in after
        // 200 ms.
        if (!transitionPending) {
            mNextButton.post(new Runnable() {
                @Override
                public void run() {
                    enableStartTransitionEvent(true, 200);
                }
            });
        }
    }

    /**
     * On start the next button is disabled, the vinyl and title views are bound to the starting
     * deck, the colours jump without animation and the spectrum is shown if hidden.
     */
    @Override
    public void onAutomixIsStarted(final int deckId) {
        mNextButton.post(new Runnable() {

            @Override
            public void run() {
                enableStartTransitionEvent(false, 0);
                mAutomixVinylView.setDeck(deckId);
                mTitlePresentationView.setDeckTitle(deckId);
                applyColor(deckId, 0);
                if (mAutomixSpectrumGlSurfaceView.getVisibility() == View.INVISIBLE) {
                    mAutomixSpectrumGlSurfaceView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onAutomixStopped() {
    }

    /**
     * Hides the waiting indicator on the cover at the last track position, removes the last track
     * from the adapter and shows a toast. The instanceof check leaves out holders that aren't
     * covers, and null when that cover isn't bound.
     */
    @Override
    public void onAutomixTrackDownloadFailed(int deckId) {
        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                RecyclerView.ViewHolder viewHolder = mRecyclerView.findViewHolderForAdapterPosition(mAdapter.getLastTrackPosition());
                if (viewHolder != null && viewHolder instanceof ViewHolderCover) {
                    ((ViewHolderCover) viewHolder).showWaitting(false);
                }
                mAdapter.removeTrack(mAdapter.getTrackCount() - 1, true);
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.c2),
                               Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Hides the waiting indicator on the next-track cover, if it is bound.
     */
    @Override
    public void onAutomixTrackDownloadSuccess(File file, int deckId) {
        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                RecyclerView.ViewHolder viewHolder = mRecyclerView.findViewHolderForAdapterPosition(mAdapter.getLastTrackPosition());
                if (viewHolder != null && viewHolder instanceof ViewHolderCover) {
                    ((ViewHolderCover) viewHolder).showWaitting(false);
                }
            }
        });
    }

    /**
     * Shows the waiting indicator on the next-track cover, if it is bound.
     */
    @Override
    public void onAutomixTrackDownloadStart(int deckId) {
        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                RecyclerView.ViewHolder viewHolder = mRecyclerView.findViewHolderForAdapterPosition(mAdapter.getLastTrackPosition());
                if (viewHolder != null && viewHolder instanceof ViewHolderCover) {
                    ((ViewHolderCover) viewHolder).showWaitting(true);
                }
            }
        });
    }

    @Override
    public void onAutomixTrackProgress(int deckId, long progressTime, long trackDuration) {

    }

    /**
     * The spectrum takes the other deck read from the manager when the runnable runs, while the
     * title and colours use the deck from the callback. The background is reloaded from the track
     * loaded on that deck, and the colours animate over 200 ms.
     */
    @Override
    public void onAutomixTransitionEnd(final int otherDeck) {
        mNextButton.post(new Runnable() {

            @Override
            public void run() {
                mAutomixSpectrumGlSurfaceView.onAutomixSpectrumTransitionEnd(mAutomixManager.getOtherDeck());
                mAutomixTimeView.onTransitionEnd();
                mAutomixVinylView.onTransitionEnd();
                mTitlePresentationView.setDurationEndAnimation(TRANSITION_END_ANIMATION_DURATION);
                mTitlePresentationView.setEndDeck(otherDeck);
                applyColor(otherDeck, TRANSITION_END_ANIMATION_DURATION);
                Track loadedTrack = mDeckManager.getLoadedTrack(otherDeck);
                showBackgroundCover(loadedTrack.getCover(COVER_SIZE, COVER_SIZE));
            }
        });
    }

    @Override
    public void onAutomixTransitionProgress(final int otherDeck, final float percentage) {
        // Forwards the crossfade percentage to the vinyl view on its UI queue.
        mAutomixVinylView.post(new Runnable() {
            @Override
            public void run() {
                mAutomixVinylView.setTransitionProgress(percentage);
            }
        });
    }

    @Override
    public void onAutomixTransitionStarted(final int activeDeck) {
        // Read before posting, so the vinyl view gets the track that was loaded when the callback
        // fired.
        final Track track = mDeckManager.getLoadedTrack(activeDeck);
        mNextButton.post(new Runnable() {

            @Override
            public void run() {
                enableStartTransitionEvent(false, 0);
                mAutomixSpectrumGlSurfaceView.onAutomixSpectrumTransitionStarted(mAutomixManager.getActiveDeck());
                mAutomixTimeView.onTransitionStart();
                mAutomixVinylView.setNextTrack(track);
                mTitlePresentationView.setDurationStartAnimation(TRANSITION_START_ANIMATION_DURATION);
                mTitlePresentationView.setStartDeck(activeDeck);
            }
        });
    }

    /**
     * Back only asks for confirmation; the activity is left from the positive-button callback.
     */
    @Override
    public void onBackPressed() {
        ConfirmationDialogFragment dialog = ConfirmationDialogFragment.newInstance(CONFIRMATION_DIALOG_STOP_AUTOMIX_REQUEST_CODE,
                                                                                   R.string.F,
                                                                                   R.string.G,
                                                                                   R.string.E, null);
        dialog.show(getSupportFragmentManager(), null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a started sound system, the activity opens the loading screen if one is given,
        // finishes and returns before setContentView. Every field then stays null, which is why
        // onDestroy checks each one.
        if (!SoundSystem.isSoundSystemStarted()) {
            Intent loadingIntent = getLoadingIntent();
            if (loadingIntent != null) {
                startActivity(loadingIntent);
            }
            finish();
            return;
        }
        setContentView(R.layout.activity_automix);

        // Whenever the system bars become visible, they are hidden again one second later.
        mSystemUiHelper = new FullscreenController(this, 3, 2, new FullscreenController.OnVisibilityChangeListener() {

            @Override
            public void onVisibilityChanged(boolean visible) {
                if (visible) {
                    mUIHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mSystemUiHelper.hide();
                        }
                    }, 1000);
                }
            }
        });

        mDeckTimeTracker = new DeckTimeTracker(this.getApplicationContext());
        mQueueManager = QueueManager.getInstance();
        mDeckManager = DeckManager.getInstance(this.getApplicationContext());
        mAutomixManager = AutomixManager.getInstance(this.getApplicationContext());
        // Each listener set here is removed again in onDestroy.
        mAutomixManager.addTransitionListener(this);
        mAutomixManager.setDialogListener(this);
        mAutomixManager.setDownloadListener(this);
        mAutomixManager.setStateListener(this);
        mDeckController = new SSDeckController[2];
        mSSDeckCallbackManager = new SSDeckControllerCallbackManager[2];
        // Takes the first controller for deck ids 0 and 1 and observes the playing status of both;
        // onPlayingStatusDidChange filters to the active deck.
        mDeckController[0] = SSDeck.getInstance().getDeckControllersForId(0).get(0);
        mSSDeckCallbackManager[0] = mDeckController[0].getSSDeckControllerCallbackManager();
        mSSDeckCallbackManager[0].addPlayingStatusObserver(this);
        mDeckController[1] = SSDeck.getInstance().getDeckControllersForId(1).get(0);
        mSSDeckCallbackManager[1] = mDeckController[1].getSSDeckControllerCallbackManager();
        mSSDeckCallbackManager[1].addPlayingStatusObserver(this);
        // Both decks get the screen width as their small spectrum size.
        short screenWidth = ScreenUtils.getScreenWidth(this);
        mDeckController[0].setLittleSpectrumSize(screenWidth);
        mDeckController[1].setLittleSpectrumSize(screenWidth);
        mDeckAColor = ContextCompat.getColor(this, R.color.e);
        mDeckBColor = ContextCompat.getColor(this, R.color.f);

        /** View */
        mMainContainer = (FrameLayout) this.findViewById(R.id.Y0);
        mAutomixSpectrumGlSurfaceView = (AutomixSpectrumGlSurfaceView) findViewById(R.id.Z0);
        // The activity receives the spectrum's time callbacks, but onTimeChangedOnTrack is empty.
        mAutomixSpectrumGlSurfaceView.setOnCurrentTimeOnTrackListener(this);
        // Background Image and Filter
        mBackgroundFilterColor = ContextCompat.getColor(this, R.color.d);
        mBackground = (ImageView) this.findViewById(R.id.K0);
        // DARKEN mode keeps the darker of the cover and the filter colour for each pixel, dimming
        // the background.
        mBackground.setColorFilter(mBackgroundFilterColor, PorterDuff.Mode.DARKEN);
        // add button background
        mAddButtonLimit = this.findViewById(R.id.L0);
        // cover list
        mCoverListBackground = this.findViewById(R.id.S0);
        // Manage touch events
        mCoverListBackground.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // The overlay takes touches only when it is more than half opaque, so the views
                // under it stay reachable while it is faded.
                if (view.getAlpha() > 0.5f) {
                    return true;
                }
                return false;
            }
        });

        // stop automix container
        mStopAutomixContainer = (LinearLayout) this.findViewById(R.id.R0);
        mStopAutomixContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Calls the superclass directly: it skips the confirmation dialog and doesn't set
                // RESULT_OK.
                AutomixActivity.super.onBackPressed();
            }
        });

        // settings bottom container
        mSettingsAutomix = (ImageView) this.findViewById(R.id.P0);
        mSettingsAutomix.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AutomixActivity.this, AutomixSettingsActivity.class);
                AutomixActivity.this.startActivity(intent);
            }
        });

        mAddTrackButton = (ImageView) findViewById(R.id.M0);
        mAddTrackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchLibraryActivity();
            }
        });

        // next Button
        mNextImage = (ImageView) findViewById(R.id.X0);
        mNextButton = (LinearLayout) this.findViewById(R.id.N0);
        mNextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The button forces a transition with true, while a finished swipe uses false.
                mAutomixManager.startTransitionIfReady(true);
            }
        });

        // play/pause Button
        mPlayPauseButton = (ToggleImageButton) this.findViewById(R.id.O0);
        // Starts as playing; on each change the subclass hook runs before the decks are paused or
        // resumed.
        mPlayPauseButton.setChecked(true);
        mPlayPauseButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isPlaying) {
                onPlayPauseButtonClicked(isPlaying);
                playPauseAutomix(isPlaying);
            }
        });

        // shuffle Button
        mShuffleButton = (ToggleImageButton) findViewById(R.id.Q0);
        mShuffleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isShuffleChecked) {
                // Read by the removal callbacks and also passed to the queue manager.
                mShuffleIsActivated = isShuffleChecked;
                mQueueManager.setShuffle(isShuffleChecked);
            }
        });
        // Automix Title View
        mTitlePresentationView = (AutomixTitlePresentation) findViewById(R.id.b1);
        // Automix Vinyl View
        mAutomixVinylView = (AutomixVinylView) findViewById(R.id.d1);
        // Automix Time View
        mAutomixTimeView = (AutomixTimeView) findViewById(R.id.a1);

        // cover list
        initCoverList();


        // Started only when not already running, so recreating this screen joins a running automix
        // instead of restarting it.
        if (!mAutomixManager.isRunning()) {
            mAutomixManager.startAutomix();
            mAutomixVinylView.startRefreshVinyl();
        }

        int activeDeckId = mAutomixManager.getActiveDeck();
        // The other deck is always the complement of the active one among ids 0 and 1.
        int otherDeckId = activeDeckId == 0 ? 1 : 0;
        mAutomixSpectrumGlSurfaceView.initWithDeckId(activeDeckId, otherDeckId, ScreenUtils.getScreenWidth(this));
        mAutomixTimeView.setDeck(activeDeckId);

        // The queue is reversed to match the adapter's order and then placed at the front of the
        // adapter.
        List<Track> queue = mQueueManager.getAutomixQueue();
        Collections.reverse(queue);
        mAdapter.addTracksFirst(queue);

        // Both decks have their effects reset each time the screen is created.
        SoundSystemUtils.getInstance().resetDeckEffects(mDeckController[0]);
        SoundSystemUtils.getInstance().resetDeckEffects(mDeckController[1]);
        // The queue listener is added only after the adapter is filled, so incoming changes apply
        // to a complete list.
        mQueueManager.addQueueListener(this);

        startUpdatePlaybackService();
    }

    /**
     * Teardown mirrors onCreate. Every step checks for null because onCreate may have returned
     * before creating anything.
     */
    @Override
    protected void onDestroy() {
        if (mDeckTimeTracker != null) {
            mDeckTimeTracker.stopUpdates(true);
        }
        if (mDeckController != null ) {
            if (mSSDeckCallbackManager[0] != null)
                mSSDeckCallbackManager[0].removePlayingStatusObserver(this);

            if (mSSDeckCallbackManager[1] != null)
                mSSDeckCallbackManager[1].removePlayingStatusObserver(this);
        }
        if (mAutomixSpectrumGlSurfaceView != null) {
            mAutomixSpectrumGlSurfaceView.setOnCurrentTimeOnTrackListener(null);
        }
        if (mQueueManager != null) {
            mQueueManager.removeQueueListener(this);
        }
        if (mAutomixManager != null) {
            if (mAutomixManager.isRunning()) {
                // Reported before stopAutomix, so the transition count and elapsed seconds still
                // describe the session that is ending.
                sendAutomixStoppedEvent(mAutomixManager.getTransitionCount(), mAutomixManager.getElapsedSeconds());
            }
            mAutomixManager.removeTransitionListener(this);
            mAutomixManager.setDialogListener(null);
            mAutomixManager.setDownloadListener(null);
            mAutomixManager.setStateListener(null);
            mAutomixManager.stopAutomix();
        }

        if (mAdapter != null) {
            mAdapter.unregisterAdapterDataObserver(mViewDataObserver);
            mAdapter.unregister(this);
        }

        startUpdatePlaybackService();
        if (mAutomixVinylView != null) {
            mAutomixVinylView.stopRefreshVinyl();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void launchLibraryActivity() {
        // CoreState is disabled before the library opens; tracks picked there are committed in
        // onResume.
        CoreState.setEnabled(false);
        Intent intent = new Intent(this, getLibraryActivity());
        startActivity(intent);
    }

    /**
     * On pause, it records whether the other deck was playing and whether a crossfade was running,
     * pauses both decks and pauses a running crossfade. On play, the active deck always starts,
     * and the other deck and the crossfade resume only if they were running at the last pause;
     * before any pause both records are false.
     */
    private void playPauseAutomix(boolean play) {
        if (!play) {
            mSlaveDeckPlayingOnClick = mDeckController[mAutomixManager.getOtherDeck()].isPlaying();
            mTransitionIsRunningOnClick = mAutomixManager.isCrossfading();
            mDeckController[mAutomixManager.getActiveDeck()].pause();
            mDeckController[mAutomixManager.getOtherDeck()].pause();
            if (mTransitionIsRunningOnClick) {
                mAutomixManager.pauseCrossfade();
            }
        } else {
            mDeckController[mAutomixManager.getActiveDeck()].play();
            if (mSlaveDeckPlayingOnClick) {
                mDeckController[mAutomixManager.getOtherDeck()].play();
            }
            if (mTransitionIsRunningOnClick) {
                mAutomixManager.resumeCrossfade();
            }
        }
    }

    @Override
    public void onPlayingStatusDidChange(boolean playingStatus, SSDeckController source) {
        // Keeps the button in step with the active deck. It changes only when the button and the
        // deck disagree, and events from the other deck are ignored.
        if (source.getDeckId() == mAutomixManager.getActiveDeck()) {
            if (mPlayPauseButton != null) {
                if (mPlayPauseButton.isChecked() && !playingStatus || !mPlayPauseButton.isChecked()
                                                                      && playingStatus) {
                    mPlayPauseButton.setChecked(playingStatus);
                    startUpdatePlaybackService();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tracks added while away from this screen are committed at the list's current add-track
        // position.
        if (mQueueManager.getPendingAutomixCount() > 0) {
            int position = mRecyclerView.getPositionAddTrack();
            mQueueManager.commitPendingAutomix(position);
        }
        mSystemUiHelper.hide();
        mDeckTimeTracker.startUpdates();
        mAutomixManager.loadPreferences();
    }

    @SuppressLint("NewApi")
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Each focus change adds a one-shot pre-draw listener that removes itself first, so it
        // runs once, just before the next frame.
        ViewTreeObserver vto = mRecyclerView.getViewTreeObserver();
        if (vto.isAlive()) {
            vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                @SuppressWarnings("deprecation")
                @Override
                public boolean onPreDraw() {
                    mRecyclerView.getViewTreeObserver().removeOnPreDrawListener(this);

                    // When scrolled, the button is recomputed and the overlay and add limit are
                    // made fully opaque. Otherwise the cover at the last track position gets its
                    // shift and angle back, and every cover's text is set to full.
                    if (mRecyclerView.listIsScrolled()) {
                        computeBackToStartListButton();
                        mCoverListBackground.setAlpha(1f);
                        mAddButtonLimit.setAlpha(1f);
                    } else {
                        RecyclerView.ViewHolder currentHolder;
                        View currentView;
                        for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
                            currentView = mRecyclerView.getChildAt(i);
                            if (currentView != null) {
                                if (mRecyclerView.getChildPosition(currentView) == mAdapter.getLastTrackPosition()) {
                                    currentView.setTranslationX(mAdapter.getShiftFirstCover());
                                    currentView.setRotation(mAdapter.getAngleFirstCover());
                                }
                                currentHolder = mRecyclerView.getChildViewHolder(currentView);
                                if (currentHolder instanceof ViewHolderCover) {
                                    mAdapter.setAnimationText(1f, currentHolder);
                                }
                            }
                        }
                    }
                    applySkinIfNeeded();
                    // Returning true lets the pending frame draw.
                    return true;
                }
            });
        }
    }

    @Keep
    protected void setExpendBackToStartButton(float anim) {
        mExpendBackToStartListValue = anim;
        mBackToStartListButton.setScaleX(mExpendBackToStartListValue);
        mBackToStartListButton.setScaleY(mExpendBackToStartListValue);
    }

    /**
     * Animates the scale from its current value to 1 with overshoot, or to 0 with anticipation,
     * after cancelling a running animation. The button becomes visible when an expand starts and
     * GONE when a collapse ends.
     */
    @SuppressLint("NewApi")
    private void startToExpendBackToStartListAnimation(final boolean expend) {
        isExpend = expend;
        if (mExpendBackToStartListAnnimator != null && mExpendBackToStartListAnnimator.isRunning()) {
            mExpendBackToStartListAnnimator.cancel();
        }
        mExpendBackToStartListAnnimator = ObjectAnimator.ofFloat(this,
                                                                 "expendBackToStartButton", mExpendBackToStartListValue, expend ? 1f : 0f);
        mExpendBackToStartListAnnimator.setInterpolator(expend ? mOvershootInterpolator : mAnticipateInterpolator);
        mExpendBackToStartListAnnimator.addListener(new AnimatorListenerAdapter() {


            @Override
            public void onAnimationEnd(Animator animation) {
                if (!expend) {
                    mBackToStartListButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                if (expend) {
                    mBackToStartListButton.setVisibility(View.VISIBLE);
                }
            }
        });
        mExpendBackToStartListAnnimator.start();
    }

    /**
     * Target of the "valueColorButton" property: each RGB channel moves linearly from the source
     * to the destination, with alpha fixed at 255. For example, ratio 0.5, source red 200 and
     * destination red 100 give (int)(0.5 × -100) = -50, so red is 150. The result tints the next
     * image, both states of the play/pause and shuffle buttons, and the vinyl beat circle.
     */
    @Keep
    protected void setValueColorButton(float animationRatio) {
        final int evaluateRed = (int) (animationRatio * (Color.red(mDestColorButtonAnimation) - Color.red(mSrcColorButtonAnimation)));
        final int evaluateGreen = (int) (animationRatio * (Color.green(mDestColorButtonAnimation) - Color.green(mSrcColorButtonAnimation)));
        final int evaluateBlue = (int) (animationRatio * (Color.blue(mDestColorButtonAnimation) - Color.blue(mSrcColorButtonAnimation)));
        int color = Color.argb(255, Color.red(mSrcColorButtonAnimation) + evaluateRed, Color.green(mSrcColorButtonAnimation)
                                                                                       + evaluateGreen, Color.blue(mSrcColorButtonAnimation)
                                                                                                        + evaluateBlue);
        mNextImage.setColorFilter(color);
        mPlayPauseButton.setColorFilterOn(color);
        mPlayPauseButton.setColorFilterOff(color);
        mShuffleButton.setColorFilterOn(color);
        mShuffleButton.setColorFilterOff(color);
        mAutomixVinylView.setCircleBeatColor(color);
    }

    /**
     * The destination is this deck's colour and the source is the other deck's. When the two
     * colours are equal nothing is applied, so the buttons keep their earlier tint. Duration 0
     * jumps straight to the destination; any other duration animates the ratio from 0 to 1.
     */
    protected void applyColor(int deckId, int duration) {
        mDestColorButtonAnimation = deckId == 0 ? mDeckAColor : mDeckBColor;
        mSrcColorButtonAnimation = deckId == 0 ? mDeckBColor : mDeckAColor;
        if (mDestColorButtonAnimation == mSrcColorButtonAnimation) {
            return;
        }
        if (duration != 0) {
            ObjectAnimator anim = ObjectAnimator.ofFloat(this, "valueColorButton", 0.f, 1.f);
            anim.setDuration(duration);
            anim.start();
        } else {
            setValueColorButton(1.f);
        }
    }


    /**
     * Show adapter to connect to library
     * @param sourceTypeId
     */
    protected void launchConnectLibrary(int sourceTypeId) {

    }

    public void showBackgroundCover(String url) {
        // A null or empty URL, or a low-end device, clears the background; otherwise Glide loads
        // the URL with a blur transformation into it.
        if (url == null || url.isEmpty() || BaseApplication.isLowDevice()) {
            mBackground.setImageDrawable(null);
        } else {
            RequestBuilder<Drawable> loadBitmapRequest = Glide.with(getApplicationContext()).load(url);
            loadBitmapRequest.transform(new BlurTransformation(url, 2, 3)).into(mBackground);
        }

    }

    @Override
    public void onEndOfMusic(SSDeckController ssDeckController) {
    }

    @Override
    public void onConfirmationDialogFragmentNeutralButtonClick(int requestCode, Bundle params) {

    }

    @Override
    public void onConfirmationDialogFragmentNegativeButtonClick(int requestCode, Bundle params) {

    }

    @Override
    public void onConfirmationDialogFragmentPositiveButtonClick(int requestCode, Bundle params) {
        // Only the stop request acts: the spectrum is hidden, RESULT_OK is set, and the superclass
        // back handling runs, bypassing the overridden dialog.
        if (requestCode == CONFIRMATION_DIALOG_STOP_AUTOMIX_REQUEST_CODE) {
            mAutomixSpectrumGlSurfaceView.setVisibility(View.INVISIBLE);
            setResult(Activity.RESULT_OK);
            super.onBackPressed();
        }
    }

    /**
     * The tag lookup keeps a second copy from being added. commitAllowingStateLoss lets the dialog
     * be added even after state is saved, at the cost of the add not being restored. The positive
     * button calls the launchConnectLibrary hook, which is empty here.
     */
    @Override
    public void showDialogNoAuthenticatedSource(final int sourceTypeId) {
        final FragmentManager manager = getSupportFragmentManager();
        Fragment fragment = manager.findFragmentByTag("NoAuthenticatedDialog");
        if (fragment == null) {
            ConfirmationDialogFragment dialog = ConfirmationDialogFragment.newInstance(0,
                                                                                       R.string.d0, R.string.b0, android.R.string.cancel,
                                                                                       getString(R.string.c0, MusicSourceUtils.getNameForSource(this, MultiSourceLibrary.getInstance().getSource(sourceTypeId))));
            dialog.setCallback(new ConfirmationDialogFragment.ConfirmationCallback() {

                @Override
                public void onConfirmationDialogFragmentPositiveButtonClick(int requestCode, Bundle params) {
                    launchConnectLibrary(sourceTypeId);
                }

                @Override
                public void onConfirmationDialogFragmentNeutralButtonClick(int requestCode, Bundle params) {
                }

                @Override
                public void onConfirmationDialogFragmentNegativeButtonClick(int requestCode, Bundle params) {

                }
            });

            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(dialog, "NoAuthenticatedDialog");
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void showDialogErrorLoadDeck() {
        // The last adapter track is removed on the UI queue, and the load-error dialog is shown
        // once. This activity is its callback with code 997, which the positive handler ignores.
        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                mAdapter.removeTrack(mAdapter.getTrackCount() - 1, true);
            }
        });
        FragmentManager manager = getSupportFragmentManager();
        Fragment fragment = manager.findFragmentByTag("SoundSystemUtils.Tag.LoadError");
        if (fragment == null) {
            SoundSystemUtils.getInstance().showLoadErrorDialog(this, manager,
                                                               CONFIRMATION_DIALOG_TRACK_LOAD_FAILED, this);
        }
    }

    @Override
    public void showDialogAnyNetworkConnection() {
        showNoNetworkDialog(this);
    }

    @Override
    public void showDialogNoWifiConnection() {
        // Accepting enables the automix flag; declining does nothing.
        showDownloadWithNoWifiDialog(this, new WifiDownloadCallback() {
            @Override
            public void onDownloadAccepted() {
                AutomixManager.sEnabled = true;
            }

            @Override
            public void onDownloadDeclined() {

            }
        });
    }

    /**
     * Informational dialog, added at most once by tag with state loss allowed.
     */
    private static void showNoLocalTrackDialog(AppCompatActivity activity) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag("NoLocalTrackDialog");
        if (fragment == null) {
            ConfirmationDialogFragment dialog = ConfirmationDialogFragment.newInstance(0, R.string.f0,
                                                                                       android.R.string.ok, activity.getString(R.string.e0));
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(dialog, "NoLocalTrackDialog");
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Informational dialog, added at most once by tag with state loss allowed.
     */
    private static void showNoNetworkDialog(AppCompatActivity activity) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag("NoNetworkDialog");
        if (fragment == null) {
            ConfirmationDialogFragment dialog = ConfirmationDialogFragment.newInstance(0, R.string.Y,
                                                                                       android.R.string.ok, activity.getString(R.string.X));
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(dialog, "NoNetworkDialog");
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Shared by canHaveStartAutomix and showDialogNoWifiConnection. The checkbox starts as the
     * inverse of isFlagTwoDisabled, and the track list is taken from the queue when the dialog is
     * built, not when a button is pressed.
     */
    public static void showDownloadWithNoWifiDialog(final AppCompatActivity activity, final WifiDownloadCallback callback) {
        final FragmentManager fragmentManager = activity.getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag("AutomixWithStreamingDialog");
        if (fragment == null) {
            boolean downloadOnlyWithWifi = SharedPreferenceHelper.isFlagTwoDisabled(activity);
            final QueueManager queueManager = QueueManager.getInstance();
            final List<Track> tracks = queueManager.getTracks();
            final AutomixWithStreamingDialog dialog = new AutomixWithStreamingDialog();
            dialog.setCallback(new AutomixWithStreamingDialog.Callback() {

                @Override
                public void onPositiveButtonClick() {
                    // An unchecked box sets forceActivateWifi, which is stored as flag two; every
                    // streamable track in that list is then removed from the queue and, while the
                    // automix runs, from the automix as well.
                    boolean forceActivateWifi = !dialog.isMp3Checkbox();
                    boolean isRunning = AutomixManager.getInstance(activity.getApplicationContext()).isRunning();
                    SharedPreferenceHelper.setFlagTwo(activity, forceActivateWifi);
                    for (Track track : tracks) {
                        if (forceActivateWifi && TrackActions.isStreamable(track)) {
                            queueManager.removeTrack(track);
                            if (isRunning) {
                                queueManager.removeFromAutomix(track);
                            }
                        }
                    }
                    callback.onDownloadAccepted();
                }

                @Override
                public void onNeutralButtonClick() {
                    // The neutral button also sets flag one, and removes streamable tracks only
                    // from the queue, not from a running automix.
                    SharedPreferenceHelper.setFlagOne(activity, true);
                    boolean forceActivateWifi = !dialog.isMp3Checkbox();
                    SharedPreferenceHelper.setFlagTwo(activity, forceActivateWifi);
                    for (Track track : tracks) {
                        if (forceActivateWifi && TrackActions.isStreamable(track)) {
                            queueManager.removeTrack(track);
                        }
                    }
                    callback.onDownloadAccepted();
                }

                @Override
                public void onNegativeButtonClick() {
                    callback.onDownloadDeclined();
                }
            });

            dialog.setMp3Checkbox(!downloadOnlyWithWifi);

            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(dialog, "AutomixWithStreamingDialog");
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void onTimeChangedOnTrack(final int deckId, final int[] timeInfo) {
    }

    /**
     * Hook called at the end of onCreate, on play-state changes from the active deck, and in
     * onDestroy; empty here.
     */
    protected void startUpdatePlaybackService() {

    }

    /**
     * Called from onDestroy only while the automix is running, with the transition count and the
     * elapsed seconds.
     */
    protected abstract void sendAutomixStoppedEvent(int nbTranstion, long duration);

    /**
     * Called when the play/pause button is clicked.
     *
     * @param isPlaying true for playing, false if paused.
     */
    protected abstract void onPlayPauseButtonClicked(boolean isPlaying);

    /**
     * Result of the no-Wi-Fi dialog: the positive and neutral buttons report acceptance, the
     * negative button reports refusal.
     */
    public interface WifiDownloadCallback {

        void onDownloadAccepted();

        void onDownloadDeclined();
    }
}
