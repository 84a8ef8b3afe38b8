package com.galvimex.recyclergesture.library.touch;

import android.graphics.Canvas;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Long-press reordering of a list's items: the held item is lifted toward its
 * {@link Direction} and moved along the list; each step swaps it with its neighbour through the
 * adapter's {@link ReorderCallback}.
 */
public class ReorderGesture extends ItemTouchHelper.Callback {

    /**
     * Side toward which a held item is lifted; NONE keeps the item from being picked up.
     */
    public enum Direction {
        NONE, TOP, BOTTOM
    }

    /**
     * Implemented by the adapter: swaps the data of two positions.
     */
    public interface ReorderCallback {
        void swapPositions(int oldPosition, int newPosition);
    }

    /**
     * Gives the direction of each position; by default the one the builder was given.
     */
    public static class DirectionProvider {

        private Direction defaultDirection = Direction.NONE;

        public Direction getDirection(int position) {
            return defaultDirection;
        }
    }

    private final DirectionProvider provider;

    private ReorderGesture(DirectionProvider provider) {
        this.provider = provider;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int position = viewHolder.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION || provider.getDirection(position) == Direction.NONE) {
            return 0;
        }
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        boolean horizontal = lm instanceof LinearLayoutManager
                && ((LinearLayoutManager) lm).getOrientation() == LinearLayoutManager.HORIZONTAL;
        return makeMovementFlags(horizontal ? ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT
                : ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                          RecyclerView.ViewHolder target) {
        int from = viewHolder.getAdapterPosition();
        int to = target.getAdapterPosition();
        if (provider.getDirection(to) == Direction.NONE) {
            return false;
        }
        ((ReorderCallback) recyclerView.getAdapter()).swapPositions(from, to);
        recyclerView.getAdapter().notifyItemMoved(from, to);
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && isCurrentlyActive) {
            Direction direction = provider.getDirection(viewHolder.getAdapterPosition());
            float lift = viewHolder.itemView.getHeight() * 0.1f;
            dY += direction == Direction.TOP ? -lift : direction == Direction.BOTTOM ? lift : 0f;
        }
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    /**
     * Builds the gesture and attaches it to the list.
     */
    public static class Builder {

        private final Direction defaultDirection;
        private DirectionProvider provider;
        private RecyclerView recyclerView;

        public Builder(Direction defaultDirection) {
            this.defaultDirection = defaultDirection;
        }

        public Builder setDirectionProvider(DirectionProvider provider) {
            this.provider = provider;
            return this;
        }

        public Builder setRecyclerView(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
            return this;
        }

        public ItemTouchHelper build() {
            DirectionProvider directions = provider != null ? provider : new DirectionProvider();
            directions.defaultDirection = defaultDirection;
            ItemTouchHelper helper = new ItemTouchHelper(new ReorderGesture(directions));
            helper.attachToRecyclerView(recyclerView);
            return helper;
        }
    }
}
