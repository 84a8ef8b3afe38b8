/*
 * Backs a sectioned list of albums. addAlbums wraps each Album in an AlbumItem that carries a
 * ready-made plural track-count string. getView inflates a row or reuses one and passes it to
 * bindViewHolder, which fills in the texts, loads the cover through Glide or shows a placeholder,
 * and picks a card background from the row's position. Section titles use the first letter of the
 * album name, based on the inherited orderType.
 */
package com.renvoza.core.adapters2;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import app.source.MusicSource;

import com.bumptech.glide.Glide;
import com.belberio.android.sdk.multisource.datamodels.Album;
import com.renvoza.core.R;
import com.renvoza.core.adapters.AbstractListAdapter;
import com.renvoza.core.config.BaseApplication;
import com.renvoza.core.util.StringUtils;
import com.renvoza.core.viewholders.AlbumLibraryViewHolder;

import java.util.Collection;

public class AlbumLibraryAdapter extends AbstractListAdapter<AlbumLibraryAdapter.AlbumItem> {

	protected int coverWidth;
	protected int coverHeight;
    protected final Resources resources;
    protected final MusicSource musicSource;
    private final Drawable placeholderCover;

    public AlbumLibraryAdapter(Context context, MusicSource musicSource) {
		super(context, R.layout.row_album_library);
		this.resources = context.getResources();
		
		// Cover sizes are read once, in pixels, and passed to getCover so the requested image
		// matches the row's cover slot.
		coverHeight = resources.getDimensionPixelSize(R.dimen.album_library_cover_height);
		coverWidth = resources.getDimensionPixelSize(R.dimen.album_library_cover_width);

		// bindViewHolder checks this flag as well: while it stays true, covers are loaded through
		// Glide unless the device counts as low.
		sectionsEnabled = true;
        this.musicSource = musicSource;

        placeholderCover = ContextCompat.getDrawable(context, R.drawable.cover_placeholder);
    }

	@Override
	public String getSectionTitle(int position, int sectionIndex) {
		// Positions at or past the end give " # ". When orderType is 0 the title is a single
		// space. Otherwise it is the first upper-cased letter with a space on each side, so "abbey
		// road" gives " A ", and an empty name gives " # ".
		if(position < getCount()) {
            AlbumItem album = getItem(position);
            if (orderType == 0) {
                return " ";
            } else {
                return " "+ StringUtils.valueOrDefault(album.getAlbum().getAlbumName().isEmpty() ? "#" : album.getAlbum().getAlbumName().toUpperCase().substring(0, 1), "#") + " ";
            }
		} else {
			return " # ";
		}
	}

	public void addAlbums(Collection<? extends Album> albums) {
	    for (Album album : albums) {
            // getQuantityString picks the plural form for the count and also formats the count
            // into it. The text is built once here rather than on every bind.
            add(new AlbumItem(album, resources.getQuantityString(R.plurals.number_of_tracks, album.getAlbumNbTrack(), album.getAlbumNbTrack())));
        }
    }

    public void bindViewHolder(AlbumLibraryViewHolder holder, int position) {
        AlbumItem albumItem = getItem(position);

        holder.setMusicSource(musicSource);
        holder.album = albumItem.album;
        holder.artist.setText(albumItem.getArtist());
        holder.title.setText(albumItem.getAlbumName());
        holder.numberOfTracks.setText(albumItem.getTrackCountText());

        // When sections are off or the device is low, no image is requested and the shared
        // placeholder drawable is shown instead.
        if (!sectionsEnabled || BaseApplication.isLowDevice()) {
            holder.cover.setImageDrawable(placeholderCover);
        } else {
            // Using the application context ties the Glide request to the application lifecycle
            // rather than to a screen.
            Glide.with(getContext().getApplicationContext())
                    .load(albumItem.getAlbum().getCover(coverWidth, coverHeight))
                    .placeholder(R.drawable.cover_placeholder)
                    .into(holder.cover);
        }

        // Card backgrounds are set only when both boolean resources are true. Otherwise the method
        // returns and leaves whatever background the recycled row already had.
        boolean isFull2Cards = holder.container.getResources().getBoolean(R.bool.library_cards) && holder.container.getResources().getBoolean(R.bool.library_cards_full);
        if (!isFull2Cards) {
            return;
        }

        // Example: a one-item list gets the single card. With three items, position 0 is top, 1 is
        // middle and 2 is bottom.
        if (position == 0 && position == getCount() - 1) {
            holder.container.setBackgroundResource(R.drawable.bg_card_single);
        } else if (position == 0) {
            holder.container.setBackgroundResource(R.drawable.bg_card_top);
        } else if (position == getCount() - 1) {
            holder.container.setBackgroundResource(R.drawable.bg_card_bottom);
        } else {
            holder.container.setBackgroundResource(R.drawable.bg_card_middle);
        }
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A holder is created once per inflated row and kept in its tag, so recycled rows skip the
		// view lookups.
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_album_library, parent, false);
            convertView.setTag(new AlbumLibraryViewHolder(convertView));
		}

        AlbumLibraryViewHolder holder = (AlbumLibraryViewHolder) convertView.getTag();
        bindViewHolder(holder, position);

		return convertView;
	}

	@Override
	public int getPositionForSection(int position, int sectionIndex) {
		// Section positions map one to one onto list positions.
		return position;
	}

	/**
	 * Pairs an album with its precomputed track-count text. The other getters read straight from
	 * the album.
	 */
	public static class AlbumItem {
	    protected Album album;
	    protected String trackCountText;
	    
	    public AlbumItem(Album album, String trackCountText) {
	        this.album = album;
	        this.trackCountText = trackCountText;
        }

        public Album getAlbum() {
            return album;
        }

        public String getArtist() {
            return album.getAlbumArtist();
        }

        public String getTrackCountText() {
            return trackCountText;
        }

        public String getAlbumName() {
            return album.getAlbumName();
        }
    }
}
