/*
 * Shows library tracks with artist, title, duration, BPM, cover art, deck marks, queue mark,
 * selection state and lock state. For each row, getView reuses or inflates a view holding a
 * TrackLibraryViewHolder built with the source name, selection manager and free-track tracker, and
 * bindTrackView then fills it from the track at that position. DeckManager supplies the tracks
 * loaded on decks 0 and 1, and setDeckMark compares them by data id to label the row A or B. The
 * adapter is the RefreshListener for its TrackMultiSelector, and onRefresh rebinds the visible
 * rows. setFirstItemHighlighted changes how the top row's background is chosen on later binds.
 */
package com.renvoza.core.adapters2;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.belberio.android.sdk.multisource.datamodels.Data;
import com.belberio.android.sdk.multisource.datamodels.Track;
import com.renvoza.core.CoreState;
import com.renvoza.core.R;
import com.renvoza.core.adapters.AbstractListAdapter;
import com.renvoza.core.automix.DeckManager;
import com.renvoza.core.automix.QueueManager;
import com.renvoza.core.automix.TrackMultiSelector;
import com.renvoza.core.abtest.ABTestManager;
import com.renvoza.core.config.BaseApplication;
import com.renvoza.core.fragments.streaming.soundcloud.SoundcloudFreeTrackTracker;
import com.renvoza.core.listeners.MultiSelectionListener;
import com.renvoza.core.listeners.RefreshListener;
import com.renvoza.core.session.TrackActions;
import com.renvoza.core.viewholders.TrackLibraryViewHolder;
import com.renvoza.core.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class TrackLibraryAdapter extends AbstractListAdapter<Track> implements RefreshListener {

    /**
     * Obtained through DeckManager.getInstance and queried twice on every bind, once per deck, by
     * setDeckMark.
     */
    private final DeckManager loadedTrackManager;
    private final ABTestManager abTestManager;
    private final Drawable placeholderCover;
    private final float highlightedAlpha;
    private final float dimmedAlpha;

    private final String sourceName;
    /**
     * When true, position 0 skips the top background and falls through to the bottom or middle
     * background. A one-row list still gets the single background, because that check comes first.
     */
    private boolean firstItemHighlighted = false;
    private TrackMultiSelector selectionManager;
    /**
     * May be null. It is used only as an argument to each newly created view holder.
     */
    private SoundcloudFreeTrackTracker freeTrackTracker;

    public TrackLibraryAdapter(Context context, List<Track> objects) {
        // The shorter constructors delegate to the full one, passing null for whichever of source
        // name, selection listener and tracker they leave out.
        this(context, null, objects, null, null);
    }

    public TrackLibraryAdapter(Context context, List<Track> objects, MultiSelectionListener multiSelectionListener) {
        this(context, null, objects, multiSelectionListener, null);
    }

    public TrackLibraryAdapter(Context context, String sourceName, List<Track> objects, MultiSelectionListener multiSelectionListener) {
        this(context, sourceName, objects, multiSelectionListener, null);
    }

    public TrackLibraryAdapter(Context context,
            String sourceName,
            List<Track> objects,
            MultiSelectionListener multiSelectionListener,
            SoundcloudFreeTrackTracker freeTrackTracker) {
        super(context, R.layout.row_track_library, objects);
        this.context = context;
        this.sourceName = sourceName;

        loadedTrackManager = DeckManager.getInstance(context);

        abTestManager = BaseApplication.getCoreComponent().provideABTestManager();

        // Turns cover loading on for bindTrackView. When it is false, every row shows the
        // placeholder and no queue mark.
        sectionsEnabled = true;
        this.freeTrackTracker = freeTrackTracker;

        if (multiSelectionListener != null) {
            selectionManager = new TrackMultiSelector(context, multiSelectionListener, this);
        }

        placeholderCover = ContextCompat.getDrawable(context, R.drawable.w);

        TypedValue typedValue = new TypedValue();
        Resources resources = this.context.getResources();
        resources.getValue(R.dimen.P, typedValue, true);
        highlightedAlpha = typedValue.getFloat();

        resources.getValue(R.dimen.Q, typedValue, true);
        dimmedAlpha = typedValue.getFloat();
    }

    private void setDeckMark(TextView deckMark, int deckIndex, Track track) {
        String loadedTrackId;
        // getLoadedTrack may return null. The id then stays null, and the equals check below is
        // false, so the mark is hidden.
        Data loadedTrack = loadedTrackManager.getLoadedTrack(deckIndex);
        if (loadedTrack != null) {
            loadedTrackId = loadedTrack.getDataId();
        } else {
            loadedTrackId = null;
        }

        if (track.getDataId().equals(loadedTrackId)) {
            deckMark.setVisibility(View.VISIBLE);

            // Deck index 0 is labelled A and any other index B. The callers pass only 0 and 1.
            if (deckIndex == 0) {
                deckMark.setText("A");
                deckMark.setBackgroundResource(R.drawable.bg_deck_mark_a);
            } else {
                deckMark.setText("B");
                deckMark.setBackgroundResource(R.drawable.bg_deck_mark_b);
            }
        } else {
            deckMark.setVisibility(View.GONE);
        }
    }

    /**
     * Positions at or past the count get " # ". When orderType is 0 the label is the BPM,
     * e.g. 128 gives " 128 ", and a BPM of 0 gives " # ". Otherwise it is the first letter of the
     * name.
     */
    @Override
    public String getSectionTitle(int position, int section) {
        //only handle position < count
        if (position < getCount()) {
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
        } else {
            return " # ";
        }
    }

    @Override
    public int getPositionForSection(int section, int sectionIndex) {
        return section;
    }

    public void addTracks(List<? extends Track> tracks) {
        addAll(tracks);
    }

    @Override
    public void onRefresh() {
        notifyDataSetChanged();
    }

    public void bindTrackView(
            TrackLibraryViewHolder holder,
            int position) {
        Track track = getItem(position);
        if (track == null) {
            BaseApplication.getCoreComponent().getCrashReporter()
                    .recordException(new Throwable("TrackLibraryArrayAdapter#bindViewHolder - track retrieved "
                    + "in the list is null. [position] = " + position
                    + " listSize = " + getCount()));
        }

        holder.track = track;
        // Both decks are checked on every bind, and each mark is hidden when it does not match, so
        // recycled rows drop marks left from an earlier track.
        setDeckMark(holder.loadedOnDeckA, 0, track);
        setDeckMark(holder.loadedOnDeckB, 1, track);

        holder.artist.setText(track.getTrackArtist());
        holder.title.setText(track.getTrackName());
        holder.duration.setText(track.getTrackReadableDuration());
        long trackDuration = track.getTrackDuration();
        // Low devices display warning on tracks > 4 minutes
        if (BaseApplication.isLowDevice() && trackDuration > 240_000) {
            holder.durationWarning.setVisibility(View.VISIBLE);
            // Same thresholds as the album adapter: tinted above 600,000 ms, tint cleared between
            // 240,001 and 600,000 ms.
            if (trackDuration > 600_000) {
                holder.durationWarning.setColorFilter(
                        ContextCompat.getColor(holder.durationWarning.getContext(), R.color.duration_warning_long));
            } else {
                holder.durationWarning.clearColorFilter();
            }
        } else {
            holder.durationWarning.setVisibility(View.GONE);
        }

        if (track.getBPM() != 0) {
            holder.bpm.setText(String.valueOf(track.getBPM()));
            holder.bpm.setVisibility(View.VISIBLE);
        } else {
            holder.bpm.setVisibility(View.GONE);
        }

        if (!sectionsEnabled) {
            // never display covers if indexer is disabled
            holder.cover.setImageDrawable(placeholderCover);
            holder.displayQueueMark(false);
        } else {
            // Display cover image
            if (BaseApplication.isLowDevice()) {
                holder.cover.setImageDrawable(placeholderCover);
                // On these devices the cover stays the placeholder, but the queue mark still
                // follows QueueManager.
                holder.displayQueueMark(QueueManager.getInstance().containsTrack(track));
            } else {
                Context appContext = context.getApplicationContext();
                // Passes 0 for both size arguments to getCover rather than the view's measured
                // size.
                RequestBuilder<Drawable> coverRequest = Glide.with(appContext)
                        .load(track.getCover(0, 0))
                        .placeholder(R.drawable.w);

                coverRequest.into(holder.cover);
                holder.displayQueueMark(QueueManager.getInstance().containsTrack(track));
            }
        }

        // The first flag is read through the adapter's context and the second through the row's
        // resources. Both must be true for any card background to be set.
        final boolean hasLibraryFilterFragment = context.getResources().getBoolean(R.bool.b);
        final boolean hasAnimation = holder.container.getResources().getBoolean(R.bool.a);

        if (hasLibraryFilterFragment && hasAnimation) {
            // The checks run in order: single row, then top unless highlighting is on, then
            // bottom, then middle. Example: with 3 rows and highlighting on, position 0 gets
            // middle, position 1 gets middle and position 2 gets bottom.
            if (position == 0 && position == getCount() - 1) {
                holder.container.setBackgroundResource(R.drawable.bg_card_single);
            } else if (position == 0 && !firstItemHighlighted) {
                // Top item in list
                holder.container.setBackgroundResource(R.drawable.bg_card_top);
            } else if (position == getCount() - 1) {
                // Last item
                holder.container.setBackgroundResource(R.drawable.bg_card_bottom);
            } else {
                holder.container.setBackgroundResource(R.drawable.bg_card_middle);
            }
        }

        final Context app = holder.container.getContext().getApplicationContext();
        if (TrackActions.isTrackReady(app, track)) {
            holder.container.setAlpha(highlightedAlpha);
        } else {
            holder.container.setAlpha(dimmedAlpha);
        }

        // Handle multi selection
        if (selectionManager != null) {
            // While a selection is in progress, the queue mark set above is forced off. With no
            // selection manager, none of these selection calls run.
            if (selectionManager.isSelecting()) {
                holder.displayQueueMark(false);
            }
            final boolean isThisTrackSelected = selectionManager.isSelected(track);
            holder.setMultiSelectionInfos(selectionManager.isSelecting(),
                    isThisTrackSelected);
            if (isThisTrackSelected) {
                holder.container.setActivated(true);
                holder.selected.setVisibility(View.VISIBLE);
            } else {
                holder.container.setActivated(false);
                holder.selected.setVisibility(View.GONE);
            }
        }

        // Handle lock state
        if (CoreState.isDemoMode()) {
            // Demo mode always shows the row as unlocked. Otherwise the lock follows
            // TrackActions.isRewardedOrStoreLocked for this track.
            holder.setLockState(false);
        } else {
            holder.setLockState(TrackActions.isRewardedOrStoreLocked(track));
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View trackRow = convertView;

        if (trackRow == null) {
            trackRow = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_track_library, parent, false);
            // The holder keeps the source name, selection manager and tracker given at
            // construction. Each rebind updates only the state that depends on the track.
            trackRow.setTag(new TrackLibraryViewHolder(trackRow, sourceName, selectionManager,
                    freeTrackTracker));
        }

        bindTrackView((TrackLibraryViewHolder) trackRow.getTag(), position);

        return trackRow;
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

    /**
     * Set first item of the list as highlighted.
     *
     * @param enable Set to true for highlighting first item of the list.
     */
    public void setFirstItemHighlighted(boolean enable) {
        // Does not refresh the list. Rows already shown keep their background until they are bound
        // again, for example through onRefresh.
        firstItemHighlighted = enable;
    }

}
