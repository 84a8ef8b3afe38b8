/*
 * Binds a playlist row. The constructor finds the views and routes row clicks here, and
 * setMusicSource decides whether the overflow button responds. The rename and delete actions write
 * the playlist id, and for rename the new name, into the shared MultiSourceLibrary result before
 * calling dialog helpers that take only a context. The public playlist field must be set before
 * any click.
 */
package com.renvoza.core.viewholders;

import android.content.Context;
import android.os.Build;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import app.source.MusicSource;

import com.belberio.android.sdk.multisource.core.MultiSourceLibrary;
import com.belberio.android.sdk.multisource.datamodels.Playlist;
import com.renvoza.core.R;
import com.renvoza.core.activities.library.PlaylistActivity;
import com.renvoza.core.listeners.ListOwnerCallback;
import com.renvoza.core.ui.dialog.DeletePlaylistDialog;
import com.renvoza.core.ui.dialog.EditPlaylistNameDialog;
import com.renvoza.core.ui.dialog.TextInputDialogs;

/**
 * Holds one playlist row. A row click opens the playlist; the overflow button of a device
 * playlist shows a menu to open, rename or delete it.
 */
public class PlaylistLibraryViewHolder implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {
    public View container;
    public ImageView cover;
    public TextView name;
    public TextView numberOfTracks;
    public Playlist playlist;
    public ImageButton mOverFlowButton;

    private final Context mContext;
    private MusicSource mMusicSource;

    public PlaylistLibraryViewHolder(View v) {
        mContext = v.getContext();
        cover = (ImageView) v.findViewById(R.id.H5);
        name = (TextView) v.findViewById(R.id.X6);
        numberOfTracks = (TextView) v.findViewById(R.id.I5);
        container = v.findViewById(R.id.G5);
        // Only the root view is registered here; the overflow button gets its listener in
        // setMusicSource.
        v.setOnClickListener(this);
        mOverFlowButton = (ImageButton) v.findViewById(R.id.J5);
    }

    public void setMusicSource(MusicSource musicSource) {
        mMusicSource = musicSource;

        // A source id of 0 wires the overflow menu. Any other id hides the button with INVISIBLE,
        // which keeps its layout space, and leaves it without a listener.
        if (mMusicSource.getId() != 0) {
            mOverFlowButton.setVisibility(View.INVISIBLE);
        } else {
            mOverFlowButton.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The root view must carry id G5, or a row click falls through to the exception.
        if (id == R.id.G5) {
            openPlaylist();
        } else if (id == R.id.J5) {
            showPopupMenu(v);
        } else {
            throw new IllegalArgumentException("Unsupported view clicked: " + v);
        }
    }

    private void openPlaylist() {
        // Devices below Lollipop open the playlist without the shared-element transition on the
        // cover.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            PlaylistActivity.startForPlaylist(mContext, playlist, mMusicSource);
        } else {
            PlaylistActivity.startForPlaylistWithTransition(mContext, playlist, mMusicSource, cover);
        }
    }

    private void showPopupMenu(View v) {
        PopupMenu popupMenu = new PopupMenu(v.getContext(), v);
        popupMenu.getMenuInflater().inflate(R.menu.z, popupMenu.getMenu());

        popupMenu.setOnMenuItemClickListener(this);
        popupMenu.show();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        boolean handled = true;
        if (item.getItemId() == R.id.g4) {
            openPlaylist();
        } else if (item.getItemId() == R.id.library_rename_playlist) {
            TextInputDialogs.createTextInputDialog(mContext, R.string.library_rename_playlist,
                    playlist.getPlaylistName(), new ListOwnerCallback() {
                        @Override
                        public boolean onQueryChanged(String name) {
                            // editPlaylistName receives only a context, so the target id and the
                            // new name must be in the shared result before it is called.
                            MultiSourceLibrary.getInstance().getResult().setPlaylistId(playlist.getDataId());
                            MultiSourceLibrary.getInstance().getResult().setPlaylistNewName(name);
                            EditPlaylistNameDialog.editPlaylistName(mContext);
                            return true;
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
                    }).show();
        } else if (item.getItemId() == R.id.library_delete_playlist) {
            // As with rename, the id is stored in the shared result before deletePlaylist reads
            // it.
            MultiSourceLibrary.getInstance().getResult().setPlaylistId(playlist.getDataId());
            DeletePlaylistDialog.deletePlaylist(mContext);
        } else {
            handled = false;
        }
        return handled;
    }
}
