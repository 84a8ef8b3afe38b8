/*
 * Binds one album-track row: the constructor looks up the row's views, wires taps and long presses
 * to this holder, and builds an animator that rotates the number container while fading the track
 * number. Tapping the number container adds the track to the queue or removes it, then flips the
 * row between the number and the queue mark. The overflow menu can do the same or open a playlist
 * chooser. After a flip toward the mark ends, a one-time confirm dialog may appear. The public
 * `track` field must be set before any tap, because every action reads it.
 */
package com.renvoza.core.viewholders;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import com.belberio.android.sdk.multisource.core.MultiSourceLibrary;
import com.belberio.android.sdk.multisource.datamodels.Track;
import com.renvoza.core.CoreState;
import com.renvoza.core.R;
import com.renvoza.core.activities.library.AbstractLibraryActivity;
import com.renvoza.core.automix.AutomixManager;
import com.renvoza.core.automix.PlaylistAddingManager;
import com.renvoza.core.automix.QueueManager;
import com.renvoza.core.listeners.ListOwnerCallback;
import com.renvoza.core.listeners.TrackListener;
import com.renvoza.core.ui.dialog.ConfirmDialogs;
import com.renvoza.core.ui.dialog.CreatePlaylistDialog;
import com.renvoza.core.ui.dialog.EditTextDialogFragment;
import com.renvoza.core.util.SharedPreferenceHelper;
import com.renvoza.core.session.TrackActions;

import java.util.ArrayList;
import java.util.List;

public class TrackFromAlbumLibraryViewHolder extends MultiSelectionViewHolder implements View.OnClickListener, PopupMenu.OnMenuItemClickListener, EditTextDialogFragment.Callback, View.OnLongClickListener {

    /**
     * ObjectAnimator turns this name into reflective calls to setFlipValueAnimation(int), so the
     * name and that method must stay in step.
     */
    public static final String ANIMATION_PROPERTY_NAME = "flipValueAnimation";

    /**
     * The flip runs from 0 to 180 degrees, and at 180 the track number is fully transparent.
     */
    public static final int ANIMATION_ROTATION_START_VALUE = 0;
    public static final int ANIMATION_ROTATION_END_VALUE = 180;

    public TextView number;

    public TextView title;
    public TextView duration;
    public ImageView durationWarning;
    public TextView bpm;
    private ImageView mQueueMark;
    public ImageView selected;
    private ViewGroup mNumberContainer;
    public View container;

    /**
     * True while the row shows the queue mark; taps read it to choose between adding and removing,
     * and to pick the flip direction.
     */
    private boolean mDisplayMark = false;
    public Track track;

    private ObjectAnimator mRotateAnimator;

