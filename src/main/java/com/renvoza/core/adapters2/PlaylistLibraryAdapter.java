/*
 * Shows a mixed list of playlist rows, section headers and header rows that carry a click
 * listener, all stored as plain Objects in one adapter. Callers fill it in three ways:
 * addPlaylists wraps each Playlist with a track-count text formatted up front,
 * addPlaylistsWithHeader does the same after a SectionHeader, and addSoundcloudHeader inserts a
 * header at the top. getItemViewType sorts each item into one of three view types by its runtime
 * class. getView inflates the matching layout only when no recycled row is given, keeps a view
 * holder in the row's tag, then calls the matching bind method. Cover loading and card backgrounds
 * depend on resource flags and on BaseApplication.isLowDevice.
 */
package com.renvoza.core.adapters2;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.belberio.android.sdk.multisource.datamodels.Playlist;
import com.belberio.android.sdk.multisource.playlistmultisource.djitplaylist.DjitPlaylist;
import com.renvoza.core.CoreState;
import com.renvoza.core.R;
import com.renvoza.core.adapters.AbstractListAdapter;
import com.renvoza.core.config.BaseApplication;
import com.renvoza.core.models.SectionHeader;
import com.renvoza.core.models.SoundcloudHeader;
import com.renvoza.core.util.PatchWorkCreator;
import com.renvoza.core.util.StringUtils;
import com.renvoza.core.viewholders.PlaylistLibraryViewHolder;
import com.renvoza.core.viewholders.PlaylistSectionHeaderViewHolder;
import com.renvoza.core.viewholders.PlaylistSoundcloudHeaderViewHolder;

import app.local.source.LocalMediaSource;
import app.source.MusicSource;

import java.util.Collection;

/**
 * Adapter to display a list of {@link Playlist}.
 */
public class PlaylistLibraryAdapter extends AbstractListAdapter<Object> {

    /**
     * Resolved once in the constructor and reused for every playlist row that skips image loading,
     * so binding never looks the drawable up again.
     */
    private final Drawable placeholderCover;
    /**
     * Handed to each playlist row holder unless the playlist is a DjitPlaylist. When it is a
     * LocalMediaSource, covers come from the local cover-path lookup instead.
     */
    protected final MusicSource musicSource;
    protected Resources resources;

    /**
     * Constructor.
     *
     * @param context the context.
     * @param musicSource the {@link MusicSource} to get playlist from.
     */
    public PlaylistLibraryAdapter(Context context, MusicSource musicSource) {
        // The base layout passed here is the playlist row, but getView inflates its own layout for
        // each view type and does not rely on it.
        super(context, R.layout.row_playlist_library);
        this.resources = context.getResources();
        this.musicSource = musicSource;

        // Initialize sections for indexer
        sectionsEnabled = true;

        // The same drawable resource is also the Glide placeholder in bindPlaylistView, so rows
        // look the same while a cover is loading and when loading is skipped.
        placeholderCover = ContextCompat.getDrawable(context, R.drawable.u);
    }

    /**
     * Fast-scroll label. When orderType is 0, every row shows " # ". Otherwise a playlist
     * row shows its uppercased first letter padded with spaces, e.g. "house" gives " H ". Header
     * rows always show " # ".
     */
    @Override
    public String getSectionTitle(int position, int section) {
        Object o = getItem(position);

        // Only playlist rows get a letter. Section headers and the other header type fall through
        // to the default label.
        if (o instanceof PlaylistItem) {
            PlaylistItem playlistItem = (PlaylistItem) o;

            if (orderType == 0) {
                return " # ";
            } else {
                // The empty-name check comes first because substring(0, 1) throws on an empty
                // string. The extracted letter then passes through valueOrDefault with "#" as its
                // fallback.
                return " " + (playlistItem.getName().isEmpty() ? "#" : StringUtils.valueOrDefault(playlistItem.getName().toUpperCase().substring(0, 1), "#")) + " ";
            }
        }

        return " # ";
    }

    /**
     * The section index is returned unchanged as the position, so fast-scroll sections map one to
     * one onto rows, and sectionIndex is ignored.
     */
    @Override
    public int getPositionForSection(int section, int sectionIndex) {
        return section;
    }

