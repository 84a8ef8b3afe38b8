/*
 * Shows one mixed list of recommended tracks, albums, playlists and featured tracks by merging
 * four separately supplied lists in round-robin order. Each setter replaces one list and calls
 * rebuildItems, which clears the adapter, adds the items again interleaved and notifies the view,
 * so the setters can be called in any order. getView reuses a RecommendationViewHolder stored on
 * the row, and bindItem picks a binding by the item's concrete type. On low-end devices, covers
 * are placeholder drawables loaded once in the constructor; otherwise Glide loads each cover.
 */
package com.renvoza.core.adapters.streaming;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.belberio.android.sdk.multisource.datamodels.Album;
import com.belberio.android.sdk.multisource.datamodels.Data;
import com.belberio.android.sdk.multisource.datamodels.Playlist;
import com.belberio.android.sdk.multisource.datamodels.Track;
import com.belberio.android.sdk.multisource.deezer.model.DeezerAlbum;
import com.belberio.android.sdk.multisource.deezer.model.DeezerPlaylist;
import com.belberio.android.sdk.multisource.deezer.model.DeezerTrack;
import com.renvoza.core.R;
import com.renvoza.core.config.BaseApplication;
import com.renvoza.core.automix.QueueManager;
import com.renvoza.core.viewholders.deezer.RecommendationViewHolder;
import app.source.MusicSource;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for deezer recommendations, interleaving tracks, albums, playlists and featured tracks
 *
 */
public class RecommendationAdapter extends ArrayAdapter<Data> {

    private MusicSource musicSource;

    /**
     * Source lists are kept apart so that one category can be replaced without losing the others;
     * the adapter's own items are rebuilt from them.
     */
    private List<Track> tracks;
    private List<Album> albums;
    private List<Playlist> playlists;
    private List<Track> featuredTracks;

    /* Placeholders */
    @Nullable
    private Drawable trackPlaceholder;
    @Nullable
    private Drawable albumPlaceholder;
    @Nullable
    private Drawable playlistPlaceholder;

    public RecommendationAdapter(Context context, MusicSource musicSource, ArrayList<Data> items) {
        super(context, R.layout.row_recommendation, items);
        this.musicSource = musicSource;

        tracks = new ArrayList<>();
        albums = new ArrayList<>();
        playlists = new ArrayList<>();
        featuredTracks = new ArrayList<>();

        if(BaseApplication.isLowDevice()) {
            trackPlaceholder = ContextCompat.getDrawable(context, R.drawable.placeholder_track);
            albumPlaceholder = ContextCompat.getDrawable(context, R.drawable.placeholder_album);
            playlistPlaceholder = ContextCompat.getDrawable(context, R.drawable.placeholder_playlist);
        }
    }

