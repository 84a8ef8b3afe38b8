/*
 * Lists the tracks of one album with a position number, duration, BPM, queue mark and optional
 * multi-selection state. Tracks come in through the constructor or addTracks. For each row,
 * getView reuses or inflates a view whose tag holds a TrackFromAlbumLibraryViewHolder built with
 * the shared selection manager, and bindTrackView then fills it. The adapter is also the
 * RefreshListener given to that selection manager, and onRefresh rebinds the visible rows. Alpha
 * values for ready and not-ready tracks are read once from dimension resources at construction.
 */
package com.renvoza.core.adapters2;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.belberio.android.sdk.multisource.datamodels.Track;
import com.renvoza.core.R;
import com.renvoza.core.adapters.AbstractListAdapter;
import com.renvoza.core.automix.QueueManager;
import com.renvoza.core.automix.TrackMultiSelector;
import com.renvoza.core.config.BaseApplication;
import com.renvoza.core.listeners.MultiSelectionListener;
import com.renvoza.core.listeners.RefreshListener;
import com.renvoza.core.session.TrackActions;
import com.renvoza.core.util.StringUtils;
import com.renvoza.core.viewholders.TrackFromAlbumLibraryViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * A track list adapter which uses {@link TrackFromAlbumLibraryViewHolder}.
 */