    /**
     * Add a {@link Collection} of {@link Playlist}s to this adapter.
     *
     * @param playlists the collection of {@link Playlist}s to add.
     */
    public void addPlaylists(Collection<? extends Playlist> playlists) {
        for (Playlist playlist : playlists) {

            // The text is formatted once here and stored in the item, so a later change to the
            // playlist's track count shows only after the playlist is re-added. A count below 1
            // gives an empty string and skips the plural lookup. Otherwise the count is both the
            // quantity that picks the plural form and the format argument.
            String countText = playlist.getPlaylistNbTrack() < 1 ? "" : resources.getQuantityString(R.plurals.b, playlist.getPlaylistNbTrack(), playlist.getPlaylistNbTrack());

            add(new PlaylistItem(playlist, countText));
        }
    }

    /**
     * Works like addPlaylists but first adds a SectionHeader when header is non-null, so the
     * header precedes its playlists in list order. With a null header it adds only the playlists.
     */
    public void addPlaylistsWithHeader(Collection<? extends Playlist> playlists, String header) {
        if (header != null) {
            add(new SectionHeader(header));
        }
        for (Playlist playlist : playlists) {

            String countText = playlist.getPlaylistNbTrack() < 1 ? "" : resources.getQuantityString(R.plurals.b, playlist.getPlaylistNbTrack(), playlist.getPlaylistNbTrack());

            add(new PlaylistItem(playlist, countText));
        }
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType returns (0, 1 and 2), because
        // recycled rows are pooled per type.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        Object o = getItem(position);

        // The type is chosen by runtime class: PlaylistItem is 1, SoundcloudHeader is 2, and
        // anything else is 0 and is cast to SectionHeader when bound. Only these three classes may
        // therefore be added.
        if (o instanceof PlaylistItem) {
            return 1;

        } else if (o instanceof SoundcloudHeader) {
            return 2;
        } else {
            return 0;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final int viewType = getItemViewType(position);
        // With getViewTypeCount in place, a non-null convertView comes from the same view type,
        // which is why each case can cast the tag to its own holder class.
        View rowView = convertView;

        switch (viewType) {
            case 0:
                if (rowView == null) {
                    rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_playlist_section_header, parent, false);
                    rowView.setTag(new PlaylistSectionHeaderViewHolder(rowView));
                }

                bindSectionHeader((PlaylistSectionHeaderViewHolder) rowView.getTag(), position);
                break;

            case 1:
                if (rowView == null) {
                    rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_playlist_library, parent, false);
                    rowView.setTag(new PlaylistLibraryViewHolder(rowView));
                }

                bindPlaylistView((PlaylistLibraryViewHolder) rowView.getTag(), position);
                break;
            case 2:
                if (rowView == null) {
                    rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.c0, parent, false);
                    rowView.setTag(new PlaylistSoundcloudHeaderViewHolder(rowView));
                }

                // Listeners are bound on every call, so a recycled header row gets the current
                // listener.
                bindSoundcloudHeader((PlaylistSoundcloudHeaderViewHolder) rowView.getTag(), position);
                break;