    private void rebuildItems() {
        clear();

        // The loop runs to the length of the longest of the four lists, so no item is dropped when
        // their sizes differ.
        int nbItems = Math.max(tracks.size(), Math.max(albums.size(), playlists.size()));
        nbItems = Math.max(nbItems, featuredTracks.size());

        // Example: tracks [T1,T2,T3], albums [A1], playlists [] and featured [F1,F2] give T1, A1,
        // F1, T2, F2, T3.
        for(int i = 0 ; i < nbItems ; i++) {
            // Interleave the lists
            if(tracks.size() > i) {
                add(tracks.get(i));
            }

            if(albums.size() > i) {
                add(albums.get(i));
            }

            if(playlists.size() > i) {
                add(playlists.get(i));
            }

            if(featuredTracks.size() > i) {
                add(featuredTracks.get(i));
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Copies the given list into the adapter's own list, so later changes to the caller's list
     * don't appear until a setter runs again; a null argument fails in addAll.
     */
    public void setTracks(List<Track> tracks) {
        this.tracks.clear();
        this.tracks.addAll(tracks);

        rebuildItems();

    }

    public void setAlbums(List<Album> albums) {
        this.albums.clear();
        this.albums.addAll(albums);

        rebuildItems();
    }

    public void setPlaylists(List<Playlist> playlists) {
        this.playlists.clear();
        this.playlists.addAll(playlists);

        rebuildItems();
    }

    public void setFeaturedTracks(List<Track> featuredTracks) {
        this.featuredTracks.clear();
        this.featuredTracks.addAll(featuredTracks);

        rebuildItems();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.row_recommendation, parent, false);
            // The holder gets a reference to this adapter and is kept on the row, so recycled rows
            // skip creating a new one.
            convertView.setTag(new RecommendationViewHolder(convertView, this));
        }

        RecommendationViewHolder vh = (RecommendationViewHolder) convertView.getTag();
        bindItem(vh, position);
        return convertView;
    }

    private void bindItem(RecommendationViewHolder vh, int position) {
        Data item = getItem(position);

        // The checks test the Deezer model classes but cast to the generic types; an item of any
        // other Data type skips field binding and only gets setItem and setMusicSource.
        if(item instanceof DeezerTrack) {
            bindTrack((Track) item, vh);
        } else if(item instanceof DeezerAlbum) {
            bindAlbum((Album) item, vh);
        } else if(item instanceof DeezerPlaylist) {
            bindPlaylist((Playlist) item, vh);
        }

        // Runs for every item, after the type-specific binding.
        vh.setItem(item);
        vh.setMusicSource(musicSource);
    }

    private void bindTrack(Track track, RecommendationViewHolder vh) {
        vh.title.setText(track.getTrackName());
        vh.artist.setText(track.getTrackArtist());

        if(BaseApplication.isLowDevice()) {
            vh.cover.setImageDrawable(trackPlaceholder);
        } else {
            // The cover is requested at recommendation_cover_size in pixels for both width and
            // height; placeholder_track shows until the image arrives.
            RequestBuilder coverRequest = Glide.with(getContext().getApplicationContext())
                    .load(track.getCover(getContext().getResources().getDimensionPixelSize(R.dimen.recommendation_cover_size), getContext().getResources().getDimensionPixelSize(R.dimen.recommendation_cover_size)))
                    .placeholder(R.drawable.placeholder_track);
            coverRequest.into(vh.cover);
        }
        vh.type.setText(getContext().getString(R.string.recommendation_type_track));
        vh.type.setBackgroundColor(vh.type.getResources().getColor(R.color.recommendation_type_track));


        // Only tracks show a live queue mark, checked against QueueManager on each bind so that
        // recycled rows stay correct.
        vh.displayQueueMark(QueueManager.getInstance().containsTrack(track));

        // Set explicitly because album and playlist rows hide the overflow, and a recycled row
        // could otherwise keep it hidden.
        vh.overflow.setVisibility(View.VISIBLE);
    }

    private void bindAlbum(Album album, RecommendationViewHolder vh) {
        vh.title.setText(album.getAlbumName());
        vh.artist.setText(album.getAlbumArtist());

        if(BaseApplication.isLowDevice()) {
            vh.cover.setImageDrawable(albumPlaceholder);
        } else {
            RequestBuilder coverRequest = Glide.with(getContext().getApplicationContext())
                    .load(album.getCover(getContext().getResources().getDimensionPixelSize(R.dimen.recommendation_cover_size), getContext().getResources().getDimensionPixelSize(R.dimen.recommendation_cover_size)))
                    .placeholder(R.drawable.placeholder_album);
            coverRequest.into(vh.cover);
        }

        vh.type.setText(getContext().getString(R.string.recommendation_type_album));
        vh.type.setBackgroundColor(vh.type.getResources().getColor(R.color.recommendation_type_album));

        // INVISIBLE rather than GONE keeps the overflow's space in the layout, so rows of every
        // type stay aligned.
        vh.overflow.setVisibility(View.INVISIBLE);

        // not in queue
        vh.displayQueueMark(false);
    }

    private void bindPlaylist(Playlist playlist, RecommendationViewHolder vh) {
        vh.title.setText(playlist.getPlaylistName());
        // Playlists have no artist line; setting empty text stops a recycled row from showing an
        // earlier artist.
        vh.artist.setText("");

        if(BaseApplication.isLowDevice()) {
            vh.cover.setImageDrawable(playlistPlaceholder);
        } else {
            RequestBuilder coverRequest = Glide.with(getContext().getApplicationContext())
                    .load(playlist.getCover(getContext().getResources().getDimensionPixelSize(R.dimen.recommendation_cover_size), getContext().getResources().getDimensionPixelSize(R.dimen.recommendation_cover_size)))
                    .placeholder(R.drawable.placeholder_playlist);
            coverRequest.into(vh.cover);
        }

        vh.type.setText(getContext().getString(R.string.recommendation_type_playlist));
        vh.type.setBackgroundColor(vh.type.getResources().getColor(R.color.recommendation_type_playlist));

        vh.overflow.setVisibility(View.INVISIBLE);

        // not in queue
        vh.displayQueueMark(false);
    }
}
