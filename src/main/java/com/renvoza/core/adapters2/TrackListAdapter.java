/*
 * Shows playlist tracks in recycled rows inflated from layout x0, each driven by a private view
 * holder. The holder handles clicks, a popup menu, a flip between the cover and a queue mark, and
 * multi-selection. The adapter creates one TrackMultiSelector and gives it to every holder as its
 * TrackListener, and binding reads selection state back from it. Binding also sets the flip state
 * from QueueManager. Holder actions write back through the adapter: removing a track edits the
 * playlist in the source chosen by sourceType and playlistId, then removes the item from the
 * adapter's list and refreshes. onRefresh and that removal both rebind every row.
 */
package com.renvoza.core.adapters2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.belberio.android.sdk.multisource.core.MultiSourceLibrary;
import com.belberio.android.sdk.multisource.datamodels.Track;
import com.belberio.android.sdk.multisource.local.data.LocalTrack;
import com.belberio.android.sdk.multisource.playlistmultisource.djitplaylist.DjitTrack;
import com.renvoza.core.CoreState;
import com.renvoza.core.R;
import com.renvoza.core.activities.library.AbstractLibraryActivity;
import com.renvoza.core.automix.PlaylistAddingManager;
import com.renvoza.core.automix.QueueManager;
import com.renvoza.core.automix.TrackMultiSelector;
import com.renvoza.core.config.BaseApplication;
import com.renvoza.core.listeners.MultiSelectionListener;
import com.renvoza.core.listeners.RefreshListener;
import com.renvoza.core.listeners.TrackListener;
import com.renvoza.core.ui.dialog.ConfirmationDialogFragment;
import com.renvoza.core.ui.dialog.CreatePlaylistDialog;
import com.renvoza.core.ui.dialog.EditTextDialogFragment;
import com.renvoza.core.util.SharedPreferenceHelper;
import com.renvoza.core.session.TrackActions;
import com.renvoza.core.viewholders.MultiSelectionViewHolder;

import app.source.playlist.PlaylistEditor;
import lib.ui.adapter.BaseListAdapter;

import java.util.ArrayList;
import java.util.List;

public class TrackListAdapter extends BaseListAdapter<Track> implements RefreshListener {
    private final float selectedAlpha;
    private final float unselectedAlpha;
    private final Drawable placeholderCover;
    /**
     * When false, covers show the placeholder instead of being loaded.
     */
    protected boolean showCovers = true;
    private Context context;
    /**
     * Built with this adapter and the selection listener. Each holder also receives it as its
     * TrackListener.
     */
    private TrackMultiSelector selectionManager;
    /**
     * Passed as a string to the source's removeFromPlaylist.
     */
    private long playlistId;
    /**
     * Chooses which MultiSourceLibrary source handles playlist edits; that source is cast to
     * PlaylistEditor.
     */
    private int sourceType;


    public int getSourceType() {
        return sourceType;
    }

    public TrackListAdapter(Context context, long playlistId, int sourceType, MultiSelectionListener listener) {
        this.context = context;
        selectionManager = new TrackMultiSelector(context, listener, this);
        this.playlistId = playlistId;
        this.sourceType = sourceType;

        placeholderCover = ContextCompat.getDrawable(context, R.drawable.w);

        TypedValue outValue = new TypedValue();
        Resources resources = this.context.getResources();

        resources.getValue(R.dimen.P, outValue, true);
        selectedAlpha = outValue.getFloat();
        resources.getValue(R.dimen.Q, outValue, true);
        unselectedAlpha = outValue.getFloat();
    }

