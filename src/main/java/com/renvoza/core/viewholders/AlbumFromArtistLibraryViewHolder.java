/*
 * Binds one album row in an artist's library list and handles its clicks: tapping q4 opens the
 * album screen, and p4 shows a popup whose items either send the adapter's track list to the deck
 * or add this album's tracks through the playlist adding manager. It also acts as the callback for
 * a text-input dialog, turning a confirmed name into a new playlist. The album and view fields are
 * read at click time, so album has to be set by the binding code before a click.
 */
package com.renvoza.core.viewholders;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import app.source.MusicSource;

import com.belberio.android.sdk.multisource.core.MultiSourceLibrary;
import com.belberio.android.sdk.multisource.datamodels.Album;
import com.renvoza.core.R;
import com.renvoza.core.activities.library.AlbumActivity;
import com.renvoza.core.adapters2.MixedLibraryAdapter;
import com.renvoza.core.automix.PlaylistAddingManager;
import com.renvoza.core.listeners.ListOwnerCallback;
import com.renvoza.core.session.TrackActions;
import com.renvoza.core.ui.dialog.CreatePlaylistDialog;
import com.renvoza.core.ui.dialog.EditTextDialogFragment;

import java.util.List;

public class AlbumFromArtistLibraryViewHolder implements View.OnClickListener,
                                                         PopupMenu.OnMenuItemClickListener,
                                                         EditTextDialogFragment.Callback {

    public Album album;
    public ImageView cover;
    public TextView title;
    public MixedLibraryAdapter mAdapter;
    public ImageButton mOverFlowButton;
    private MusicSource mMusicSource;
    private TrackActions.TrackActionCallback mTrackAddQueueListener = new TrackActions.TrackActionCallback() {

        @Override
        public void onAccepted() {
        }

        @Override
        public void onBlocked() {
        }
    };

    /**
     * Looks up cover and title inside the row and makes this holder the click listener for the q4
     * and p4 views, whose ids onClick later tells apart.
     */
    public AlbumFromArtistLibraryViewHolder(View parent, MusicSource musicSource,
                                            MixedLibraryAdapter adapter) {

        mMusicSource = musicSource;
        cover = (ImageView) parent.findViewById(R.id.r4);
        title = (TextView) parent.findViewById(R.id.s4);
        mAdapter = adapter;

        parent.findViewById(R.id.q4).setOnClickListener(this);
        parent.findViewById(R.id.p4).setOnClickListener(this);
    }

    /**
     * Source id 0 keeps the overflow button active with this holder as its listener; any other id
     * hides it while leaving its space in the layout, since INVISIBLE rather than GONE is used,
     * and sets no listener.
     */
    public void setMusicSource(MusicSource musicSource) {

        mMusicSource = musicSource;
        if (musicSource.getId() != 0) {
            mOverFlowButton.setVisibility(View.INVISIBLE);
        } else {
            mOverFlowButton.setOnClickListener(this);
        }
    }

    /**
     * Before Lollipop the album screen opens plainly; from Lollipop on, cover is also passed along
     * for the transition. Both paths start the activity from cover's context.
     */
    private void openAlbum() {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            AlbumActivity.startForAlbum(cover.getContext(), album, mMusicSource);
        } else {
            AlbumActivity.startForAlbumWithTransition(cover.getContext(), album, mMusicSource,
                                                      cover);
        }
    }

    /**
     * Inflates menu u anchored to the clicked view; selections come back to onMenuItemClick on
     * this holder.
     */
    private void showPopupMenu(View anchor) {
        // instantiate a new popup menu
        PopupMenu popupMenu = new PopupMenu(anchor.getContext(), anchor);

        // inflate the popup menu based on menu ressources
        popupMenu.getMenuInflater().inflate(R.menu.u, popupMenu.getMenu());

        // assign the listener
        popupMenu.setOnMenuItemClickListener(this);

        // show the menu
        popupMenu.show();
    }

    @Override
    public void onClick(View v) {

        // determine which view has been clicked
        final int id = v.getId();

        // p4 opens the menu and q4 opens the album; any other id throws IllegalArgumentException,
        // so only those two views may have this holder as listener.
        if (id == R.id.p4) {
            showPopupMenu(v);
        } else if (id == R.id.q4) {
            openAlbum();
        } else {
            // view clicked unsupported
            throw new IllegalArgumentException("View clicked unsupported. Found : " + v);
        }

    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {

        // determine menu item selected
        final int itemId = item.getItemId();

        // Q3 sends the adapter's track list to the deck; cover's context is cast to Activity, so
        // this row must be shown inside an Activity or a ClassCastException follows.
        if (itemId == R.id.Q3) {
            TrackActions
                .addTracksToDeck((Activity) cover.getContext(), mAdapter.getTrackList(),
                                 mTrackAddQueueListener, new ListOwnerCallback() {
                        @Override
                        public boolean onQueryChanged(String query) {
                            return false;
                        }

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
                        public void onTabSelected(int position) {

                        }
                    });
            return true;
        } else if (itemId == R.id.P3) {
            PlaylistAddingManager.getInstance().addTracks(cover.getContext(),
                                                           (List) mAdapter.getAlbumTracksMap().get(album));
            return true;
        }

        // Any other item is reported as unhandled by returning false.
        return false;
    }

    private void addAllMusic() {
    }

    private void playAllMusic() {
    }

    /**
     * Fired when the text dialog is confirmed; requestCode tells which dialog it was, and extras
     * are not read.
     */
    @Override
    public void onEditTextDialogFragmentPositiveButtonClick(int requestCode, String text,
                                                            Bundle extras) {

        // switch on the request code
        switch (requestCode) {
            // Request code 10 is the playlist name dialog: the name is set on the shared result
            // before createPlaylist runs. Other codes are ignored.
            case 10:
                // update playlist name
                MultiSourceLibrary.getInstance().getResult().createPlaylist(text);
                // create the playlist
                CreatePlaylistDialog.createPlaylist(cover.getContext());
                break;
            default:
            // nothing to do
        }
    }

    @Override
    public void onEditTextDialogFragmentNegativeButtonClick(int requestCode, Bundle extras) {
        // nothing to do
    }
}
