package com.renvoza.core.ui.automix.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belberio.android.sdk.multisource.datamodels.Track;
import com.renvoza.core.R;
import com.renvoza.core.automix.AutomixManager;
import com.renvoza.core.config.BaseApplication;
import com.renvoza.core.util.CoreUtils;
import com.renvoza.core.session.TrackActions;
import com.galvimex.recyclergesture.library.touch.DragCallbacks;
import com.galvimex.recyclergesture.library.touch.SwipeDismissGesture;
import com.galvimex.recyclergesture.library.touch.ReorderGesture;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Implementation of the Adapter for the RecyclerView Automix
 */
public class TrackAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements DragCallbacks.MoveCallback, ReorderGesture.ReorderCallback, TrackAdapterApi, SwipeDismissGesture.DismissCallback {

    /**
     * For listening the action in the adapter
     */
    public interface TrackListener {

        /**
         * Receives getAdapterPosition() of the clicked cover, so the first track arrives as 1, not
         * 0, and RecyclerView.NO_POSITION (-1) can arrive while updates are pending.
         */
        public void musicPlayNowAdapter(int position);

        /**
         * Called when we deleted a track of the adapter
         * @param track The track deleted by the adapter
         * @param position The position of the deleted track in the adapter
         * @param triggeredByUser True if the user triggered the control from the interface
         */
        public void musicDeletedAdapter(Track track, int position, boolean triggeredByUser);

        /**
         * Used when we deleted a list of track of the adapter
         * @param tracks The list of deleted tracks
         * @param positionStart The first position of the deleted track in the adapter
         */
        public void musicListDeletedAdapter(List<Track> tracks, int positionStart);

        /**
         * Called when a user swaps two items on Automix
         * @param trackAffected The track swapped by the user
         * @param oldPosition The old position of the swapped track
         * @param newPosition The new position of the swapped track
         */
        public void musicMovedAdapter(Track trackAffected, int oldPosition, int newPosition);
    }

    private final List<TrackListener> mListeners = new ArrayList<>();

    // list of track in the adapter
    protected LinkedList<Track> mTracks;
    protected Context mContext;

    // This flag allow to game on the item animation when we update an item
    // - if true, then we have a display the property for starting the animation
    // - if false, then we have a "normal" behaviour for the animation
    private boolean mChangeItemAction;
    private int mCoverSize;
    protected boolean mDimenAsInitialized;
    protected int mWidthCover;
    protected int mShiftFirstCover;
    protected float mAngleFirstCover;
    protected int mPaddingCover;
    protected int mWidthEmptyView;
    protected float mTranslationTextCover;

    /**
     * Adapter position 0 and getItemCount() - 1 are empty views. The track at index i of mTracks
     * sits at adapter position i + 1, so every notify call below adds 1 to a list index.
     */
    public TrackAdapter(Context context, List<Track> trackSet) {
        // One integer is used as both width and height when asking a track for its cover URL.
        mCoverSize = context.getResources().getInteger(R.integer.a);
        mContext = context;
        // Stable ids rely on getItemId below, which gives fixed ids to the two empty views.
        setHasStableIds(true);
        // The tracks are copied into a new list, so later edits here do not change the caller's
        // list.
        mTracks = new LinkedList<>();
        mTracks.addAll(trackSet);
    }

    /**
     * Add the track at the position and notify the change
     *
     * @param position The index of the track, an out of range index adds it at the end
     * @param track The track to add in the adapter
     */
    public void addTrack(int position, @NonNull Track track) {
        // Any index outside 0..size appends. An index equal to size is a valid append.
        if (position < 0 || position > (mTracks.size())) {
            position = mTracks.size();
        }
        mTracks.add(position, track);
        // Converts the list index to an adapter position. For example, list index 0 becomes
        // position 1, after the leading empty view.
        position++;
        notifyItemInserted(position);
    }

