/*
 * Lets a user pick up a RecyclerView item with a single tap and carries it forward through the
 * list automatically. The gesture detector turns a tap into startDrag, which snapshots the tapped
 * item into an ImageView laid over the list and hides the real item. AutoScrollRunnable then
 * scrolls the list one step per posted tick and swaps the dragged item with its nearest non-fixed
 * neighbor whenever dragHelper reports that a swap is due. endDrag commits the move through
 * moveCallback and resets the shared drag state: dragPosition, startPosition, draggedView,
 * dragBitmap and dragging. startDrag must set that state before the first tick, because every tick
 * reads draggedView and dragPosition.
 */
package com.galvimex.recyclergesture.library.touch;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renvoza.core.ui.automix.SnappyRecyclerView;
import com.renvoza.core.ui.automix.adapters.TrackAdapterApi;

/**
 * A RecyclerView.OnItemTouchListener that is capable of dragging items.
 */
class ItemDragTouchListener implements RecyclerView.OnItemTouchListener {

    private SnappyRecyclerView recyclerView;
    private DragHelper dragHelper;
    private PositionFilter positionFilter;
    /**
     * One reusable runnable; start() resets its tick count and direction before posting it, so the
     * same instance serves every drag.
     */
    private AutoScrollRunnable autoScroller;
    private GestureDetector gestureDetector;
    private GestureDetector.SimpleOnGestureListener gestureListener;
    private AnimatorHelper animatorHelper;
    /**
     * Created and registered on the first drag that begins at the first child, then reused by
     * later drags; it reacts only to the animation whose id matches animationId.
     */
    private AnimatorHelper.AnimatorCallback animatorCallback;

    public ItemDragTouchListener(SnappyRecyclerView recyclerView,
                                 RecyclerView.Adapter adapter,
                                 DragCallbacks.MoveCallback moveCallback,
                                 DragHelper dragHelper,
                                 PositionFilter positionFilter,
                                 DragCallbacks.DragEndCallback dragEndCallback) {
        this.dragHelper = dragHelper;
        this.recyclerView = recyclerView;
        this.positionFilter = positionFilter;
        this.adapter = adapter;
        this.moveCallback = moveCallback;
        this.dragEndCallback = dragEndCallback;
        this.dragging = false;
        // Pixels scrolled per tick, passed to dragHelper.scrollBy, so it shrinks as density grows:
        // density 2 gives 150, density 3 gives 100, and density 2.625 gives 114 because the cast
        // truncates.
        scrollSpeed = (int) (300f / recyclerView.getResources().getDisplayMetrics().density);

        initGestureDetector();

        autoScroller = new AutoScrollRunnable();
        animatorHelper = new AnimatorHelper(recyclerView, true);
        // -1 means there is no draggable neighbor on that side; computeBoundaries fills both
        // values in.
        previousBoundary = -1;
        nextBoundary = -1;
    }

    /**
     * Coordinates of the last ACTION_DOWN, relative to the RecyclerView; startDrag uses them to
     * find the tapped child.
     */
    private int downY = -1;
    private int downX = -1;
    /**
     * Current layout position of the dragged item; animateSwap moves it after each swap, and
     * endDrag resets it to NO_POSITION.
     */
    private int dragPosition = RecyclerView.NO_POSITION;
    /**
     * Stable id of the dragged item, compared on each tick with the id at the last track position;
     * cleanup resets it to 0.
     */
    private long draggedItemId;

    /**
     * Position where the drag began; endDrag passes it, together with dragPosition, to
     * swapMovePositions.
     */
    private int startPosition = RecyclerView.NO_POSITION;
    private RecyclerView.Adapter adapter;
    private DragCallbacks.MoveCallback moveCallback;
    private DragCallbacks.DragEndCallback dragEndCallback;
    private boolean dragEnabled = true;
    private View draggedView;
    /**
     * Id of the slide-in animation for a drag that starts at the first child; animatorCallback
     * ignores end events from every other animation.
     */
    private long animationId;
    /**
     * Backs draggedView's image and is recycled when endDrag removes that copy.
     */
    private Bitmap dragBitmap;
    /**
     * While true, onInterceptTouchEvent ignores every event, so a second drag cannot start.
     */
    private boolean dragging;
    private int previousBoundary;
    private int nextBoundary;

    private final int scrollSpeed;

