/*
 * Holds the views of one album row in the library and opens that album's screen when the row is
 * tapped, using the music source given through setMusicSource. The holder registers itself on the
 * whole row view, so the row's own id has to be k4 for clicks to be accepted.
 */
package com.renvoza.core.viewholders;

import android.content.Context;
import android.os.Build;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import app.source.MusicSource;

import com.belberio.android.sdk.multisource.datamodels.Album;
import com.renvoza.core.R;
import com.renvoza.core.activities.library.AlbumActivity;

public class AlbumLibraryViewHolder implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {

    public TextView title;
    public TextView artist;
    public TextView numberOfTracks;
    public ImageView cover;
    public Album album;
    public View container;
    private MusicSource mMusicSource;
    private final Context mContext;

    public AlbumLibraryViewHolder(View view) {
        mContext = view.getContext();
        cover = (ImageView) view.findViewById(R.id.m4);
        title = (TextView) view.findViewById(R.id.o4);
        artist = (TextView) view.findViewById(R.id.l4);
        numberOfTracks = (TextView) view.findViewById(R.id.n4);
        container = view.findViewById(R.id.k4);
        view.setOnClickListener(this);
    }

    /**
     * Stored only for use when the album screen is opened; unlike the other holders, nothing here
     * depends on the source id.
     */
    public void setMusicSource(MusicSource musicSource) {
        mMusicSource = musicSource;
    }

    /**
     * Before Lollipop the album opens without a transition; later versions also pass cover for the
     * transition.
     */
    private void openAlbum() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            AlbumActivity.startForAlbum(cover.getContext(), album, mMusicSource);
        } else {
            AlbumActivity.startForAlbumWithTransition(cover.getContext(), album, mMusicSource, cover);
        }
    }

    @Override
    public void onClick(View v) {
        // determine view clicked
        final int id = v.getId();

        // determine which view has been clicked
        if (id == R.id.k4) {
            openAlbum();
        // view clicked unsupported
        } else {
            throw new IllegalArgumentException("Unsupported view clicked: " + v);
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // determine menu item selected
        final int id = item.getItemId();
        return false;
    }
}