    /**
     * Add a list of tracks in the adapter at the position
     * @param position position inside the track list
     */
    public void addTracks(int position, List<Track> listTrack) {
        // There is no range check here: LinkedList.addAll throws IndexOutOfBoundsException when
        // position is outside 0..size.
        mTracks.addAll(position, listTrack);
        notifyItemRangeInserted(position + 1, listTrack.size());
    }

    /**
     * Append a list of tracks to the track list without notifying the adapter
     */
    public void addTracksFirst(List<Track> listTrack) {
        // The RecyclerView is not notified. The caller must notify, or the shown rows fall out of
        // step with mTracks.
        mTracks.addAll(listTrack);
    }

    /**
     * This method is used for binding the size of the widget
     * The object calculates the size when it's is initialized.
     *
     * @param holder the holder to adjust the dimension
     */
    public void applyDimension(RecyclerView.ViewHolder holder) {
        // initDimension must have run first.
        if (!mDimenAsInitialized) {
            throw new IllegalStateException("The dimension has not initialized!");
        } else if (holder instanceof ViewHolderCover || holder instanceof EmptyViewHolder) {
            boolean isViewHolderCover = holder instanceof ViewHolderCover;
            if (isViewHolderCover) {
                ViewHolderCover viewHolderCover = (ViewHolderCover) holder;
                ViewGroup.LayoutParams params = viewHolderCover.coverContainer.getLayoutParams();
                // Covers are square, mWidthCover on each side.
                params.width = params.height = mWidthCover;
                viewHolderCover.coverContainer.setPadding(mPaddingCover, mPaddingCover, mPaddingCover, mPaddingCover);
                viewHolderCover.coverContainer.setLayoutParams(params);
            } else {
                EmptyViewHolder emptyViewHolder = (EmptyViewHolder) holder;
                ViewGroup.LayoutParams params = emptyViewHolder.root.getLayoutParams();
                // Only the width is set, to half the player width.
                params.width = mWidthEmptyView;
                emptyViewHolder.root.setLayoutParams(params);
            }
        } else {
            // Any holder other than a cover or an empty view is rejected.
            throw new IllegalArgumentException("This ViewHolder isn't ViewHolderCover!");
        }
    }

    /**
     * Change a track currently at this position
     */
    public void changeItem(int position, Track track) {
        changeItem(position, track, false);
    }

    /**
     * Removes the dismissed item from the track list and notifies the listeners
     */
    @Override
    public void dismiss(int position) {
        // Receives an adapter position and converts it to a list index.
        position--;
        if (position >= 0 && position < mTracks.size()) {
            Track trackDeleted = mTracks.remove(position);
            for(TrackListener listener : mListeners) {
                // The track is removed from mTracks without a notify call here. Listeners get the
                // list index and triggeredByUser = true.
                listener.musicDeletedAdapter(trackDeleted, position, true);
            }
        } else {
            // An out-of-range position is reported, not thrown, and the list is left unchanged.
            BaseApplication
                    .getCoreComponent()
                    .getCrashReporter()
                    .recordException(new IllegalStateException("This is not a valid position for the item : " + position));
        }
    }

    @Override
    public float getAngleFirstCover() {
        return mAngleFirstCover;
    }

    @Override
    public int getFirstTrackPosition() {
        // The first track always follows the leading empty view.
        return 1;
    }

    @Override
    public int getItemCount() {
        // There are two empty views even when there are no tracks, so the count is never below 2.
        return mTracks.size() + 2;
    }

    @Override
    public long getItemId(int position) {
        long itemId;
        // fixed ids for the empty views at both ends
        if (position == 0) {
            // Long.MAX_VALUE and Long.MAX_VALUE - 1 lie outside int range, so no track hash code
            // can match them.
            itemId = Long.MAX_VALUE;
        } else if (position == getItemCount() - 1) {
            itemId = Long.MAX_VALUE - 1;
        } else {
            position--;
            // Two tracks whose data ids are equal, or whose hashes collide, get the same id.
            itemId = (position >= 0 && position < mTracks.size())
                    ? mTracks.get(position).getDataId().hashCode()
                    : -1;
        }
        return itemId;
    }