    /**
     * The previous neighbor is tested first, so when both qualify it wins and at most one swap
     * happens per call. The neighbors are the nearest positions that are not fixed. Neighbors
     * outside the laid-out range are passed to dragHelper as null.
     */
    private boolean swapWithNeighbor() {
        // The boundaries are read into locals first, because animateSwap recomputes them during
        // the call.
        final int from = dragPosition;
        final int previous = previousBoundary;
        final int next = nextBoundary;
        final View previousNeighbor = findViewAtPosition(previous);
        final View nextNeighbor = findViewAtPosition(next);
        if (dragHelper.shouldSwapWithPrevious(draggedView, previousNeighbor)) {
            animateSwap(previousNeighbor, from, previous);
            return true;
        } else if (dragHelper.shouldSwapWithNext(draggedView, nextNeighbor)) {
            animateSwap(nextNeighbor, from, next);
            return true;
        }
        return false;
    }

    /**
     * Nothing is swapped when the view at the dragged slot is not laid out. The data swap runs
     * before the animation, and dragPosition moves to the target last so it follows the item's new
     * slot. The boundaries are then computed again around it.
     */
    private void animateSwap(final View neightbor, final int from, final int to) {
        final View draggedItem = findViewAtPosition(from);
        if (draggedItem == null) {
            return;
        }
        swapItems(from, to);
        neightbor.setVisibility(View.INVISIBLE);
        draggedItem.setVisibility(View.VISIBLE);
        final ViewPropertyAnimator animator = dragHelper.createSwapAnimation(draggedItem, neightbor).setDuration(200);
        animatorHelper.startAnimation(animator);
        dragPosition = to;
        computeBoundaries();
    }

    /**
     * {@link AutoScrollRunnable} runs while dragging. On every tick, the list is
     * scrolled in the current direction and the dragged item is swapped with a
     * neighbor if needed. The drag ends at the list edge or after 15 ticks
     * without a swap.
     */
    private final class AutoScrollRunnable implements Runnable {

        /**
         * Always -1 or 1, which start enforces; it sets the sign of each scroll step.
         */
        private int direction;

        public void start(int direction) {
            if (direction != -1 && direction != 1) {
                throw new IllegalArgumentException("Direction unknown");
            }
            // Restarting resets the idle count, so each new start gets the full allowance of
            // ticks.
            this.ticks = 0;
            this.direction = direction;
            // Posting rather than running inline puts the first tick on a later pass of the UI
            // thread's message queue.
            recyclerView.post(this);
        }

        public AutoScrollRunnable() {
        }

        private int ticks = 0;

        @Override
        public void run() {
            // The scroll happens first, so swaps on this tick are judged against the list after it
            // has moved.
            dragHelper.scrollBy(recyclerView, direction * scrollSpeed);

            boolean swapped = false;

            int lastPosition = ((TrackAdapterApi) adapter).getLastTrackPosition();

            // When the dragged item already sits at the last track position, its copy is pinned to
            // that slot's x instead of being swapped further, and this still counts as a swap for
            // the idle count.
            if (adapter.getItemId(lastPosition) == draggedItemId) {
                final View lastItem = findViewAtPosition(lastPosition);
                draggedView.setX(lastItem.getX());
                swapped = true;
            } else {
                swapped = swapWithNeighbor();
            }

            final int edgeType = getEdgeType();

            // At an edge, the drag ends only if the copy's right edge is at or left of the list's
            // middle: in a 1080 px list, a 300 px copy at x 200 ends (500 <= 540), while one at x
            // 300 keeps going (600).
            if (((edgeType == 1) && (direction == -1) && recyclerView.positionIsStartOfList())
                    || ((edgeType == 0) && (direction == 1) && recyclerView.positionIsEndOfList())) {
                if (draggedView.getX() + draggedView.getWidth() <= recyclerView.getWidth() / 2) {
                    endDrag();
                    return;
                }
            }

            // The reset comes before the increment, so the count is 1 after a swap tick: 14 more
            // ticks without a swap end the drag, while a fresh start needs 15.
            if (swapped) {
                ticks = 0;
            }
            if (++ticks >= 15) {
                endDrag();
                return;
            }
            // Re-posting keeps the loop alive until one of the returns above runs or endDrag
            // removes the callback.
            recyclerView.post(this);
        }
    }

