/*
 * Binds one library-track row that shows a cover, an artist and deck labels. Tapping the cover
 * adds the track to the queue or removes it, then flips the cover container to reveal or hide the
 * queue mark through a reflective animator. The overflow menu shows entries that depend on demo
 * mode, on whether the queue holds the track and on offline availability. Taps are checked in a
 * fixed order: the lock state set by setLockState comes first, multi-selection second, and the
 * action for the tapped view last. Playback goes either to the SoundCloud free-track tracker or to
 * a load with prompts under the holder's category.
 */
package com.renvoza.core.viewholders;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.PointerIcon;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;

import com.belberio.android.sdk.multisource.core.MultiSourceLibrary;
import com.belberio.android.sdk.multisource.datamodels.Track;
import com.belberio.android.sdk.multisource.soundcloud.model.soundcloud.SoundcloudTrack;
import com.renvoza.core.CoreState;
import com.renvoza.core.R;
import com.renvoza.core.activities.library.AbstractLibraryActivity;
import com.renvoza.core.automix.AutomixManager;
import com.renvoza.core.automix.PlaylistAddingManager;
import com.renvoza.core.automix.QueueManager;
import com.renvoza.core.config.BaseApplication;
import com.renvoza.core.fragments.streaming.soundcloud.SoundcloudFreeTrackTracker;
import com.renvoza.core.listeners.ListOwnerCallback;
import com.renvoza.core.listeners.TrackListener;
import com.renvoza.core.locked_feature.LockedTrackFeature;
import com.renvoza.core.ui.dialog.ConfirmDialogs;
import com.renvoza.core.ui.dialog.CreatePlaylistDialog;
import com.renvoza.core.ui.dialog.EditTextDialogFragment;
import com.renvoza.core.util.SharedPreferenceHelper;
import com.renvoza.core.session.TrackActions;
import com.ralvalor.sdk.android.multisource.mwm_renvoza.MwmRenvozaTrack;

