/*
 * Binds a recommended track, album or playlist row, routes its clicks, and drives a flip animation
 * that marks a track as queued. A click on the row plays a track or opens an album or playlist
 * screen. A click on the type label only flips the mark, while the overflow menu's add and remove
 * items also change the shared QueueManager. The flip runs through an ObjectAnimator that calls
 * setFlipValueAnimation by reflection. mDisplayMark carries the wanted state from startAnimation
 * to the end-of-animation listener, which may show a confirm dialog. Callers set item and
 * mMusicSource before clicks arrive.
 */
package com.renvoza.core.viewholders.deezer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;

import app.source.MusicSource;

import com.belberio.android.sdk.multisource.core.MultiSourceLibrary;
import com.belberio.android.sdk.multisource.datamodels.Album;
import com.belberio.android.sdk.multisource.datamodels.Data;
import com.belberio.android.sdk.multisource.datamodels.Playlist;
import com.belberio.android.sdk.multisource.datamodels.Track;
import com.belberio.android.sdk.multisource.deezer.model.DeezerAlbum;
import com.belberio.android.sdk.multisource.deezer.model.DeezerPlaylist;
import com.belberio.android.sdk.multisource.deezer.model.DeezerTrack;
import com.renvoza.core.CoreState;
import com.renvoza.core.R;
import com.renvoza.core.activities.library.AbstractLibraryActivity;
import com.renvoza.core.activities.library.AlbumActivity;
import com.renvoza.core.activities.library.PlaylistActivity;
import com.renvoza.core.automix.PlaylistAddingManager;
import com.renvoza.core.automix.QueueManager;
import com.renvoza.core.listeners.ListOwnerCallback;
import com.renvoza.core.session.TrackActions;
import com.renvoza.core.ui.dialog.ConfirmDialogs;
import com.renvoza.core.ui.dialog.CreatePlaylistDialog;
import com.renvoza.core.ui.dialog.EditTextDialogFragment;
import com.renvoza.core.util.SharedPreferenceHelper;