    /**
     * Starts dragging the item under the last touch-down point. Called on a
     * single tap.
     */
    private boolean startDrag() {
        View item = recyclerView.findChildViewUnder(downX, downY);

        startPosition = recyclerView.getChildLayoutPosition(item);
        dragPosition = startPosition;

        if (item == null) {
            return false;
        }

        // A refused drag returns false, so the tap is not consumed and the list handles it as
        // usual.
        if (!positionFilter.canDrag(startPosition) || recyclerView.gestureIsDisable()) {
            return false;
        }
        // Second-to-last position: with 10 items this is 8, which consumes the tap and sends the
        // start and end notifications but never sets dragging or creates a copy.
        final int last = adapter.getItemCount() - 2;
        if (dragPosition == last) {
            // The item before the last one is not dragged: the gesture ends immediately
            dragEndCallback.onDragStart(startPosition);
            dragEndCallback.onDragEnd();
            return true;
        }
        dragging = true;
        // Paired with the reset to false at the end of endDrag.
        recyclerView.setDisableStartAndEndAnimation(true);
        dragEndCallback.onDragStart(startPosition);
        // The boundaries must be ready before the first tick or the slide-in callback calls
        // swapWithNeighbor.
        computeBoundaries();
        draggedView = createDragView(item);
        draggedItemId = adapter.getItemId(startPosition);
        // The copy lives in the RecyclerView's parent, so the item's offsets are shifted by the
        // RecyclerView's own left and top.
        draggedView.setX(item.getLeft() + recyclerView.getLeft());
        draggedView.setY(item.getTop() + recyclerView.getTop());
        // When the tapped item is the first child, the copy first slides to the x of the first
        // completely visible item, and swapping and scrolling start only when that animation ends;
        // otherwise scrolling starts at once.
        if (item.equals(recyclerView.getChildAt(0))) {
            final LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
            int firstVisibleItemPosition = lm.findFirstCompletelyVisibleItemPosition();

            View firstView = findViewAtPosition(firstVisibleItemPosition);

            if (firstView == null) {
                throw new IllegalStateException("The first item is null!");
            }

            final ViewPropertyAnimator animator = draggedView.animate()
                    .x(firstView.getX());
            animationId = animatorHelper.startAnimation(animator);

            // Registered only once; later drags reuse it, and the id check limits it to the
            // current slide-in.
            if (animatorCallback == null) {
                animatorCallback = new AnimatorHelper.AnimatorCallback() {

                    @Override
                    public void onAnimationEnd(long animationId) {
                        if (ItemDragTouchListener.this.animationId == animationId) {
                            swapWithNeighbor();
                            autoScroller.start(1);
                        }
                    }

                    @Override
                    public void onAnimationStart(long animationId) {
                        // Nothing related
                    }

                    @Override
                    public void onAnimationCancel(long animationId) {
                        // Nothing related
                    }
                };
                animatorHelper.setAnimatorCallback(animatorCallback);

            }

        } else {
            autoScroller.start(1);
        }
        final ViewGroup.LayoutParams wrapLayout = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Inserting the copy at the index just above the RecyclerView draws it over the list.
        int recyclerPosition = ((ViewGroup) recyclerView.getParent()).indexOfChild(recyclerView);
        ((ViewGroup) recyclerView.getParent()).addView(draggedView, recyclerPosition + 1, wrapLayout);
        // Hiding the real item leaves its slot empty while the copy stands in for it.
        item.setVisibility(View.INVISIBLE);
        return true;
    }


