/*
 * Keeps a multi-track selection for a list view. The first track reported through onTrackAdded
 * starts selection mode, and later onTrackRemoved calls toggle tracks in and out. The selection
 * list and the selectionActive flag are shared by all callbacks; each change updates the count on
 * the MultiSelectionListener and refreshes the list. As a DialogCallback it sends the selection to
 * the deck (onConfirm) or to PlaylistAddingManager's chooser (onShow), ending selection when the
 * queue or the playlist flow reports back, while onCancel clears it.
 */
package com.renvoza.core.automix;

import android.app.Activity;
import android.content.Context;

import com.belberio.android.sdk.multisource.datamodels.Track;
import com.renvoza.core.listeners.DialogCallback;
import com.renvoza.core.listeners.ListOwnerCallback;
import com.renvoza.core.listeners.MultiSelectionListener;
import com.renvoza.core.listeners.RefreshListener;
import com.renvoza.core.listeners.TrackListener;
import com.renvoza.core.session.TrackActions;

import java.util.ArrayList;
import java.util.List;

public class TrackMultiSelector implements TrackListener, DialogCallback {
    private List<Track> selectedTracks;
    private Context context;
    private MultiSelectionListener selectionView;
    private RefreshListener trackListRefresher;
    private boolean selectionActive = false;

    public TrackMultiSelector(Context context, MultiSelectionListener selectionView, RefreshListener
            trackListRefresher) {
        this.context = context;
        this.selectionView = selectionView;
        this.trackListRefresher = trackListRefresher;

        selectedTracks = new ArrayList<Track>();
    }

    /**
     * The queue observer is registered before the tracks go to the deck. A removed track, an empty
     * queue or isStale each stop the selection view, clear selectionActive and return true; a
     * moved track returns false and leaves the selection running.
     */
    @Override
    public void onConfirm() {
        // Stop multiselection at first track removed, or when queue is empty
        QueueManager.getInstance().addStateObserver(new QueueManager.QueueStateObserver() {

            @Override
            public boolean onTrackRemoved() {
                selectionView.stopMultiselection();
                selectionActive = false;
                return true;
            }

            @Override
            public boolean onQueueEmpty() {
                selectionView.stopMultiselection();
                selectionActive = false;
                return true;
            }

            @Override
            public boolean onTrackMoved() {
                return false;
            }

            @Override
            public boolean isStale() {
                selectionView.stopMultiselection();
                selectionActive = false;
                return true;

            }
        });
        // context is cast to Activity, so a selector built with a non-Activity context throws
        // ClassCastException here. Every callback passed is empty.
        TrackActions.addTracksToDeck((Activity) context, selectedTracks, new TrackActions.TrackActionCallback() {
            @Override
            public void onBlocked() {

            }

            @Override
            public void onAccepted() {

            }
        }, new ListOwnerCallback() {
            @Override
            public void onFirstLoad() {

            }

            @Override
            public void onReset() {

            }

            @Override
            public void onClose() {

            }

            @Override
            public boolean onQueryChanged(String query) {
                return false;
            }

            @Override
            public void onTabSelected(int position) {

            }
        });
    }

    @Override
    public void onTrackAdded(Track track) {
        // Ignored while a selection runs; otherwise the list is reset to just this track before
        // the view enters multiselection.
        if (!selectionActive) {
            selectionActive = true;

            selectedTracks.clear();
            selectedTracks.add(track);

            selectionView.startMultiSelection(this, 0);
            selectionView.setNbItemSelected(selectedTracks.size());
            trackListRefresher.onRefresh();
        }
    }

    @Override
    public void onShow() {
        // Passes the live selectedTracks list, from which the manager stores its filterRealTracks
        // result. Selection ends once a playlist is created or tracks are added, but
        // selectedTracks itself is not cleared here.
        PlaylistAddingManager.getInstance().showPlaylistChooser(context, selectedTracks, new PlaylistAddingManager.PlaylistAddingListener() {
            @Override
            public void onPlaylistCreated(String playlistName) {
                selectionView.stopMultiselection();
                selectionActive = false;
            }

            @Override
            public void onTracksAdded(String playlistName) {
                selectionView.stopMultiselection();
                selectionActive = false;
            }
        });
    }

    @Override
    public void onTrackRemoved(Track track) {
        // Works as a toggle: a selected track is dropped and any other track is added. Emptying
        // the list stops the multiselection view and clears selectionActive.
        if (selectedTracks.contains(track)) {
            selectedTracks.remove(track);
            if (selectedTracks.isEmpty()) {
                selectionView.stopMultiselection();
                selectionActive = false;
            }
        } else {
            selectedTracks.add(track);
        }
        selectionView.setNbItemSelected(selectedTracks.size());
        trackListRefresher.onRefresh();
    }

    public boolean isSelecting() {
        return selectionActive;
    }

    /**
     * Membership uses Track.equals through List.contains.
     */
    public boolean isSelected(Track track) {
        return selectedTracks.contains(track);
    }

    /**
     * Clears the list and the flag and refreshes, but unlike the emptying path of onTrackRemoved
     * it does not call stopMultiselection.
     */
    @Override
    public void onCancel() {
        selectionActive = false;
        selectedTracks.clear();
        trackListRefresher.onRefresh();
    }

    @Override
    public void onDismiss() {

    }
}