public class TrackLibraryViewHolder extends MultiSelectionViewHolder implements View.OnClickListener,
        PopupMenu.OnMenuItemClickListener, EditTextDialogFragment.Callback, View.OnLongClickListener {

    /**
     * ObjectAnimator maps this name to setFlipValueAnimation(int) by reflection, so both must
     * change together.
     */
    public static final String ANIMATION_PROPERTY_NAME = "flipValueAnimation";
    public static final int ANIMATION_ROTATION_START_VALUE = 0;
    public static final int ANIMATION_ROTATION_END_VALUE = 180;

    /**
     * Passed to loadTrackWithPrompts on play; it is null when the one-argument constructor is
     * used.
     */
    private String category;
    /**
     * When set, plays of SoundcloudTrack items go to this tracker instead of being loaded
     * directly.
     */
    @Nullable
    private SoundcloudFreeTrackTracker soundcloudFreeTrackTracker;

    public View container;
    public ImageView cover;
    public TextView title;
    public TextView artist;
    public TextView duration;
    public ImageView durationWarning;
    public TextView bpm;
    private ImageView mQueueMark;
    public ImageView selected;
    private FrameLayout mCoverContainer;
    public ImageView unlockIcon;
    public TextView loadedOnDeckA;
    public TextView loadedOnDeckB;
    public View overFlow;

    /**
     * While true, taps raise a locked-feature event and long presses are not consumed; only
     * setLockState changes it.
     */
    private boolean lockState;

    private boolean mDisplayMark = false;
    public Track track;

    private ObjectAnimator mRotateAnimator;

    /**
     * Both outcomes are ignored: callers start the flip right after the add call, whichever
     * callback fires.
     */
    private TrackActions.TrackActionCallback mTrackAddQueueListener =
            new TrackActions.TrackActionCallback() {
                @Override
                public void onAccepted() {

                }

                @Override
                public void onBlocked() {

                }
            };

    public TrackLibraryViewHolder(View view, String category, TrackListener trackListener,
            @Nullable SoundcloudFreeTrackTracker soundcloudFreeTrackTracker) {
        super(trackListener);

        this.category = category;
        this.soundcloudFreeTrackTracker = soundcloudFreeTrackTracker;

        container = view.findViewById(R.id.X5);
        cover = (ImageView) view.findViewById(R.id.b6);
        title = (TextView) view.findViewById(R.id.i6);
        // selected state lets the title scroll as a marquee
        title.setSelected(true);
        artist = (TextView) view.findViewById(R.id.Z5);
        duration = (TextView) view.findViewById(R.id.d6);
        durationWarning = (ImageView) view.findViewById(R.id.e6);
        durationWarning.setOnClickListener(this);
        bpm = (TextView) view.findViewById(R.id.a6);
        mQueueMark = (ImageView) view.findViewById(R.id.Y5);
        selected = (ImageView) view.findViewById(R.id.y6);
        mCoverContainer = (FrameLayout) view.findViewById(R.id.c6);
        unlockIcon = (ImageView) view.findViewById(R.id.j6);
        loadedOnDeckA = (TextView) view.findViewById(R.id.f6);
        loadedOnDeckB = (TextView) view.findViewById(R.id.g6);

        // The root view shares this handler, so its id has to be one that onClick accepts.
        view.setOnClickListener(this);

        // The hand pointer for mouse hover needs API 24 (N), and edit mode, as in a layout
        // preview, skips it.
        if (!view.isInEditMode() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            view.setPointerIcon(PointerIcon.getSystemIcon(view.getContext(), PointerIcon.TYPE_HAND));
        }

        overFlow = view.findViewById(R.id.h6);
        overFlow.setOnClickListener(this);
        cover.setOnClickListener(this);

        mRotateAnimator = ObjectAnimator.ofInt(this, ANIMATION_PROPERTY_NAME, ANIMATION_ROTATION_START_VALUE,
                ANIMATION_ROTATION_END_VALUE);
        mRotateAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        mRotateAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // As in the album row, only a flip toward the mark, while the library flag is on,
                // shows the dialog.
                if (mDisplayMark && CoreState.isLibraryEnabled()) {
                    displayTrackAddedDialog();
                }
            }
        });
        // startAnimation overrides this with 400 ms before each run.
        mRotateAnimator.setDuration(1000);
        if (mMultiSelectionTrackClickListener != null) {
            container.setOnLongClickListener(this);
        }
    }

    /**
     * Leaves the category, the track listener and the SoundCloud tracker all null, so long presses
     * stay unwired unless the base class supplies a selection listener.
     */
    public TrackLibraryViewHolder(View view) {
        this(view, null, null, null);
    }

    /**
     * Sets the cover's flip state without animation: true leaves a rotation of 180 and a
     * transparent cover, and false a rotation of 0 and an opaque cover.
     */
    public void displayQueueMark(boolean display) {
        mDisplayMark = display;

        float alphaValue;
        int rotationYValue;
        if (display) {
            alphaValue = 0;
            rotationYValue = ANIMATION_ROTATION_END_VALUE;
        } else {
            alphaValue = 1;
            rotationYValue = ANIMATION_ROTATION_START_VALUE;
        }

        mCoverContainer.setRotationY(rotationYValue);
        cover.setAlpha(alphaValue);
    }

    /**
     * Frame setter for the animator; for example, 45 degrees gives an alpha of 1 - 0.25 = 0.75.
     */
    public void setFlipValueAnimation(int value) {
        mCoverContainer.setRotationY(value);
        float alphaValue = 1 - value / 180.0f;
        cover.setAlpha(alphaValue);
    }

    private void addTrackToQueue() {
        TrackActions.addTrackToDeck((Activity) container.getContext(), track,
                mTrackAddQueueListener);
    }

    private void displayTrackAddedDialog() {
        Context context = container.getContext();
        // isActivityFinishing treats any context that is not an Activity as finishing, so the
        // dialog appears only over a live Activity.
        if (isActivityFinishing(context)) {
            return;
        }

        ListOwnerCallback listener = new ListOwnerCallback() {

            // Clears the add-to-queue preference and the library flag, so later flips skip this
            // dialog.
            @Override
            public void onFirstLoad() {
                SharedPreferenceHelper.setAddToQueuePopup(
                        mCoverContainer.getContext(), false);
                CoreState.setLibraryEnabled(false);
            }

            @Override
            public void onReset() {
            }

            @Override
            public boolean onQueryChanged(String query) {
                return false;
            }

            @Override
            public void onClose() {
            }

            @Override
            public void onTabSelected(int index) {
            }
        };
        ConfirmDialogs.createConfirmDialog(context, -1, context.getString(R.string.B),
                android.R.string.ok, R.string.C0, listener).show();
    }

    private boolean isActivityFinishing(@NonNull Context context) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return activity.isFinishing();
        }

        return true;
    }

    private void displayDangerousLengthMusicPopup(boolean isVeryLong) {
        if (isVeryLong) {
            TrackActions.showTooLongTrackDialog((Activity) container.getContext());
        } else {
            TrackActions.showLongTrackWarning((Activity) container.getContext(), null);
        }
    }

    /**
     * While automix is running the track is removed through the automix path; otherwise it is
     * removed from the plain queue.
     */
    private void removeTrackFromQueue() {
        AutomixManager automixManager = AutomixManager.getInstance(container.getContext());
        if (automixManager.isRunning()) {
            QueueManager.getInstance().removeFromAutomix(track);
        } else {
            QueueManager.getInstance().removeTrack(track);
        }
    }

    @Override
    public void onClick(View view) {
        // The lock check comes before multi-selection, so a locked row does nothing else. A locked
        // track must be an MwmRenvozaTrack, and its cover is requested at 500 by 500.
        if (lockState) {
            MwmRenvozaTrack mwmRenvozaTrack = (MwmRenvozaTrack) track;
            LockedTrackFeature lockedTrackFeature = new LockedTrackFeature(mwmRenvozaTrack.getDataId(),
                    mwmRenvozaTrack.getTrackName(), mwmRenvozaTrack.getTrackArtist(), mwmRenvozaTrack.getTrackUrl(),
                    mwmRenvozaTrack.getCover(500, 500));
            BaseApplication.getCoreComponent().getLockedFeatureObservable().notifyFeatureLocked(lockedTrackFeature);
            return;
        }
        // Multi-selection taps only report the track, and no row action runs.
        if (mIsMultiSelectionActive) {
            onMultiSelectionClicked();
            return;
        }
        int id = view.getId();

        if (id == R.id.X5) {

            playTrack();

        } else if (id == R.id.h6) {

            showPopupMenu(view);

        } else if (id == R.id.b6) {

            // The mark is read before it is toggled: a marked cover removes the track, an unmarked
            // one adds it, and then the flip goes the other way.
            if (mDisplayMark) {
                removeTrackFromQueue();
            } else {
                addTrackToQueue();
            }

            startAnimation(!mDisplayMark);

        } else if (id == R.id.e6) {

            // Durations above 600,000 open the too-long dialog; 600,000 or less gets the other
            // warning.
            boolean isVeryLong = track.getTrackDuration() > 10 * 60 * 1000;
            displayDangerousLengthMusicPopup(isVeryLong);

        } else {
            throw new IllegalArgumentException("Unsupported view clicked : " + view);
        }
    }

    private void showPopupMenu(View menuButton) {
        PopupMenu popupMenu = new PopupMenu(menuButton.getContext(),
                menuButton);
        MenuInflater menuInflater = popupMenu.getMenuInflater();
        menuInflater.inflate(R.menu.y,
                popupMenu.getMenu());

        // Demo mode shows the c4 entry, which onMenuItemClick maps to playing the track.
        if (CoreState.isDemoMode()) {
            MenuItem menuItem = popupMenu.getMenu().findItem(R.id.c4);
            if (menuItem != null) {
                menuItem.setVisible(true);
            }
        }

        // Queue membership decides whether the remove entry or the add entry is shown.
        if (QueueManager.getInstance().containsTrack(track)) {
            MenuItem menuItem = popupMenu.getMenu().findItem(R.id.d4);
            if (menuItem != null) {
                menuItem.setVisible(true);
            }
        } else {
            MenuItem menuItem = popupMenu.getMenu().findItem(R.id.Y3);

            if (menuItem != null) {
                menuItem.setVisible(true);
            }
        }

        // The f4 entry is shown only for tracks available offline, and choosing it calls
        // markTrackUsed.
        if (TrackActions.isTrackAvailableOffline(track)) {
            MenuItem menuItem = popupMenu.getMenu().findItem(R.id.f4);

            if (menuItem != null) {
                menuItem.setVisible(true);
            }
        }

        popupMenu.setOnMenuItemClickListener(this);

        popupMenu.show();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        boolean result;
        if (item.getItemId() == R.id.c4) {
            playTrack();
            result = true;
        } else if (item.getItemId() == R.id.Y3) {
            addTrackToQueue();
            // The menu passes explicit states instead of toggling: adding always flips toward the
            // mark, and removing always flips back.
            startAnimation(true);
            result = true;
        } else if (item.getItemId() == R.id.d4) {
            // The flip back starts before the track is removed from the queue.
            startAnimation(false);
            removeTrackFromQueue();
            result = true;
        } else if (item.getItemId() == R.id.Z3) {
            // Adds the single track through PlaylistAddingManager directly, with no list and no
            // chooser.
            PlaylistAddingManager.getInstance().addTrack(container.getContext(), track);
            result = true;
        } else if (item.getItemId() == R.id.f4) {
            TrackActions.markTrackUsed(track);
            result = true;
        } else {
            result = false;
        }

        return result;
    }

    private void startAnimation(boolean displayMark) {
        // Set before the run so that the end listener sees the new state.
        mDisplayMark = displayMark;
        mRotateAnimator.setDuration(400);
        if (mDisplayMark) {
            mRotateAnimator.start();
        } else {
            mRotateAnimator.reverse();
        }
    }

    private void playTrack() {
        // SoundCloud tracks go to the tracker only when one was supplied; without a tracker they
        // load like any other track.
        if (track instanceof SoundcloudTrack && soundcloudFreeTrackTracker != null) {
            soundcloudFreeTrackTracker.onTrackPlayed(track);
        } else {
            // The cast requires an AbstractLibraryActivity context, and the category may be null.
            TrackActions.loadTrackWithPrompts((AbstractLibraryActivity) container.getContext(), track, category);
        }
    }

    @Override
    protected void onMultiSelectionClicked() {
        // Reports the tapped track as removed from the selection; unlike the album row, no local
        // flag changes here.
        mMultiSelectionTrackClickListener.onTrackRemoved(track);
    }

    @Override
    public boolean onLongClick(View v) {
        // Locked rows return false, leaving the long press unconsumed.
        if (!lockState) {
            mMultiSelectionTrackClickListener.onTrackAdded(track);
            return true;
        }
        return false;
    }

    @Override
    public void onEditTextDialogFragmentPositiveButtonClick(int dialogId, String value,
            Bundle extra) {
        // Dialog id 10 creates a playlist named by the entered text and then calls
        // CreatePlaylistDialog; other ids do nothing.
        switch (dialogId) {
            case 10:
                MultiSourceLibrary.getInstance().getResult().createPlaylist(value);
                CreatePlaylistDialog.createPlaylist(cover.getContext());
                break;
        }
    }

    @Override
    public void onEditTextDialogFragmentNegativeButtonClick(int dialogId, Bundle extra) {

    }

    /**
     * Locking dims the overflow button to 20% opacity and shows the unlock icon; unlocking
     * restores full opacity and sets the icon to GONE, so it takes no space in the layout.
     */
    public void setLockState(boolean activateLock) {
        lockState = activateLock;
        overFlow.setAlpha(activateLock ? 0.2f : 1.0f);
        unlockIcon.setVisibility(activateLock ? View.VISIBLE : View.GONE);
    }
}