    /**
     * @return 1 for the empty views at both ends, 0 for a cover
     */
    @Override
    public int getItemViewType(int position) {
        // With no tracks, the count is 2 and positions 0 and 1 are both empty views.
        return position == 0 || position == (getItemCount() - 1)
                ? 1
                : 0;
    }

    @Override
    public int getLastTrackPosition() {
        // The adapter position of the last track equals the list size. With no tracks it returns
        // 0, which is below getFirstTrackPosition().
        return mTracks.size();
    }

    @Override
    public int getShiftFirstCover() {
        return mShiftFirstCover;
    }

    /**
     * Get the track at the position of the current adapter
     * @return the track or null if the position given is out of bounds
     */
    public Track getTrack(int position) {
        // Takes a list index, not an adapter position.
        if (position < 0 || position >= mTracks.size()) {
            return null;
        }
        return mTracks.get(position);
    }

    /**
     * @return the tracks count
     */
    @Override
    public int getTrackCount() {
        return mTracks.size();
    }

    /**
     * Have to initialize the dimenstion to make a correct adjustement of the cover
     * @param widthPlayerView The width of the view where is the adapter's mixer_player_renvoza
     */
    @Override
    public void initDimension(int widthPlayerView) {
        // For example, a 1080 px player gives a cover width of (int) 337.5 = 337 and an empty-view
        // width of 540.
        mWidthCover = (int) (widthPlayerView / 3.2F);
        mWidthEmptyView = widthPlayerView / 2;
        TypedValue outValue = new TypedValue();
        // Read as a plain float factor, not converted to pixels. For example, a factor of 0.05 on
        // a 337 cover gives (int) 16.85 = 16 px of padding.
        mContext.getResources().getValue(R.dimen.z, outValue, true);
        float factor = outValue.getFloat();
        mPaddingCover = (int) (factor * mWidthCover);
        // With 16 px of padding, the shift is -128.
        mShiftFirstCover = mPaddingCover * -8;
        mContext.getResources().getValue(R.dimen.automix_first_cover_angle, outValue, true);
        // The resource value is stored negated.
        mAngleFirstCover = -outValue.getFloat();
        // Negated pixel size. This is the full vertical text shift reached at coef 1 in
        // setAnimationText.
        mTranslationTextCover = -mContext.getResources().getDimensionPixelSize(R.dimen.A);
        // Set last. onCreateViewHolder applies dimensions only after this, so holders created
        // earlier keep their layout sizes until applyDimension is called on them.
        mDimenAsInitialized = true;
    }

    public boolean isEmptyView(int position) {
        return position == 0 || position == (getItemCount() - 1);
    }

    public boolean moveTrack(int oldPosition, int newPosition) {
        // Takes list indexes. remove throws for an out-of-range index. It returns null only if a
        // null element was stored. newPosition indexes the list after the removal.
        Track track = mTracks.remove(oldPosition);
        if (track != null) {
            mTracks.add(newPosition, track);
            notifyItemMoved(oldPosition + 1, newPosition + 1);
            return true;
        }
        return false;
    }

