package com.renvoza.core.ui.automix;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * LinearLayoutManager of {@link SnappyRecyclerView}: the list comes to rest with the leading edge of
 * one item on the list's centre line, the "fixed" position.
 */
public class SnappyLinearLayoutManager extends LinearLayoutManager {

    private final int mSnapOrientation;

    /**
     * @param orientation     layout orientation.
     * @param snapOrientation axis of the flings that move the list from item to item.
     */
    public SnappyLinearLayoutManager(Context context, int orientation, int snapOrientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        mSnapOrientation = snapOrientation;
    }

    private int start(View child) {
        return getOrientation() == HORIZONTAL ? getDecoratedLeft(child) : getDecoratedTop(child);
    }

    private int center() {
        return getOrientation() == HORIZONTAL ? getWidth() / 2 : getHeight() / 2;
    }

    /**
     * @return the adapter position of the child whose leading edge is nearest the centre line.
     */
    public int getFixScrollPos() {
        int best = 0;
        int bestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int distance = Math.abs(start(child) - center());
            if (distance < bestDistance) {
                bestDistance = distance;
                best = getPosition(child);
            }
        }
        return best;
    }

    /**
     * @return the position a fling at this velocity settles on: one item, and one more for each
     * 4000 px/s, in the fling's direction.
     */
    public int getPositionForVelocity(int velocityX, int velocityY) {
        int velocity = mSnapOrientation == HORIZONTAL ? velocityX : velocityY;
        int step = (1 + Math.abs(velocity) / 4000) * (velocity > 0 ? 1 : -1);
        return Math.max(0, Math.min(getItemCount() - 1, getFixScrollPos() + step));
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
                return (boxStart + (boxEnd - boxStart) / 2) - viewStart;
            }

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                return 50f / displayMetrics.densityDpi;
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }
}