public class TrackFromAlbumLibraryAdapter
        extends AbstractListAdapter<Track>
        implements RefreshListener {

    /**
     * Row alpha for tracks that TrackActions.isTrackReady reports as ready. dimmedAlpha is used
     * for every other track.
     */
    private final float highlightedAlpha;
    private final float dimmedAlpha;

    /**
     * Null when no MultiSelectionListener was given. In that case every selection check in
     * bindTrackView comes out false.
     */
    private TrackMultiSelector selectionManager;

    public TrackFromAlbumLibraryAdapter(
            Context context, List<Track> objects, MultiSelectionListener multiSelectionListener) {
        super(context, R.layout.row_track_from_album_library);
        // A null list is accepted and leaves the adapter empty.
        if (objects != null) {
            addAll(objects);
        }

        TypedValue typedValue = new TypedValue();
        Resources resources = this.context.getResources();
        // Passing true resolves resource references so the final value's float is read. One
        // TypedValue is reused for both reads.
        resources.getValue(R.dimen.P, typedValue, true);
        highlightedAlpha = typedValue.getFloat();

        resources.getValue(R.dimen.Q, typedValue, true);
        dimmedAlpha = typedValue.getFloat();


        if (multiSelectionListener != null) {
            // The selector receives this adapter as its RefreshListener, which lets it call
            // onRefresh.
            selectionManager = new TrackMultiSelector(
                    context, multiSelectionListener, this);
        }
    }

    /**
     * Unlike TrackLibraryAdapter, there is no position bound check. BPM when orderType is 0
     * (0 gives " # "), otherwise the first letter of the name.
     */
    @Override
    public String getSectionTitle(int position, int section) {
        final Track track = getItem(position);

        if (orderType == 0) {
            if (track.getBPM() != 0) {
                return " " + track.getBPM() + " ";
            } else {
                return " # ";
            }
        } else {
            return " " + StringUtils.valueOrDefault(track.getTrackName().isEmpty() ? "#" : track.getTrackName().toUpperCase().substring(0, 1), "#") + " ";
        }
    }

    @Override
    public int getPositionForSection(int section, int sectionIndex) {
        // One section per row: the section index is returned unchanged as the position.
        return section;
    }

    public void addTracks(List<? extends Track> tracks) {
        addAll(tracks);
    }

    @Override
    public void onRefresh() {
        notifyDataSetChanged();
    }

    protected void bindTrackView(TrackFromAlbumLibraryViewHolder holder, int position) {
        Track track = getItem(position);
        holder.track = track;

        holder.title.setText(track.getTrackName());
        // The number is the list position plus one, not a value read from the track, so it follows
        // adapter order.
        holder.number.setText(String.valueOf(position + 1));
        holder.duration.setText(track.getTrackReadableDuration());
        long trackDuration = track.getTrackDuration();
        // Low devices display warning on tracks > 4 minutes
        if (BaseApplication.isLowDevice() && trackDuration > 240_000) {
            holder.durationWarning.setVisibility(View.VISIBLE);
            // Above 600,000 ms the icon is tinted. From 240,001 to 600,000 ms any earlier tint is
            // cleared, which matters because recycled rows keep their filter. For example, a
            // 300,000 ms track shows the icon without a tint.
            if (trackDuration > 600_000) {
                holder.durationWarning.setColorFilter(
                        ContextCompat.getColor(holder.durationWarning.getContext(), R.color.duration_warning_long));
            } else {
                holder.durationWarning.clearColorFilter();
            }
        } else {
            holder.durationWarning.setVisibility(View.GONE);
        }

        holder.track = track;

        if (track.getBPM() != 0) {
            holder.bpm.setText("" + track.getBPM());
            holder.bpm.setVisibility(View.VISIBLE);
        } else {
            holder.bpm.setVisibility(View.GONE);
        }

        // The queue mark set here is forced off below while a selection is in progress, so these
        // two calls must stay in this order.
        holder.displayQueueMark(QueueManager.getInstance().containsTrack(track));

        final boolean hasLibraryFilterFragment = holder.container.getResources().getBoolean(R.bool.b);
        final boolean hasAnimation = holder.container.getResources().getBoolean(R.bool.a);

        // Only the bottom and middle backgrounds are used, so the first row never gets a top or
        // single background. A one-track list gives position 0 the bottom background.
        if (hasLibraryFilterFragment && hasAnimation) {
            if (position == getCount() - 1) {
                // Last item
                holder.container.setBackgroundResource(R.drawable.bg_card_bottom);
            } else {
                holder.container.setBackgroundResource(R.drawable.bg_card_middle);
            }
        }

        final Context app = holder.container.getContext()
                .getApplicationContext();

        if (TrackActions.isTrackReady(app, track)) {
            // Alpha is set on every bind, so a recycled row never keeps the previous track's
            // alpha.
            holder.container.setAlpha(highlightedAlpha);
        } else {
            holder.container.setAlpha(dimmedAlpha);
        }

        // Handle multi selection
        final boolean isSelecting = selectionManager != null && selectionManager.isSelecting();
        if (isSelecting) {
            holder.displayQueueMark(false);
        }

        // With no selection manager both flags are false, so the row shows as unselected and not
        // activated.
        final boolean isThisTrackSelected = selectionManager != null && selectionManager.isSelected(track);
        holder.setMultiSelectionInfos(isSelecting,
                isThisTrackSelected);
        if (isThisTrackSelected) {
            holder.container.setActivated(true);
            holder.selected.setVisibility(View.VISIBLE);
        } else {
            holder.container.setActivated(false);
            holder.selected.setVisibility(View.GONE);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View trackRow = convertView;

        if (trackRow == null) {
            // Inflates with the adapter's own context, not the parent's.
            trackRow = LayoutInflater.from(getContext())
                    .inflate(R.layout.row_track_from_album_library, parent, false);
            createViewHolder(trackRow);
        }

        bindTrackView((TrackFromAlbumLibraryViewHolder) trackRow.getTag(), position);

        return trackRow;
    }

    protected void createViewHolder(View rootView) {
        // This method is protected and can be overridden. Any override must still store a
        // TrackFromAlbumLibraryViewHolder in the tag, because getView casts the tag to that type.
        rootView.setTag(new TrackFromAlbumLibraryViewHolder(rootView, selectionManager));
    }

    public List<Track> getTracks() {
        // Copies the current items into a new list in adapter order. Later adds to the adapter do
        // not change the returned list.
        List<Track> trackList = new ArrayList<>(getCount());

        for (int i = 0; i < getCount(); i++) {
            trackList.add(getItem(i));
        }

        return trackList;
    }
}