    /**
     * Here we fill the holder with the data of the current element (image, info) according to his position
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
        // Only covers are bound. Empty views keep what applyDimension set.
        if (getItemViewType(position) == 0) {
            Track item = mTracks.get(position - 1);
            ViewHolderCover holder = (ViewHolderCover) viewHolder;
            // Must come before showError, which reads the track's data type.
            holder.setTrack(item);

            // Reset property
            holder.root.setTranslationX(0); //Must to be the first
            holder.root.setRotation(0);
            holder.root.setAlpha(1);
            holder.textContainer.setTranslationX(0);
            holder.textContainer.setTranslationY(0);

            // Display the cover
            holder.showCover(mContext, item.getCover(mCoverSize, mCoverSize));
            holder.title.setText(item.getTrackName());
            holder.artist.setText(item.getTrackArtist());

            // Check if there's an error on the source of this track
            // In the case of Streaming, we need to be aware of the network and the availability
            // of a source to have a track playable
            boolean error = false;
            // A streamed track is flagged when there is no network, or when getMissingSourceId
            // returns anything other than -1. Tracks that are not streamed are never flagged.
            if (TrackActions.isStreamed(item) && (
                    !CoreUtils.isNetworkAvailable(mContext)
                    || AutomixManager.getInstance(mContext).getMissingSourceId(item) != -1) ) {
                error = true;
            }
            holder.showError(error);

            // We awake the point animation and the textwaitting only for the last element
            holder.showWaitting(position == (getItemCount() - 2)
                    && AutomixManager.getInstance(mContext).isDownloading());

            // This flag was setted to true when we've executed the changeItem() and
            // we put false and make instruction for the animation (here)
            if (mChangeItemAction) {
                // Coef 1 applies the full text offset. The flag is cleared on the first cover
                // bound after changeItem, so this runs once per change.
                setAnimationText(1, viewHolder);
                mChangeItemAction = false;
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1:
                View emptyView = LayoutInflater.from(parent.getContext()).inflate(R.layout.s0, parent, false);
                EmptyViewHolder emptyViewHolder = new EmptyViewHolder(emptyView);
                // Without this check, applyDimension would throw before initDimension has run.
                if (mDimenAsInitialized) {
                    applyDimension(emptyViewHolder);
                }
                return emptyViewHolder;
            case 0:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.t0, parent, false);
                // Listeners get the adapter position, not a list index.
                ViewHolderCover coverViewHolder = new ViewHolderCover(view, new ViewHolderCover.CoverClickListener() {
                    @Override
                    public void onCoverClick(int position) {
                        for (TrackListener listener : mListeners) {
                            listener.musicPlayNowAdapter(position);
                        }
                    }
                });
                if (mDimenAsInitialized) {
                    applyDimension(coverViewHolder);
                }
                return coverViewHolder;
            default:
                // Only types 0 and 1 come from getItemViewType.
                return null;
        }
    }

    public void register(TrackListener listener) {
        // A listener already registered is not added again.
        if (mListeners != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public Track removeTrack(int position, boolean triggeredByUser) {
        // Unlike dismiss, an out-of-range index throws here.
        if (position >= 0 && position <= mTracks.size() - 1) {
            Track track = mTracks.remove(position);
            // The RecyclerView is notified before listeners run.
            notifyItemRemoved(position + 1);
            if (triggeredByUser) {
                for (TrackListener listener : mListeners) {
                    // Listeners run only when triggeredByUser is true, and they receive false as
                    // the flag.
                    listener.musicDeletedAdapter(track, position, false);
                }
            }
            return track;
        } else {
            throw new IllegalArgumentException("Try to remove track but the position is " + position + " for a size  of " + mTracks.size());
        }
    }

    /**
     * @param triggeredByUser Must call listener or not
     */
    public List<Track> removeTracks(int positionStart, int itemCount, boolean triggeredByUser) {
        // Negative values throw before anything is removed.
        if (positionStart < 0 || itemCount < 0) {
            throw new IllegalArgumentException("The positionStart and/or itemCount is negatif ( positionStart:" + positionStart + ", itemCount:" + itemCount + ")");
        }
        List<Track> tracks = new ArrayList<>();
        // A count of zero returns an empty list with no notify and no listener call.
        if (itemCount == 0) {
            return tracks;
        }
        for (int i = 0; i < itemCount; i++) {
            // Always removes at positionStart, since later items shift down. For example, start 2
            // and count 3 removes original indexes 2, 3 and 4.
            Track track = mTracks.remove(positionStart);
                if (track != null) {
                    tracks.add(track);
                }
        }
        notifyItemRangeRemoved(positionStart + 1, itemCount);
        if (triggeredByUser) {
            for(TrackListener listener : mListeners) {
                listener.musicListDeletedAdapter(tracks, positionStart);
            }
        }
        return tracks;
    }