    @Override
    public void onRefresh() {
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // Ids come from Track.hashCode, and hasStableIds says they are stable, so two tracks with
        // equal hash codes share one id.
        return getItem(position).hashCode();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.x0, parent, false);
            // Inflates only when there is no view to reuse; the holder stays in the tag for later
            // binds.
            attachViewHolder(convertView);
        }

        bindViewHolder((TrackViewHolder) convertView.getTag(), position);
        return convertView;
    }

    private void attachViewHolder(View convertView) {
        convertView.setTag(new TrackViewHolder(convertView, this, selectionManager));
    }

    private void bindViewHolder(TrackViewHolder holder, int position) {
        final Track track = getItem(position);

        holder.track = track;
        holder.title.setText(track.getTrackName());
        holder.artist.setText(track.getTrackArtist());
        holder.duration.setText(track.getTrackReadableDuration());
        holder.track = track;
        holder.position = position;
        // Must run on every bind, because a recycled holder may still show the previous track's
        // source icon.
        this.updateSourceIcon(track, holder);

        // A BPM of 0 hides the BPM text.
        if (track.getBPM() != 0) {
            holder.bpm.setText(String.valueOf(track.getBPM()));
            holder.bpm.setVisibility(View.VISIBLE);
        } else {
            holder.bpm.setVisibility(View.GONE);
        }

        // Covers off shows the placeholder; low devices show the placeholder without loading; all
        // other devices load asynchronously with Glide.
        if (!this.showCovers) {
            holder.cover.setImageDrawable(placeholderCover);
            holder.displayQueueMark(false);
        } else if (BaseApplication.isLowDevice()) {
            holder.cover.setImageDrawable(placeholderCover);
            holder.displayQueueMark(QueueManager.getInstance().containsTrack(track));
        } else {
            // Load remote cover asynchronously
            Glide.with(context.getApplicationContext())
                    .load(track.getCover(0, 0))
                    .placeholder(R.drawable.w)
                    .into(holder.cover);
            holder.displayQueueMark(QueueManager.getInstance().containsTrack(track));
        }


        if (TrackActions.isTrackReady(holder.container.getContext().getApplicationContext(), track)) {
            holder.container.setAlpha(selectedAlpha);
        } else {
            holder.container.setAlpha(unselectedAlpha);
        }
        // Runs after the cover branches and overrides the false set when covers are off, so the
        // flip state always follows QueueManager.
        holder.displayQueueMark(QueueManager.getInstance().containsTrack(track));

        // A track counts as selected only while selection mode is active.
        final boolean isSelected = selectionManager.isSelecting() && selectionManager.isSelected(track);
        holder.setMultiSelectionInfos(selectionManager.isSelecting(), isSelected);
        if (isSelected) {
            // Selected rows get 50-pixel raw padding on both sides; other rows get only a right
            // padding from dimen K.
            holder.container.setPadding(50, 0, 50, 0);
        } else {
            holder.container.setPadding(0, 0, context.getResources().getDimensionPixelSize(R.dimen.K), 0);
        }
    }

    private void updateSourceIcon(Track track, TrackViewHolder holder) {
        // Known origin source ids 2, 3, 11 and 12 pick a drawable; any other id, and any track
        // that is not a DjitTrack, hides the icon.
        if (track instanceof DjitTrack) {
            switch (((DjitTrack) track).getOriginTrackSourceId()) {
                case 2:
                    holder.sourceIcon.setVisibility(View.VISIBLE);
                    holder.sourceIcon.setImageResource(R.drawable.y);
                    break;
                case 3:
                    holder.sourceIcon.setVisibility(View.VISIBLE);
                    holder.sourceIcon.setImageResource(R.drawable.ic_source_soundcloud);
                    break;
                case 12:
                    holder.sourceIcon.setVisibility(View.VISIBLE);
                    holder.sourceIcon.setImageResource(R.drawable.ic_source_tidal);
                    break;
                case 11:
                    holder.sourceIcon.setVisibility(View.VISIBLE);
                    holder.sourceIcon.setImageResource(R.drawable.ic_source_catalog);
                    break;
                default:
                    holder.sourceIcon.setVisibility(View.GONE);
            }
        } else {
            holder.sourceIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Update playlist track list.
     *
     * @param tracks the new track list
     */
    @SuppressLint("NewApi")
    public void setTracks(final List<? extends Track> tracks) {
        // Replaces the whole list through setItems.
        setItems(tracks);
    }

    public List<Track> getTracks() {
        // Copies the items in adapter order into a new list, so changing the result does not
        // change the adapter.
        List<Track> tracks = new ArrayList<>(getCount());

        for (int i = 0; i < getCount(); i++) {

            tracks.add(getItem(i));
        }

        return tracks;
    }

    public void setShowCovers(boolean showCovers) {
        this.showCovers = showCovers;
    }

    /**
     * Holds one row's views and acts as its click, long-click, menu and edit-dialog callback.
     * Queue changes run through a flip animation whose end step reads flipped to decide between
     * adding and removing.
     */
    private static class TrackViewHolder extends MultiSelectionViewHolder implements View.OnClickListener, PopupMenu.OnMenuItemClickListener, EditTextDialogFragment.Callback, View.OnLongClickListener {
        public Track track;
        public TextView title;
        public TextView artist;
        public TextView duration;
        public TextView bpm;
        public ImageView cover;
        public ImageView sourceIcon;
        public View container;
        /**
         * -1 until the first bind.
         */
        int position = -1;
        private ImageView optionButton;
        private ObjectAnimator flipAnimator;
        /**
         * True when the track is in the queue or being added. Set on bind and by startAnimation,
         * and read when the flip ends.
         */
        private boolean flipped = false;
        private FrameLayout flipContainer;
        private TrackListAdapter adapter;

        public TrackViewHolder(View convertView, TrackListAdapter adapter, TrackListener trackListener) {
            super(trackListener);
            this.adapter = adapter;
            container = convertView;
            cover = (ImageView) convertView.findViewById(R.id.Z4);
            flipContainer = (FrameLayout) convertView.findViewById(R.id.a5);
            title = (TextView) convertView.findViewById(R.id.h5);
            artist = (TextView) convertView.findViewById(R.id.c5);
            duration = (TextView) convertView.findViewById(R.id.e5);
            bpm = (TextView) convertView.findViewById(R.id.f5);
            optionButton = (ImageView) convertView.findViewById(R.id.Y4);
            sourceIcon = (ImageView) convertView.findViewById(R.id.b5);

            container.setOnClickListener(this);
            convertView.findViewById(R.id.g5).setOnClickListener(this);
            cover.setOnClickListener(this);

            // Animates the holder's flipValueAnimation property from 0 to 180. The end listener
            // fires after both start and reverse, and flipped picks the action.
            flipAnimator = ObjectAnimator.ofInt(this, "flipValueAnimation", 0, 180);
            flipAnimator
                    .setInterpolator(new AccelerateDecelerateInterpolator());
            flipAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (flipped) {
                        addTrackToQueue();
                    } else {
                        removeTrackFromQueue();
                    }
                }
            });
            // Replaced by 400 ms whenever startAnimation runs.
            flipAnimator.setDuration(1000);

            // The long-click that starts multi-selection is wired only when the superclass has a
            // selection listener.
            if (this.mMultiSelectionTrackClickListener != null) {
                convertView.findViewById(R.id.m5).setOnLongClickListener(this);
            }
        }

        private void addTrackToQueue() {

            // Casts the row context to Activity, so the row must be inflated from an activity
            // context.
            TrackActions.addTrackToDeck((Activity) container.getContext(), track, null);
        }

        private void displayAddPopup() {
            ConfirmationDialogFragment dialog
                    = ConfirmationDialogFragment.newInstance(0, R.string.Z2,
                    android.R.string.ok, R.string.n, null);
            dialog.setCallback(new ConfirmationDialogFragment.ConfirmationCallback() {
                @Override
                public void onConfirmationDialogFragmentPositiveButtonClick(int requestCode, Bundle args) {
                }

                @Override
                public void onConfirmationDialogFragmentNegativeButtonClick(int requestCode, Bundle args) {
                    // The negative choice turns off the add-to-queue popup preference and disables
                    // the library in CoreState.
                    SharedPreferenceHelper.setAddToQueuePopup(flipContainer.getContext(), false);
                    CoreState.setLibraryEnabled(false);
                }

                @Override
                public void onConfirmationDialogFragmentNeutralButtonClick(int requestCode, Bundle args) {
                }
            });
        }

        private void removeTrackAt(Track track, int position) {
            // The source for sourceType must implement PlaylistEditor, or the cast throws.
            PlaylistEditor source = (PlaylistEditor) MultiSourceLibrary.getInstance().getSource(adapter.getSourceType());
            long playlistId = adapter.playlistId;

            // The adapter list changes only if the source reports success, and position must still
            // match the track's index in the adapter.
            if (source.removeFromPlaylist(playlistId + "",
                    track,
                    position)) {
                adapter.getItems().remove(position);
                adapter.notifyDataSetChanged();
            }
        }

        private void removeTrackFromQueue() {
            QueueManager.getInstance().removeTrack(track);
        }

        private void showPopupMenu(View view) {
            PopupMenu popup = new PopupMenu(view.getContext(), view);
            MenuInflater inflater = popup.getMenuInflater();
            inflater.inflate(R.menu.y, popup.getMenu());

            // Delete is shown only for local and Djit tracks; then either remove-from-queue or
            // add-to-queue is shown, depending on queue membership.
            if (track instanceof LocalTrack || track instanceof DjitTrack) {
                MenuItem deleteItem = popup.getMenu().findItem(R.id.e4);
                if (deleteItem != null) {
                    deleteItem.setVisible(true);
                }
            }

            if (QueueManager.getInstance().containsTrack(track)) {
                MenuItem removeItem = popup.getMenu().findItem(R.id.d4);
                if (removeItem != null) {
                    removeItem.setVisible(true);
                }
            } else {
                MenuItem addItem = popup.getMenu().findItem(R.id.Y3);
                if (addItem != null) {
                    addItem.setVisible(true);
                }
            }

            popup.setOnMenuItemClickListener(this);
            popup.show();
        }

        private void startAnimation(boolean flip) {
            // flipped is set before starting, so the end listener sees the target state. Example:
            // a track not in the queue is tapped, flip(true) runs 0 to 180 over 400 ms, and the
            // end step adds the track to the deck.
            flipped = flip;
            flipAnimator.setDuration(400);
            if (flip) {
                flipAnimator.start();
            } else {
                flipAnimator.reverse();
            }
        }

        /**
         * Show correct view depending on whether or not the track is in queue.
         *
         * @param isInQueue true if the track is in queue
         */
        public void displayQueueMark(boolean isInQueue) {
            float alpha;
            int rotationY;

            // Jumps straight to the end state without animating: in the queue gives a 180-degree
            // rotation and a hidden cover; otherwise 0 degrees and a fully opaque cover.
            this.flipped = isInQueue;

            if (isInQueue) {
                alpha = 0f;
                rotationY = 180;
            } else {
                alpha = 1f;
                rotationY = 0;
            }

            flipContainer.setRotationY(rotationY);
            cover.setAlpha(alpha);
        }

        protected void showTrackInfo(Track trackData) {
            // The row context must be an AbstractLibraryActivity.
            TrackActions.loadTrack((AbstractLibraryActivity) container.getContext(), trackData);
        }

        @Override
        public void onClick(View v) {
            // During multi-selection every click becomes a selection click, before any id is
            // checked.
            if (mIsMultiSelectionActive) {
                onMultiSelectionClicked();
                return;
            }
            int id = v.getId();
            if (id == R.id.m5) {
                showTrackInfo(track);
            } else if (id == R.id.g5) {
                showPopupMenu(v);
            } else if (id == R.id.Z4) {
                // After the toggle, flipped holds the new state; true means the track is being
                // added, so the add popup is prepared.
                startAnimation(!flipped);
                if (flipped) {
                    displayAddPopup();
                }
            } else {
                // Clicks from any other view fail loudly.
                throw new IllegalArgumentException("View clicked not supported. Found : " + v);
            }
        }

        @Override
        public void onEditTextDialogFragmentPositiveButtonClick(int requestCode, String fieldValue, Bundle args) {
            // Only request code 10 creates a playlist, using the entered text as its name.
            if (requestCode == 10) {
                MultiSourceLibrary.getInstance().getResult().createPlaylist(fieldValue);
                CreatePlaylistDialog.createPlaylist(container.getContext());
            }
        }

        @Override
        public void onEditTextDialogFragmentNegativeButtonClick(int requestCode, Bundle args) {

        }

        @Override
        public boolean onLongClick(View v) {
            // Returns true so the long-press is consumed after the track is added to the
            // selection.
            this.mMultiSelectionTrackClickListener.onTrackAdded(track);
            return true;
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            boolean result = true;
            int itemId = item.getItemId();
            if (itemId == R.id.Y3) {
                startAnimation(!flipped);
                if (flipped) {
                    displayAddPopup();
                }
            } else if (itemId == R.id.Z3) {
                // Wraps the single track in a list for PlaylistAddingManager.
                ArrayList<Track> tracks = new ArrayList<>();
                tracks.add(track);
                PlaylistAddingManager.getInstance().addTracks(this.flipContainer.getContext(), tracks);
            } else if (itemId == R.id.d4) {
                // Remove is offered only when the track is queued, so flipped is true here; the
                // toggle reverses the flip, and its end removes the track.
                startAnimation(!flipped);
            } else if (itemId == R.id.e4) {
                removeTrackAt(track, this.position);
            } else {
                // Unhandled items return false so other handlers can process them.
                result = false;
            }
            return result;
        }

        @Override
        protected void onMultiSelectionClicked() {
            // Any click during multi-selection reports this track as removed.
            mMultiSelectionTrackClickListener.onTrackRemoved(track);
        }
    }
}
