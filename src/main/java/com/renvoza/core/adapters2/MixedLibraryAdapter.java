/*
 * Shows albums as header rows, each followed by its numbered track rows, in one flat list.
 * addAlbum appends an album and its tracks to items and records a copy of the tracks in
 * albumTracks. onTracksLoaded matches a result to an album and inserts any extra tracks right
 * after that album's existing rows. getView picks the album or track layout by item type. A
 * TrackMultiSelector built with this adapter as its RefreshListener triggers onRefresh, which
 * redraws the list. The index arithmetic needs each album's track rows to follow it directly, in
 * the same order as its list in albumTracks.
 */
package com.renvoza.core.adapters2;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import app.source.MusicSource;

import com.bumptech.glide.Glide;
import com.belberio.android.sdk.multisource.datamodels.Album;
import com.belberio.android.sdk.multisource.datamodels.Track;
import com.renvoza.core.R;
import com.renvoza.core.automix.QueueManager;
import com.renvoza.core.automix.TrackMultiSelector;
import com.renvoza.core.config.BaseApplication;
import com.renvoza.core.listeners.MultiSelectionListener;
import com.renvoza.core.listeners.RefreshListener;
import com.renvoza.core.viewholders.AlbumFromArtistLibraryViewHolder;
import com.renvoza.core.viewholders.TrackFromAlbumLibraryViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MixedLibraryAdapter extends BaseAdapter implements RefreshListener {
	
    /**
     * Each album maps to the adapter's own copy of its tracks. The size of that list equals the
     * number of TrackRows already shown under the album.
     */
    protected Map<Album, List<Track>> albumTracks;
    /**
     * Display order: Album entries and TrackRow entries, nothing else, which getView relies on.
     */
    protected List<Object> items;
	protected Context context;
	protected int coverWidth;
	protected int coverHeight;
    protected final MusicSource musicSource;
    private TrackMultiSelector selectionManager;

    /**
     * Loaded only on low devices; otherwise it stays null. It is only read in the low-device
     * branch of getAlbumView.
     */
    @Nullable
    private Drawable placeholderCover;

    public MixedLibraryAdapter(Context context, MusicSource musicSource, MultiSelectionListener multiSelectionListener) {
        this.selectionManager = new TrackMultiSelector(context, multiSelectionListener, this);
		this.context = context;
        this.musicSource = musicSource;

		final Resources resources = context.getResources();
        
		this.coverHeight = resources.getDimensionPixelSize(R.dimen.album_from_artist_cover_height);
        this.coverWidth = resources.getDimensionPixelSize(R.dimen.album_from_artist_cover_width);

        items = new ArrayList<>();
        albumTracks = new HashMap<>();

        if (BaseApplication.isLowDevice()) {
            placeholderCover = ContextCompat.getDrawable(context, R.drawable.cover_placeholder);
        }
    }

    private void createAlbumHolder(View convertView) {
        convertView.setTag(new AlbumFromArtistLibraryViewHolder(convertView, musicSource, this));
    }
    
    private void createTrackHolder(View convertView) {
        convertView.setTag(new TrackFromAlbumLibraryViewHolder(convertView, selectionManager));
    }
   
    private View getAlbumView(Album album, View convertView, ViewGroup parent) {
        if (convertView == null) {
        	convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_album_from_artist_library, parent, false);
        	createAlbumHolder(convertView);
        }
        
        AlbumFromArtistLibraryViewHolder holder = (AlbumFromArtistLibraryViewHolder) convertView.getTag();
        holder.title.setText(album.getAlbumName());
        holder.album = album;

        // Low devices show the placeholder and request no image.
        if (BaseApplication.isLowDevice()) {
            holder.cover.setImageDrawable(placeholderCover);
        }else {
            final Context appContext = convertView.getContext().getApplicationContext();
            Glide.with(appContext)
                    .load(album.getCover(coverWidth, coverHeight))
                    .placeholder(R.drawable.cover_placeholder)
                    .into(holder.cover);
        }

        return convertView;
    }

    private View getTrackView(TrackRow trackRow, View convertView, ViewGroup parent) {
    	if(convertView == null) {
        	convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_track_from_album_library, parent, false);
        	createTrackHolder(convertView);
        }
    	
        TrackFromAlbumLibraryViewHolder holder = (TrackFromAlbumLibraryViewHolder) convertView.getTag();
        holder.number.setText(trackRow.getNumberText());

        Track track = trackRow.getTrack();
        holder.title.setText(track.getTrackName());

        holder.duration.setText(track.getTrackReadableDuration());

        // On low devices, a track whose duration exceeds 240000 shows the warning, and one above
        // 600000 also gets the tint. For example, 300000 is shown untinted and 700000 is shown
        // tinted. clearColorFilter is needed because a recycled row may still carry the tint.
        long trackDuration = track.getTrackDuration();
        if(BaseApplication.isLowDevice() && trackDuration > 240000) {
            holder.durationWarning.setVisibility(View.VISIBLE);

            if(trackDuration > 600000) {
                holder.durationWarning.setColorFilter(
                        ContextCompat.getColor(holder.durationWarning.getContext(), R.color.duration_warning_long)
                        );
            } else {
                holder.durationWarning.clearColorFilter();
            }
        } else {
            holder.durationWarning.setVisibility(View.GONE);
        }

        holder.track = track;
        // A BPM of 0 hides the label rather than showing "0".
        if (track.getBPM() != 0) {
            holder.bpm.setText("" + track.getBPM());
            holder.bpm.setVisibility(View.VISIBLE);
        } else {
            holder.bpm.setVisibility(View.GONE);
        }

        // The queue mark is set from the QueueManager first, and the selection check below may
        // then switch it off, so the order of these steps matters.
        holder.displayQueueMark(QueueManager.getInstance().containsTrack(track));

        boolean isFull2Cards = holder.container.getResources().getBoolean(R.bool.library_cards) && holder.container.getResources().getBoolean(R.bool.library_cards_full);
        if (isFull2Cards) {
            // This is a reference check against the last entry in items, so only the list's final
            // track gets the bottom card.
            if (trackRow == items.get(getCount() - 1)) {
                holder.container.setBackgroundResource(R.drawable.bg_card_bottom);
            } else {
                holder.container.setBackgroundResource(R.drawable.bg_card_middle);
            }
        }

        if (selectionManager.isSelecting()) {
            // if selecting don't display track in queue
            holder.displayQueueMark(false);
        }

        // Both branches set the activated state and the selected badge, because a recycled row may
        // arrive in either state.
        final boolean isSelected = selectionManager.isSelected(track);
        holder.setMultiSelectionInfos(selectionManager.isSelecting(), isSelected);
        if (isSelected) {
            holder.container.setActivated(true);
            holder.selected.setVisibility(View.VISIBLE);
        } else {
            holder.container.setActivated(false);
            holder.selected.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * The tracks are copied, so onTracksLoaded can grow the list without touching the caller's
     * list. For example, an album with three tracks adds the album followed by rows numbered 1, 2
     * and 3. No notifyDataSetChanged call is made here.
     */
    public void addAlbum(AlbumTracks albumTracks) {
        final Album album = albumTracks.getAlbum();
        final List<Track> tracks = new ArrayList<>(albumTracks.getTracks());

        this.albumTracks.put(album, tracks);
        items.add(album);

        for (int i = 0 ; i < tracks.size() ; i++) {
            int trackNumber = i + 1;
            items.add(new TrackRow(trackNumber, tracks.get(i)));
        }
    }

    public void onTracksLoaded(MusicSource.SourceResult<Track> sourceResult) {
        final int resultCode = sourceResult.getResultCode();
        // Results with CODE_RANDOM_ERROR are dropped. Other results are matched to an album by
        // comparing the request id with each album's data id.
        if (resultCode == MusicSource.SourceResult.CODE_RANDOM_ERROR) {
            return;
        }

        final Iterator<Album> iterator = albumTracks.keySet().iterator();
        Album album = null;

        while (iterator.hasNext()) {
            final Album candidate = iterator.next();
            if (sourceResult.getRequestId().equals(candidate.getDataId())) {
                album = candidate;
                break;
            }
        }

        if (album == null) {
            return;
        }

        // The result is treated as the album's full track list. If it is no longer than what is
        // already shown, nothing changes.
        final List<Track> tracks = new ArrayList<>(sourceResult.getResultList());
        final List<Track> localTracks = albumTracks.get(album);

        if (tracks.size() <= localTracks.size()) {
            return;
        }

        // insert the newly loaded tracks right after the album's last known track
        final List<Track> newTracks = tracks.subList(localTracks.size(), tracks.size());
        Track track;
        // Example: with the album at index 4 and two known tracks, index starts at 6, the last
        // known track. ++index then inserts new rows at 7, 8 and so on, numbered 3, 4 and onward.
        int index = items.indexOf(album) + localTracks.size();

        for (int i = 0 ; i < newTracks.size() ; i++) {
            track = newTracks.get(i);
            items.add(
                    ++index,
                    new TrackRow(localTracks.size() + i + 1, track)
            );
        }

        // Recording the new tracks keeps the local list's size equal to the shown rows, so the
        // next result's comparison and index arithmetic stay correct.
        localTracks.addAll(newTracks);
    }
    
    /**
     * Both collections are emptied together. No redraw is triggered here.
     */
    public void clear() {
    	albumTracks.clear();
        items.clear();
	}
    
    @Override
	public void onRefresh() {
		notifyDataSetChanged();
	}

    @Override
	public int getCount() {
        return items.size();
    }

    @Override
	public Object getItem(int position) {
        return items.get(position);
    }

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it changes whenever rows are inserted above.
		return position;
	}

    @Override
    public int getItemViewType(int position) {
        // Types 0 and 1 stay below getViewTypeCount, so a recycled convertView comes from the
        // matching layout and its tag holds the matching holder.
        if (items.get(position) instanceof Album) {
            return 0;
        }

        return 1;
    }

	@Override
	public int getViewTypeCount() {
		return 2;
	}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Object item = items.get(position);

        if (item instanceof Album) {
            return getAlbumView((Album) item, convertView, parent);
        }

        if (item instanceof TrackRow) {
            return getTrackView((TrackRow) item, convertView, parent);
        }

        // Reached only if items holds something other than an Album or a TrackRow.
        throw new IllegalArgumentException("Not supported data. Found : "+item);
    }

    /**
     * Input for addAlbum, pairing an album with its tracks.
     */
    public static class AlbumTracks {
        protected Album album;
        protected List<Track> tracks;

        public AlbumTracks(Album album, List<Track> tracks) {
            this.album = album;
            this.tracks = tracks;
        }

        public Album getAlbum() {
            return album;
        }

        public List<Track> getTracks() {
            return tracks;
        }
    }

    /**
     * A track row with its 1-based number, turned into text once at construction.
     */
    private static class TrackRow {
        protected int index;
        protected String numberText;
        protected Track track;

        private TrackRow(int index, Track track) {
            this.numberText = String.valueOf(index);
            this.index = index;
            this.track = track;
        }

        public int getIndex() {
            return index;
        }

        public String getNumberText() {
            return numberText;
        }

        public Track getTrack() {
            return track;
        }
    }

    /**
     * Returns the live map, so changes made through it affect the adapter's state.
     */
    public Map<Album, List<Track>> getAlbumTracksMap() {
        return albumTracks;
    }

    public List<Track> getTrackList() {
        // Collects every track across all albums in display order, skipping album entries,
        // including tracks added by onTracksLoaded.
        final List<Track> trackList = new ArrayList<>();
        final Iterator<Object> iterator = items.iterator();
        Object item;

        while (iterator.hasNext()) {
            item = iterator.next();
            if (item instanceof TrackRow) {
                trackList.add(((TrackRow) item).getTrack());
            }
        }

        return trackList;
    }
}