    /**
     * A method calculated the translation of the text and the alpha on the background textcolor
     * @param coef the coeficient of animation between [0,1]
     */
    @Override
    public void setAnimationText(float coef, RecyclerView.ViewHolder viewHolder) {
        if (viewHolder instanceof ViewHolderCover) {
            ViewHolderCover holder = (ViewHolderCover) viewHolder;
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.textContainer.getLayoutParams();
            // Offset that lines the text's left edge up with the cover's inner left plus the text
            // margin. For example, cover left 0, padding 16, margin 8 and text left 200 give -176,
            // and coef 0.5 moves the text -88.
            int maxtranslate = (holder.cover.getLeft() + holder.cover.getPaddingLeft()
                    + layoutParams.leftMargin - holder.textContainer.getLeft());
            holder.setTranslationText((int) (maxtranslate * coef), (int) (mTranslationTextCover * coef));
            holder.setBackgroundTextColor(coef);
        } else {
            throw new IllegalArgumentException("The ViewHolder isn't instance of ViewHolderCover");
        }
    }

    @Override
    public void swapChangePositions(int oldPosition, int newPosition) {
        // Converts adapter positions to list indexes. There is no notify and no listener call.
        // Collections.swap throws for an out-of-range index.
        Collections.swap(mTracks, oldPosition-1, newPosition-1);
    }

    @Override
    public void swapMovePositions(int oldPosition, int newPosition) {
        oldPosition--;
        newPosition--;
        Track track = null;
        // The track lookup is clamped to the list ends, while listeners still get the unclamped
        // indexes. With an empty list, getFirst or getLast throws NoSuchElementException.
        if (newPosition < 0) {
            track = mTracks.getFirst();
        } else if (newPosition >= mTracks.size() - 1) {
            track = mTracks.getLast();
        } else {
            track = mTracks.get(newPosition);
        }
        for (TrackListener listener : mListeners) {
            listener.musicMovedAdapter(track, oldPosition, newPosition);
        }
    }

    /**
     * Swaps the tracks in the track list and notifies the listeners of the move
     * @param oldPosition previous track position
     * @param newPosition new track position
     */
    @Override
    public void swapPositions(int oldPosition, int newPosition) {
        oldPosition--;
        newPosition--;
        // Read before the swap, so this is the track that moves. An out-of-range oldPosition
        // throws here.
        Track track = mTracks.get(oldPosition);
        // A newPosition outside the list skips the swap, but listeners are still called with it.
        if (newPosition >= 0 && newPosition < mTracks.size()) {
            Collections.swap(mTracks, oldPosition, newPosition);
        }
        for (TrackListener listener : mListeners) {
            listener.musicMovedAdapter(track, oldPosition, newPosition);
        }
    }

    public void unregister(TrackListener listener) {
        if (mListeners != null && mListeners.contains(listener)) {
            mListeners.remove(listener);
        }
    }

    /**
     * Change the item and display at the position given
     * You could use this method to launch the Automix Animation
     * @param position index of the previous Item
     * @param track new track desired
     * @param addAnimation if true, we control if it's true and do some operations on start text (animation)
     */
    public void changeItem(int position, Track track, boolean addAnimation) {
        // Set before notifying, so the next bind sees the flag.
        mChangeItemAction = addAnimation;
        // Takes a list index. set throws when it is out of range.
        mTracks.set(position, track);
        notifyItemChanged(position + 1);
    }


    /**
     * Used for both ends of the list. Its width comes from applyDimension.
     */
    public class EmptyViewHolder extends RecyclerView.ViewHolder {

        public View root;

        public EmptyViewHolder(@NonNull View itemView) {
            super(itemView);
            root = itemView;
        }
    }

}
