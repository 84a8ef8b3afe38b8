package com.galvimex.recyclergesture.library.touch;

import androidx.recyclerview.widget.RecyclerView;

import com.renvoza.core.ui.automix.SnappyRecyclerView;

/**
 * Builds the item drag gesture ({@link ItemDragTouchListener}) of a list and attaches it. The
 * list's adapter must implement {@link DragCallbacks.MoveCallback}.
 */
public class DragGestureBuilder {

    private SnappyRecyclerView recyclerView;
    private boolean horizontal;
    private PositionFilter positionFilter;

    public DragGestureBuilder setRecyclerView(SnappyRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        return this;
    }

    /**
     * The list scrolls and swaps along the horizontal axis.
     */
    public DragGestureBuilder setHorizontal() {
        this.horizontal = true;
        return this;
    }

    public DragGestureBuilder setPositionFilter(PositionFilter positionFilter) {
        this.positionFilter = positionFilter;
        return this;
    }

    /**
     * Creates the gesture and adds it to the list's touch listeners.
     */
    public RecyclerView.OnItemTouchListener build() {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        ItemDragTouchListener listener = new ItemDragTouchListener(recyclerView, adapter,
                (DragCallbacks.MoveCallback) adapter, new DragHelper(horizontal), positionFilter,
                new DragCallbacks.DragEndCallback() {
                    @Override
                    public void onDragStart(int position) {
                    }

                    @Override
                    public void onDragEnd() {
                    }
                });
        recyclerView.addOnItemTouchListener(listener);
        return listener;
    }
}
