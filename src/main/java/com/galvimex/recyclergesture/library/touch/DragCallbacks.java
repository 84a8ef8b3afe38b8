package com.galvimex.recyclergesture.library.touch;

/**
 * Callbacks of the item drag gesture ({@link ItemDragTouchListener}).
 */
public final class DragCallbacks {

    private DragCallbacks() {
    }

    /**
     * Implemented by the adapter whose items are dragged.
     */
    public interface MoveCallback {

        /**
         * Swaps the data of two neighbouring positions while the drag runs.
         */
        void swapChangePositions(int fromPosition, int toPosition);

        /**
         * Commits the whole move, from where the drag started to where it was dropped.
         */
        void swapMovePositions(int fromPosition, int toPosition);
    }

    /**
     * Told when a drag starts and when it has ended.
     */
    public interface DragEndCallback {

        void onDragStart(int position);

        void onDragEnd();
    }
}
