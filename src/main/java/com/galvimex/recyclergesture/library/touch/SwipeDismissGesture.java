/*
 * Turns a swipe on a list item into removal of its data. getMovementFlags decides per position
 * whether a swipe may start and in which directions, onSelectedChanged and clearView bracket each
 * swipe for the listener, and onSwiped passes the position to the adapter's DismissCallback. The
 * swiping flag is the only state shared between these calls. Builder collects the list,
 * orientation, filter and listener, then creates the ItemTouchHelper and attaches it to that list.
 */
package com.galvimex.recyclergesture.library.touch;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Swipe-to-dismiss of a list's items, across the list's orientation (up for a horizontal list).
 * The adapter implements {@link DismissCallback} and removes the item's data there.
 */
public class SwipeDismissGesture extends ItemTouchHelper.Callback {

    /**
     * Implemented by the adapter: removes the data of a swiped-away item.
     */
    public interface DismissCallback {
        void dismiss(int position);
    }

    /**
     * Told when a swipe starts on an item and when it is over, dismissed or not.
     */
    public interface DismissListener {

        void onDismissStart(int position);

        void onDismissEnd();
    }

    private final RecyclerView recyclerView;
    private final boolean horizontal;
    private final DismissFilter filter;
    private final DismissListener listener;
    /**
     * Set when a swipe is selected and reset in clearView, so each onDismissStart is paired with
     * exactly one onDismissEnd.
     */
    private boolean swiping;

    private SwipeDismissGesture(RecyclerView recyclerView, boolean horizontal, DismissFilter filter,
                                DismissListener listener) {
        this.recyclerView = recyclerView;
        this.horizontal = horizontal;
        this.filter = filter;
        this.listener = listener;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int position = viewHolder.getAdapterPosition();
        // NO_POSITION, or a position the filter marks fixed or not dismissable, returns no flags,
        // so no swipe can start on that item.
        if (position == RecyclerView.NO_POSITION || filter.isFixed(position) || !filter.canDismiss(position)) {
            return 0;
        }
        // Drag flags are 0. START and END follow the layout direction, so a right-to-left layout
        // mirrors them.
        return makeMovementFlags(0, horizontal ? ItemTouchHelper.UP : ItemTouchHelper.START | ItemTouchHelper.END);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                          RecyclerView.ViewHolder target) {
        // Reordering is not part of this gesture, so every move is refused.
        return false;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // Together with drag flags of 0, this means a long press never picks an item up.
        return false;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        // On release, ItemTouchHelper calls this again with a null holder and the idle state; this
        // check lets only the start of a swipe through.
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE && viewHolder != null) {
            swiping = true;
            if (listener != null) {
                listener.onDismissStart(viewHolder.getAdapterPosition());
            }
        }
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // The position is read before the adapter removes its data. The adapter must implement
        // DismissCallback, or the cast below fails.
        int position = viewHolder.getAdapterPosition();
        ((DismissCallback) recyclerView.getAdapter()).dismiss(position);
        // Called after dismiss, so the adapter's item count already excludes the item when the
        // list reacts to the removal.
        recyclerView.getAdapter().notifyItemRemoved(position);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // clearView runs once the item is released and its animation has ended, whether the item
        // was swiped away or returned to its place.
        if (swiping) {
            swiping = false;
            if (listener != null) {
                listener.onDismissEnd();
            }
        }
    }

    /**
     * Builds the gesture and attaches it to the list.
     */
    public static class Builder {

        private RecyclerView recyclerView;
        private boolean horizontal;
        private DismissFilter filter;
        private DismissListener listener;

        public Builder setRecyclerView(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
            return this;
        }

        /**
         * The list is horizontal, so its items are swiped up.
         */
        public Builder setHorizontal() {
            this.horizontal = true;
            return this;
        }

        public Builder setDismissFilter(DismissFilter filter) {
            this.filter = filter;
            return this;
        }

        public Builder setDismissListener(DismissListener listener) {
            this.listener = listener;
            return this;
        }

        public ItemTouchHelper build() {
            ItemTouchHelper helper = new ItemTouchHelper(
                    new SwipeDismissGesture(recyclerView, horizontal, filter, listener));
            helper.attachToRecyclerView(recyclerView);
            return helper;
        }
    }
}
