package com.galvimex.recyclergesture.library.touch;

import android.view.View;
import android.view.ViewPropertyAnimator;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Geometry of the item drag gesture along a list's orientation: when the dragged copy passes a
 * neighbour's centre, how the list scrolls, and how items move into their new slots.
 */
public class DragHelper {

    private final boolean horizontal;

    public DragHelper(boolean horizontal) {
        this.horizontal = horizontal;
    }

    /**
     * The dragged copy lives in the list's parent, so the list's own offset is removed first.
     */
    private float center(View view, View list) {
        return horizontal
                ? view.getX() - list.getLeft() + view.getWidth() / 2f
                : view.getY() - list.getTop() + view.getHeight() / 2f;
    }

    private float center(View item) {
        return horizontal ? item.getX() + item.getWidth() / 2f : item.getY() + item.getHeight() / 2f;
    }

    public boolean shouldSwapWithPrevious(View draggedView, View previous) {
        return previous != null && center(draggedView, (View) previous.getParent()) < center(previous);
    }

    public boolean shouldSwapWithNext(View draggedView, View next) {
        return next != null && center(draggedView, (View) next.getParent()) > center(next);
    }

    /**
     * The item at the dragged slot now shows the neighbour's data: it slides in from the
     * neighbour's place.
     */
    public ViewPropertyAnimator createSwapAnimation(View item, View neighbor) {
        if (horizontal) {
            item.setTranslationX(neighbor.getX() - item.getX());
            return item.animate().translationX(0f);
        }
        item.setTranslationY(neighbor.getY() - item.getY());
        return item.animate().translationY(0f);
    }

    /**
     * Moves the dragged copy onto the slot it is dropped in.
     */
    public ViewPropertyAnimator createDropAnimation(View draggedView, View under) {
        View list = (View) under.getParent();
        return draggedView.animate()
                .x(under.getX() + list.getLeft())
                .y(under.getY() + list.getTop());
    }

    public void scrollBy(RecyclerView recyclerView, int distance) {
        if (horizontal) {
            recyclerView.scrollBy(distance, 0);
        } else {
            recyclerView.scrollBy(0, distance);
        }
    }
}