            default:
                // getItemViewType returns only 0, 1 or 2, so this branch runs only if a new type
                // is added there without a matching case.
                throw new IllegalArgumentException("Viewtype not supported : " + getItemViewType(position));
        }

        return rowView;
    }

    public void addSoundcloudHeader(View.OnClickListener listener) {
        // Inserting at index 0 puts the header above everything already added and shifts every
        // existing position by one. The shift affects the first and last checks used for card
        // backgrounds.
        insert(new SoundcloudHeader(listener), 0);
        notifyDataSetChanged();
    }

    public void bindPlaylistView(PlaylistLibraryViewHolder holder, int position) {
        PlaylistItem item = (PlaylistItem) getItem(position);

        // DjitPlaylist rows take the holder's source from the multi-source manager by id 10
        // instead of the adapter's musicSource.
        if (item.getPlaylist() instanceof DjitPlaylist) {
            holder.setMusicSource(CoreState.getMultiSourceManager().getSource(10));
        } else {
            holder.setMusicSource(musicSource);
        }

        holder.playlist = item.getPlaylist();
        holder.name.setText(item.getName());

        holder.numberOfTracks.setText(item.getTrackCountText());

        holder.playlist = item.getPlaylist();
        // Display cover image
        if (!sectionsEnabled || BaseApplication.isLowDevice()) {
            // When sections are disabled or isLowDevice is true, the row gets only the placeholder
            // and no image request is made.
            holder.cover.setImageDrawable(placeholderCover);
        } else {
            // Using the application context ties the Glide request to the application rather than
            // to the row's activity.
            Context appContext = context.getApplicationContext();
            // Measured sizes are 0 until the cover view has been laid out, so the first bind of a
            // newly inflated row asks for a cover with width and height 0.
            String coverPath = item.getPlaylist().getCover(holder.cover.getMeasuredWidth(), holder.cover.getMeasuredHeight());
            if (musicSource instanceof LocalMediaSource) {
                // For a LocalMediaSource the size-based path is discarded and replaced by whatever
                // PatchWorkCreator's cover-path lookup holds for the playlist's data id.
                coverPath = (String) PatchWorkCreator.getCoverPaths().get(item.getPlaylist().getDataId());
            }

            RequestBuilder<Drawable> coverRequest = Glide.with(appContext)
                    .load(coverPath)
                    .placeholder(R.drawable.u);
            // Loading into a recycled ImageView replaces any request still pending from the row's
            // previous item.
            coverRequest.into(holder.cover);
        }

        // Both resource flags must be true for the backgrounds below. Otherwise the row keeps
        // whatever background its layout or an earlier bind gave it.
        final boolean hasLibraryFilterFragment = holder.container.getResources().getBoolean(R.bool.b);
        final boolean hasAnimation = holder.container.getResources().getBoolean(R.bool.a);

        // First, last and middle rows get distinct backgrounds. With one item, position 0 is
        // equal to getCount() - 1, so it takes the single-card background.
        if (hasLibraryFilterFragment && hasAnimation) {
            if (position == 0 && position == getCount() - 1) {
                holder.container.setBackgroundResource(R.drawable.bg_card_single);
            } else if (position == 0) {
                // Top item in list
                holder.container.setBackgroundResource(R.drawable.bg_card_top);
            } else if (position == getCount() - 1) {
                // Last item
                holder.container.setBackgroundResource(R.drawable.bg_card_bottom);
            } else {
                // Positions count every item, headers included. If a header sits at position 0, no
                // playlist row ever gets the top or single background.
                holder.container.setBackgroundResource(R.drawable.bg_card_middle);
            }
        }

    }

    /**
     * The header view is hidden for the item at position 0, and for every item when both resource
     * flags are true. The title text is set in every case.
     */
    public void bindSectionHeader (PlaylistSectionHeaderViewHolder holder, int position) {

        SectionHeader item = (SectionHeader) getItem(position);
        final boolean hasLibraryFilterFragment = context.getResources().getBoolean(R.bool.b);
        final boolean hasAnimation = context.getResources().getBoolean(R.bool.a);

        if (position == 0 || (hasLibraryFilterFragment && hasAnimation)) {
            holder.header.setVisibility(View.GONE);
        } else {
            holder.header.setVisibility(View.VISIBLE);
        }

        // The info button appears only when the title matches the x2 string resource, ignoring
        // case. The string is read through the header view's context.
        if (item.title.equalsIgnoreCase(holder.header.getContext().getString(R.string.x2))) {
            holder.infoButton.setVisibility(View.VISIBLE);
        } else {
            holder.infoButton.setVisibility(View.GONE);
        }

        holder.title.setText(item.title);
    }

    public void bindSoundcloudHeader(PlaylistSoundcloudHeaderViewHolder holder, int position) {
        SoundcloudHeader item = (SoundcloudHeader) getItem(position);

        // The container and the label get the same listener, so a tap on either one runs it.
        holder.container.setOnClickListener(item.onClickListener);
        holder.label.setOnClickListener(item.onClickListener);
    }

    /**
     * Item for the {@link PlaylistLibraryAdapter}, contains {@link Playlist} and its formatted
     * track count.
     *
     * @see Playlist
     */
    public static class PlaylistItem {

        /**
         * Only the constructor assigns these fields, so trackCountText is a snapshot taken when
         * the item was added.
         */
        protected Playlist playlist;
        protected String trackCountText;

        /**
         * Constructor.
         *
         * @param playlist the {@link Playlist} to display.
         * @param trackCountText the {@link String} containing the formatted number of track.
         */
        public PlaylistItem(Playlist playlist, String trackCountText) {
            this.playlist = playlist;
            this.trackCountText = trackCountText;
        }

        /**
         * Get playlist name.
         *
         * @return the playlist's name.
         */
        public String getName() {
            // Read from the playlist on each call, unlike the track-count text, which is fixed at
            // construction.
            return playlist.getPlaylistName();
        }

        /**
         * Get the formatted track count.
         *
         * @return the {@link String} containing the formatted track count.
         */
        public String getTrackCountText() {
            return trackCountText;
        }

        /**
         * Get the playlist.
         *
         * @return the {@link Playlist} to display.
         */
        public Playlist getPlaylist() {
            return playlist;
        }
    }
}