public class RecommendationViewHolder implements View.OnClickListener, PopupMenu.OnMenuItemClickListener,
        EditTextDialogFragment.Callback {

    /**
     * The name corresponding to the flip animation. Used by reflection.
     */
    public static final String ANIMATION_PROPERTY_NAME = "flipValueAnimation";

    /**
     * Rotation values (in degrees) during the flip animation.
     * At {@link #ANIMATION_ROTATION_START_VALUE} the type label faces the user.
     * At {@link #ANIMATION_ROTATION_END_VALUE} the type container is flipped and the label is hidden.
     */
    public static final int ANIMATION_ROTATION_START_VALUE = 0;
    public static final int ANIMATION_ROTATION_END_VALUE = 180;

    /**
     * The bound item, whose runtime type (DeezerTrack, DeezerAlbum or DeezerPlaylist) chooses the
     * click action and which menu items are visible.
     */
    public Data item;

    public TextView title;
    public TextView artist;
    public ImageView cover;
    public TextView type;
    public RelativeLayout mTypeContainer;
    public ImageButton overflow;

    private ImageView mQueueMark;

    /**
     * True when the type container is meant to be flipped to 180 degrees. It is set before an
     * animation starts, so onAnimationEnd reads the target state rather than the old one.
     */
    private boolean mDisplayMark = false;

    public ArrayAdapter mAdapter;

    /**
     * Handed to TrackActions.addTrackToDeck, and both of its callbacks do nothing.
     */
    private TrackActions.TrackActionCallback mTrackAddQueueListener;
    public MusicSource mMusicSource;

    /**
     * The animator used to flip.
     */
    private ObjectAnimator mRotateAnimator;

    public RecommendationViewHolder(@NonNull final View itemView, @NonNull ArrayAdapter adapter) {
        mAdapter = adapter;

        mTrackAddQueueListener = new TrackActions.TrackActionCallback() {
            @Override
            public void onBlocked() {
            }

            @Override
            public void onAccepted() {
            }
        };

        title = (TextView) itemView.findViewById(R.id.o1);
        artist = (TextView) itemView.findViewById(R.id.l1);
        type = (TextView) itemView.findViewById(R.id.p1);
        cover = (ImageView) itemView.findViewById(R.id.m1);
        overflow = (ImageButton) itemView.findViewById(R.id.n1);
        mQueueMark = (ImageView) itemView.findViewById(R.id.k1);
        mTypeContainer = (RelativeLayout) itemView.findViewById(R.id.q1);

        overflow.setOnClickListener(this);
        type.setOnClickListener(this);
        itemView.setOnClickListener(this);

        // Animates the int property flipValueAnimation from 0 to 180, so the animator calls
        // setFlipValueAnimation on each frame. That method must stay public and keep that name.
        mRotateAnimator = ObjectAnimator.ofInt(this, ANIMATION_PROPERTY_NAME, ANIMATION_ROTATION_START_VALUE,
                ANIMATION_ROTATION_END_VALUE);
        mRotateAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        mRotateAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // This runs at the end of both forward and reversed runs. After a reverse
                // mDisplayMark is false, so the dialog only follows a flip that shows the mark.
                if (mDisplayMark && CoreState.isLibraryEnabled()) {
                    displayAddPopup();
                }
            }
        });
        // Initial duration only, because startAnimation sets 400 ms before every run.
        mRotateAnimator.setDuration(1000);
    }

    private void displayAddPopup() {
        // Only onFirstLoad acts. It stores false through setAddToQueuePopup and clears the library
        // flag that gates both this dialog and the deck call in addTrackToQueue.
        ListOwnerCallback callback = new ListOwnerCallback() {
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
            public void onTabSelected(int position) {

            }

            @Override
            public void onFirstLoad() {
                Context context = mTypeContainer.getContext();
                SharedPreferenceHelper.setAddToQueuePopup(context, false);
                CoreState.setLibraryEnabled(false);
            }
        };
        ConfirmDialogs.createConfirmDialog(
                mTypeContainer.getContext(),
                -1,
                title.getContext().getString(R.string.B),
                android.R.string.ok,
                R.string.C0,
                callback).show();
    }

    /**
     * Add the track in argument to the queue.
     * <p/>
     * When the library is enabled, the track is also passed to {@link TrackActions#addTrackToDeck}.
     *
     * @param track The track to add.
     */
    private void addTrackToQueue(@NonNull Track track) {
        if (CoreState.isLibraryEnabled()) {
            // Casts the container's context to Activity, so the row must be inflated with an
            // Activity context.
            TrackActions.addTrackToDeck((Activity) mTypeContainer.getContext(), track, mTrackAddQueueListener);
        }
        // The queue add happens whether or not the library flag is set.
        QueueManager.getInstance().addTrack(track);
    }

    /**
     * Remove the track in argument from the queue.
     *
     * @param track The track to remove.
     */
    private void removeTrackFromQueue(@NonNull Track track) {
        QueueManager.getInstance().removeTrack(track);
    }

    /**
     * Display the mark given in argument.
     *
     * @param isAdded True if the mark displayed is the "in queue" one.
     */
    public void displayQueueMark(boolean isAdded) {
        // Jumps straight to the end state of the flip with no animation. True gives rotation 180
        // and alpha 0, and false gives rotation 0 and alpha 1.
        mDisplayMark = isAdded;
        float alpha;
        int rotation;

        if (isAdded) {
            alpha = 0;
            rotation = ANIMATION_ROTATION_END_VALUE;
        } else {
            alpha = 1;
            rotation = ANIMATION_ROTATION_START_VALUE;
        }

        mTypeContainer.setRotationY(rotation);
        type.setAlpha(alpha);
    }

    @Override
    public void onClick(@NonNull View v) {
        int id = v.getId();
        // A click on id j1 dispatches on the item's type, and an item of any other type is
        // ignored.
        if (id == R.id.j1) {
            if (item instanceof DeezerTrack) {
                playTrack();
            } else if (item instanceof DeezerAlbum) {
                openAlbum();
            } else if (item instanceof DeezerPlaylist) {
                openPlaylist();
            }
        } else if (id == R.id.p1) {
            // Only tracks flip, and this label click changes the mark but not the queue.
            if (item instanceof DeezerTrack) {
                startAnimation(!mDisplayMark);
            }
        } else if (id == R.id.n1) {
            showPopupMenu(v);
        } else {
            // Any view id other than j1, p1 and n1 throws.
            throw new IllegalArgumentException("Unsupported view clicked : " + v);
        }
    }

    private void openAlbum() {
        // onClick only reaches this after the DeezerAlbum check, which the cast relies on.
        AlbumActivity.startForAlbum(cover.getContext(), ((Album) item), mMusicSource);
    }

    private void openPlaylist() {
        PlaylistActivity.startForPlaylist(cover.getContext(), ((Playlist) item), mMusicSource);
    }

    private void playTrack() {
        // The container's context must be an AbstractLibraryActivity, or the cast throws
        // ClassCastException.
        AbstractLibraryActivity activity = (AbstractLibraryActivity) mTypeContainer.getContext();
        TrackActions.loadTrack(activity, (Track) item);
    }

    private void startAnimation(boolean displayMark) {
        mDisplayMark = displayMark;

        // Replaces the 1000 ms constructor duration on every toggle.
        mRotateAnimator.setDuration(400);
        // start runs from 0 to 180 to show the mark, and reverse runs from 180 back to 0 to show
        // the label again.
        if (displayMark) {
            mRotateAnimator.start();
        } else {
            mRotateAnimator.reverse();
        }
    }

    /**
     * Set the rotation and opacity value of the card.
     * <p/>
     * Used by reflection to animate the card
     *
     * @param rotationValue The angle of rotation.
     *                      START: `ANIMATION_ROTATION_START_VALUE` corresponds to displaying the type
     *                      label, i.e. full alpha. END: `ANIMATION_ROTATION_END_VALUE` corresponds to
     *                      the flipped container, i.e. no alpha.
     */
    public void setFlipValueAnimation(int rotationValue) {
        Log.d(getClass().getName(), "rotation value is " + rotationValue);
        int rotation = rotationValue;
        // Alpha falls linearly with rotation. A value of 0 gives alpha 1, 90 gives 1 - 90/180 =
        // 0.5, and 180 gives 0, so the label fades out as the container turns.
        float alpha = 1 - (float) rotationValue / (float) ANIMATION_ROTATION_END_VALUE;

        mTypeContainer.setRotationY(rotation);
        type.setAlpha(alpha);
    }

    public void setItem(@NonNull Data item) {
        this.item = item;
    }

    private void showPopupMenu(@NonNull View view) {
        PopupMenu popupMenu = new PopupMenu(view.getContext(), view);
        MenuInflater inflater = popupMenu.getMenuInflater();
        inflater.inflate(R.menu.y, popupMenu.getMenu());
        // For tracks, the code makes visible either the remove item (d4) or the add item (Y3),
        // chosen by whether the shared queue already holds the track.
        if (this.item instanceof DeezerTrack) {
            if (QueueManager.getInstance().containsTrack(((Track) this.item))) {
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
        }
        // Z3 is hidden for anything that is not a Track, since its handler casts item to Track.
        if (!(this.item instanceof Track)) {
            MenuItem menuItem = popupMenu.getMenu().findItem(R.id.Z3);
            if (menuItem != null) {
                menuItem.setVisible(false);
            }
        }

        popupMenu.setOnMenuItemClickListener(this);
        popupMenu.show();
    }

    @Override
    public boolean onMenuItemClick(@NonNull MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.Y3) {
            // Toggles the mark and adds the track to the shared QueueManager. The add dialog, if
            // any, is shown by onAnimationEnd.
            startAnimation(!mDisplayMark);
            addTrackToQueue((Track) this.item);

            return true;
        } else if (itemId == R.id.d4) {
            // Flips the mark back and drops the track from the shared queue.
            startAnimation(!mDisplayMark);
            removeTrackFromQueue((Track) this.item);
            return true;
        } else if (itemId == R.id.Z3) {
            Context context = mTypeContainer.getContext();
            Track track = (Track) this.item;
            PlaylistAddingManager.getInstance().addTrack(context, track);
        }
        return false;
    }

    public void setMusicSource(MusicSource musicSource) {
        mMusicSource = musicSource;
    }

    @Override
    public void onEditTextDialogFragmentPositiveButtonClick(int requestCode, String result, Bundle extra) {
        // Only request code 10 is handled. The entered text is passed as the new playlist's name,
        // and then CreatePlaylistDialog.createPlaylist is called with the cover's context.
        if (requestCode == 10) {
            MultiSourceLibrary.getInstance().getResult().createPlaylist(result);
            CreatePlaylistDialog.createPlaylist(cover.getContext());
        }
    }

    @Override
    public void onEditTextDialogFragmentNegativeButtonClick(int requestCode, Bundle extra) {

    }
}