    public TrackFromAlbumLibraryViewHolder(View view, TrackListener trackListener) {
        super(trackListener);

        number = (TextView) view.findViewById(R.id.s6);

        title = (TextView) view.findViewById(R.id.w6);
        duration = (TextView) view.findViewById(R.id.q6);
        durationWarning = (ImageView) view.findViewById(R.id.r6);
        durationWarning.setOnClickListener(this);
        bpm = (TextView) view.findViewById(R.id.p6);
        mQueueMark = (ImageView) view.findViewById(R.id.o6);
        selected = (ImageView) view.findViewById(R.id.v6);
        mNumberContainer = (ViewGroup) view.findViewById(R.id.t6);
        container = view.findViewById(R.id.n6);

        view.findViewById(R.id.t6).setOnClickListener(this);
        view.findViewById(R.id.n6).setOnClickListener(this);
        view.findViewById(R.id.u6).setOnClickListener(this);

        // selected state lets the title scroll as a marquee
        title.setSelected(true);

        // The target is this holder, so each frame calls setFlipValueAnimation with an int between
        // 0 and 180.
        mRotateAnimator = ObjectAnimator.ofInt(this, ANIMATION_PROPERTY_NAME, ANIMATION_ROTATION_START_VALUE,
                ANIMATION_ROTATION_END_VALUE);
        mRotateAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        mRotateAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // onAnimationEnd also fires after reverse(), but mDisplayMark is then false, so
                // the dialog only follows a flip toward the mark, and only while the library flag
                // in CoreState is on.
                if (mDisplayMark && CoreState.isLibraryEnabled()) {
                    displayAddPopup();
                }
            }
        });
        // startAnimation resets the duration to 400 ms before every run, so these 1000 ms never
        // apply to runs it starts.
        mRotateAnimator.setDuration(1000);
        // Long presses are wired only when the base class already holds a multi-selection
        // listener, because onLongClick hands the track straight to it.
        if (mMultiSelectionTrackClickListener != null) {
            container.setOnLongClickListener(this);
        }
    }

    /**
     * Sets the end state with no animation: true gives a rotation of 180 and alpha 0, and false
     * gives a rotation of 0 and alpha 1.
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

        mNumberContainer.setRotationY(rotationYValue);
        number.setAlpha(alphaValue);
    }

    /**
     * Frame setter for the animator: alpha falls linearly with the angle, so 0 gives 1.0, 90 gives
     * 0.5 and 180 gives 0.0.
     */
    public void setFlipValueAnimation(int value) {
        mNumberContainer.setRotationY(value);
        float alphaValue = 1 - value / 180.0f;
        number.setAlpha(alphaValue);
    }

    private void addTrackToQueue() {
        // The cast requires the row's context to be an Activity, and no result callback is passed.
        TrackActions.addTrackToDeck((Activity) container.getContext(), track, null);
    }

    private void displayAddPopup() {
        Context context = container.getContext();
        // Contexts that are not an Activity, and activities that are finishing, get no dialog, so
        // nothing is shown on a window that is closing.
        if (context instanceof Activity) {
            final Activity activity = (Activity) context;
            if (activity.isFinishing()) {
                return;
            }

            // onFirstLoad clears the stored add-to-queue preference and turns off the library
            // flag, so the check in onAnimationEnd fails on later flips; the other callbacks do
            // nothing.
            ListOwnerCallback listener = new ListOwnerCallback() {

                @Override
                public void onFirstLoad() {
                    SharedPreferenceHelper.setAddToQueuePopup(activity, false);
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
            ConfirmDialogs.createConfirmDialog(activity, -1, activity.getString(R.string.B),
                    android.R.string.ok, R.string.C0,
                    listener)
                    .show();
        }
    }

    private void displayDangerousLengthMusicPopup(boolean isVeryLong) {
        if (isVeryLong) {
            TrackActions.showTooLongTrackDialog((Activity) container.getContext());
        } else {
            TrackActions.showLongTrackWarning((Activity) container.getContext(), null);
        }
    }

    /**
     * While automix is running, the track is taken out through the automix path; otherwise it is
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
        // In multi-selection mode a tap on any wired view only toggles selection, and no other
        // action runs.
        if (mIsMultiSelectionActive) {
            onMultiSelectionClicked();
            return;
        }
        int id = view.getId();
        if (id == R.id.n6) {

            playTrack();

        } else if (id == R.id.u6) {

            showPopupMenu(view);

        } else if (id == R.id.t6) {

            // The action follows the current mark state, and only then does the flip toggle it, so
            // a first tap adds the track and a second tap removes it.
            if (mDisplayMark) {
                removeTrackFromQueue();
            } else {
                addTrackToQueue();
            }

            startAnimation(!mDisplayMark);
        } else if (id == R.id.r6) {

            // Durations strictly above 600,000 (ten minutes if the value is in milliseconds) open
            // the too-long dialog; exactly 600,000 gets the other warning.
            boolean isVeryLong = track.getTrackDuration() > 10 * 60 * 1000;
            displayDangerousLengthMusicPopup(isVeryLong);

        } else {
            // Only the views registered in the constructor are expected here; any other id is
            // rejected.
            throw new IllegalArgumentException(
                    "View clicked not supported. Found : " + view);
        }
    }

    private void showPopupMenu(View menuButton) {
        PopupMenu popupMenu = new PopupMenu(menuButton.getContext(),
                menuButton);
        MenuInflater menuInflater = popupMenu.getMenuInflater();
        menuInflater.inflate(R.menu.y,
                popupMenu.getMenu());

        // Exactly one of the two queue entries is made visible, depending on whether the queue
        // already holds this track.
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

        popupMenu.setOnMenuItemClickListener(this);

        popupMenu.show();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        boolean result = true;
        // Adding through the menu also toggles the flip, so the mark follows the queue change;
        // removing starts the flip first and then updates the queue.
        if (item.getItemId() == R.id.Y3) {
            addTrackToQueue();
            startAnimation(!mDisplayMark);
        } else if (item.getItemId() == R.id.d4) {
            startAnimation(!mDisplayMark);
            removeTrackFromQueue();
        } else if (item.getItemId() == R.id.Z3) {
            // The chooser takes a list, so the single track is wrapped in a new one-element list.
            List<Track> trackList = new ArrayList<>();
            trackList.add(track);
            PlaylistAddingManager.getInstance().showPlaylistChooser(container.getContext(), trackList,
                    null);
        } else {
            // Returning false leaves unknown items to any other handler of the menu.
            result = false;
        }
        return result;
    }

    private void startAnimation(boolean displayMark) {
        // The flag is set before the run so that the end listener reads the new state; start()
        // plays from 0 to 180, and reverse() plays back toward 0.
        mDisplayMark = displayMark;
        mRotateAnimator.setDuration(400);
        if (displayMark) {
            mRotateAnimator.start();
        } else {
            mRotateAnimator.reverse();
        }
    }

    protected void playTrack() {
        // The cast requires the context to be an AbstractLibraryActivity.
        TrackActions.loadTrack((AbstractLibraryActivity) container.getContext(), track);
    }

    @Override
    protected void onMultiSelectionClicked() {
        // Flips the local selection flag and reports the track to the listener as removed.
        mIsSelected = !mIsSelected;
        mMultiSelectionTrackClickListener.onTrackRemoved(track);
    }

    @Override
    public boolean onLongClick(View v) {
        // Reports the track as added to the selection and consumes the long press.
        mMultiSelectionTrackClickListener.onTrackAdded(track);
        return true;
    }

    @Override
    public void onEditTextDialogFragmentPositiveButtonClick(int dialogId, String value,
            Bundle extra) {
        // Only dialog id 10 is handled: it creates a playlist named by the entered text, then
        // calls CreatePlaylistDialog with the row's context; other ids are ignored.
        switch (dialogId) {
            case 10:
                MultiSourceLibrary.getInstance().getResult().createPlaylist(value);
                CreatePlaylistDialog.createPlaylist(container.getContext());
                break;
        }
    }

    @Override
    public void onEditTextDialogFragmentNegativeButtonClick(int dialogId, Bundle extra) {
    }

}