    /**
     * The data commit and state reset below run immediately. When the dragged slot is laid out, view
     * cleanup waits for the 50 ms drop animation plus a 200 ms delay, so underView is looked up
     * before dragPosition is reset.
     */
    private void endDrag() {
        View underView = findViewAtPosition(dragPosition);
        final View copy = draggedView;
        final Bitmap bitmap = dragBitmap;
        if (underView != null && draggedView != null) {
            dragHelper
                    .createDropAnimation(draggedView, underView)
                    .setDuration(50)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            final View neightbor = underView;
                            recyclerView.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    neightbor.setVisibility(View.VISIBLE);

                                    // Cleanup only runs while this copy is still attached, so it
                                    // happens once per copy.
                                    if (copy.getParent() != null) {
                                        ViewPropertyAnimator animator = copy.animate().scaleX(1f).scaleY(1f).setDuration(200);
                                        animatorHelper.startAnimation(animator);
                                        ((ViewGroup) copy.getParent()).removeView(copy);
                                        bitmap.recycle();
                                        // This check stops a late cleanup from clearing the state
                                        // of a newer drag that has already replaced draggedView.
                                        if (draggedView == copy) {
                                            dragBitmap = null;
                                            draggedView = null;
                                            draggedItemId = 0L;

                                            recyclerView.removeCallbacks(autoScroller);
                                            dragEndCallback.onDragEnd();
                                        }
                                    }
                                }
                            }, 200);
                        }
                    })
                    .start();
        } else if (draggedView != null) {
            ((ViewGroup) draggedView.getParent()).removeView(draggedView);
            dragBitmap.recycle();
            dragBitmap = null;
            draggedView = null;
            draggedItemId = 0L;
            recyclerView.removeCallbacks(autoScroller);
            dragEndCallback.onDragEnd();
        }

        // Commits the move from the original position to the final one, e.g. start 2 and final 6
        // passes (2, 6); it must run before the reset below clears both values.
        moveCallback.swapMovePositions(startPosition, dragPosition);
        adapter.notifyItemChanged(dragPosition);

        dragging = false;
        dragPosition = RecyclerView.NO_POSITION;
        startPosition = RecyclerView.NO_POSITION;
        recyclerView.setDisableStartAndEndAnimation(false);
    }

    /**
     * Scans every adapter position: previousBoundary becomes the largest non-fixed index below
     * dragPosition and nextBoundary the smallest above it, or -1 when there is none; with
     * dragPosition 4 and position 3 fixed, they become 2 and 5.
     */
    private void computeBoundaries() {
        previousBoundary = -1;
        nextBoundary = -1;
        for (int index = 0; index < recyclerView.getAdapter().getItemCount(); index++) {
            if (!positionFilter.isFixed(index)) {// Si les items sont draggable
                if (index < dragPosition) {
                    if (previousBoundary == -1) {
                        previousBoundary = index;
                    } else if (index > previousBoundary) {
                        previousBoundary = index;
                    }
                } else if (index > dragPosition) {
                    if (nextBoundary == -1) {
                        nextBoundary = index;
                    } else if (index < nextBoundary) {
                        nextBoundary = index;
                    }
                }
            }
        }
    }

    /**
     * Creates a copy of the given view that is to be shown on top of the list
     * for the drag operation.
     *
     */
    private View createDragView(View item) {
        // The foreground drawable (for a FrameLayout) or the background drawable is set invisible
        // before drawing, so it is left out of the snapshot; RGB_565 has no alpha channel.
        Drawable background;
        if (item instanceof FrameLayout) {
            background = ((FrameLayout) item).getForeground();
            if (background != null) {
                background.setVisible(false, false);
            }
        } else {
            if (item.getBackground() != null) {
                item.getBackground().setVisible(false, false);
            }
        }

        dragBitmap = Bitmap.createBitmap(item.getWidth(), item.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(dragBitmap);
        item.draw(canvas);
        ImageView image = new ImageView(recyclerView.getContext());
        // The copy grows to 1.05 over 200 ms; the cleanup in endDrag animates it back to 1 as it
        // is removed.
        ViewPropertyAnimator animator = image.animate().scaleY(1.05f).scaleX(1.05f).setDuration(200);
        animatorHelper.startAnimation(animator);
        image.setImageBitmap(dragBitmap);
        return image;
    }

    /**
     * Returns 1 when the dragged position is the first item after the start,
     * 0 when it is the item before the last one, and 2 otherwise.
     */
    private int getEdgeType() {
        if (dragPosition == 1) {
            return 1;
        } else if (dragPosition == adapter.getItemCount() - 2) {
            return 0;
        } else {
            return 2;
        }
    }

    /**
     * Swaps the data through moveCallback first, then rebinds both positions.
     */
    private void swapItems(int fromIndex, int toIndex) {
        moveCallback.swapChangePositions(fromIndex, toIndex);
        adapter.notifyItemChanged(fromIndex);
        adapter.notifyItemChanged(toIndex);
    }

    /**
     * Returns null when no view holder is laid out at that position.
     */
    private View findViewAtPosition(int position) {
        RecyclerView.ViewHolder itemAt = recyclerView.findViewHolderForLayoutPosition(position);
        return itemAt == null ? null : itemAt.itemView;
    }

    private void initGestureDetector() {
        // Only single taps start a drag; startDrag's result becomes the detector's return value
        // for the up event.
        gestureListener = new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return startDrag();
            }
        };
        gestureDetector = new GestureDetector(recyclerView.getContext(), gestureListener);
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // No event is intercepted during a drag, so the list keeps receiving touches.
        if (dragEnabled && !dragging) {
            if (e.getAction() == MotionEvent.ACTION_DOWN) {
                downX = (int) e.getX();
                downY = (int) e.getY();
            }
            // Returning the detector's result makes the listener intercept the gesture when
            // startDrag returns true.
            return gestureDetector.onTouchEvent(e);
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        // Events keep going to the detector after interception, so it sees the rest of the
        // gesture.
        gestureDetector.onTouchEvent(e);
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

}
