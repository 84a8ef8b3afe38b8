/*
 * Horizontal cover list that accepts only a SnappyLinearLayoutManager and a TrackAdapterApi
 * adapter, and adds snapping and edge effects around them. A gesture is taken only when it starts
 * on a cover. Each move is then either passed to RecyclerView scrolling, used to drag the last
 * track's cover toward the adapter's shift and angle, or, at the first track, used to shift every
 * child sideways; an overshoot animator springs that shift back on release. On release, when
 * scrolling goes idle and on flings, the list snaps to the layout manager's fixed position, and
 * the last track's cover animates through setStartChildAnimation, which ObjectAnimator drives by
 * property name. Many public methods and both scroll callbacks throw IllegalStateException until
 * setLayoutManager and setAdapter have been called.
 */
package com.renvoza.core.ui.automix;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.OvershootInterpolator;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renvoza.core.ui.automix.adapters.TrackAdapter;
import com.renvoza.core.ui.automix.adapters.ViewHolderCover;
import com.renvoza.core.ui.automix.adapters.TrackAdapterApi;

public class SnappyRecyclerView extends RecyclerView {

    /**
     * Receives the two edge effects: the first-track side shift, reported at a quarter of the drag
     * distance, and the stacking progress of the last track's cover, where 0 means the full
     * adapter shift and angle and 1 means none.
     */
    public interface CoverListAnimationListener {
        void onEndListShift(RecyclerView recyclerView, float progress);

        void onStackProgress(RecyclerView recyclerView, float progress);
    }

    /**
     * Only supplies the detector results checked in onTouchEvent; a confirmed single tap is
     * reported as handled, and scrolling keeps the default result.
     */
    class TapGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }

    /**
     * When false, onTouchEvent returns false for every event, so the list ignores touches.
     */
    private boolean mEnableActionEvent = true;
    /**
     * Set on the first move that passes mLimit and kept until ACTION_UP or ACTION_CANCEL;
     * mScrollList means a horizontal drag and mSwipeToDismiss an upward one.
     */
    private boolean mScrollList;
    private boolean mSwipeToDismiss;
    /**
     * True while the first-track side shift is applied; it makes release start mEndListAnimator,
     * and it is the value gestureIsDisable reports.
     */
    private boolean mShiftEndListEnabled;
    private ObjectAnimator mEndListAnimator;
    private SnappyLinearLayoutManager mLayoutManager;
    private TrackAdapterApi mAdapter;
    private float mDownX;
    private float mDownY;
    /**
     * Horizontal drag accumulated at the first track; reset to 0 after release, or when the first
     * cover moves back left of the center.
     */
    private float mEndListShift;
    private float mLastTouchX;
    private float mLastTouchY;
    /**
     * Pixel distance a move must travel from the down point before it is classed as dismiss or
     * scroll.
     */
    private float mLimit = 50;
    /**
     * The cover that setStartChildAnimation moves; mPushEventTranslation decides whether those
     * steps are reported through onStackProgress.
     */
    private View mChildAnimation;
    private boolean mPushEventTranslation;

    private CoverListAnimationListener mOnCoverListAnimationListener;
    private GestureDetector mDetector;
    private ViewConfiguration mViewConfiguration;

    /**
     * When true, moves skip both edge effects and go straight to RecyclerView scrolling.
     */
    private boolean mDisableStartAndEndAnimation;
    /**
     * mInternalOnScrollListener is installed on attach and forwards both callbacks to
     * mExternalOnScrollListener; a listener set directly with setOnScrollListener would replace
     * the internal one and its idle-time stacking.
     */
    protected OnScrollListener mInternalOnScrollListener;
    protected OnScrollListener mExternalOnScrollListener;


    public void setOnCoverListAnimationListener(CoverListAnimationListener listener) {
        mOnCoverListAnimationListener = listener;
    }

    public void setExternalOnScrollListener(OnScrollListener onScrollListener) {
        mExternalOnScrollListener = onScrollListener;
    }

    /*
    * Detector of RecyclerView
    * Animation for the first and end cover child of list
    * Methods for know while is scrolling, setEnable User Actions
    * */
    public SnappyRecyclerView(Context context) {
        super(context);
    }

    public SnappyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SnappyRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        // The adapter gets the measured width on every pass where that width is positive; a zero
        // width from an early pass is skipped.
        if (getMeasuredWidth() > 0 && mAdapter != null) {
            mAdapter.initDimension(getMeasuredWidth());
        }
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        // Any other layout manager, null included, is rejected, because the snapping, the
        // visibility lookups and the fixed scroll position all come from
        // SnappyLinearLayoutManager.
        if (layout instanceof SnappyLinearLayoutManager) {
            mLayoutManager = (SnappyLinearLayoutManager) layout;
            super.setLayoutManager(mLayoutManager);
        } else {
            throw new IllegalStateException("The layout must implement SnappyLinearLayoutManager");
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // A null adapter also fails the instanceof test and throws.
        if (adapter instanceof TrackAdapterApi) {
            mAdapter = (TrackAdapterApi) adapter;
            super.setAdapter(adapter);
        } else {
            throw new IllegalStateException("The adapter must implement SnappyAdapter");
        }
    }

    /**
     * Setter for ObjectAnimator's positionItemEndListAnimation property. Every attached child is
     * translated by half the shift, and the listener gets a quarter; for a drag of 80 px the
     * covers move 40 px and onEndListShift receives 20. Calling it with 0 puts the children back.
     */
    public void setPositionItemEndListAnimation(float shift) {
        for (int i = 0; i < mLayoutManager.getChildCount(); i++) {
            View view = mLayoutManager.getChildAt(i);
            view.setTranslationX(shift / 2);
        }
        if (mOnCoverListAnimationListener != null) {
            mOnCoverListAnimationListener.onEndListShift(this, shift / 4);
        }
    }

    public void setStartChildAnimation(float progress) {
        if (mAdapter == null) {
            throw new IllegalStateException("The adapter is null (at initialization of RecyclerView call setAdapter())");
        }
        if (mChildAnimation != null) {
            // Progress 1 leaves the cover untouched, and progress 0 applies the adapter's full
            // first-cover shift and angle; at 0.25 with a shift of -100 the cover sits at -75.
            float invertProgress = 1 - progress;
            float shift = mAdapter.getShiftFirstCover() * invertProgress;
            float angle = mAdapter.getAngleFirstCover() * invertProgress;
            mChildAnimation.setRotation(angle);
            mChildAnimation.setTranslationX(shift);

            if (mPushEventTranslation && mOnCoverListAnimationListener != null) {
                mOnCoverListAnimationListener.onStackProgress(this, progress);
            }
        }
    }

    public void setEnableActionEvent(boolean enabled) {
        mEnableActionEvent = enabled;
    }

    public boolean isEnableClickEvent() {
        return mEnableActionEvent;
    }

    /**
     * Returns the attached child whose cover holder reports the point as inside its cover, or
     * null; holders that are not ViewHolderCover never match.
     */
    private View isInsideTrackChild(float x, float y) {
        View child;
        for (int i = 0; i < getChildCount(); i++) {
            child = getChildAt(i);
            RecyclerView.ViewHolder holder = getChildViewHolder(child);
            if (holder instanceof ViewHolderCover) {
                if (((ViewHolderCover) holder).isInsideCover((int) x, (int) y)) {
                    return child;
                }
            }
        }
        return null;
    }

    /**
     * Linear search over attached children only, so a position with no attached child yields null.
     */
    public View getChildByPosition(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (getChildLayoutPosition(child) == position) {
                return child;
            }
        }
        return null;
    }

    private void startAnimationStackChild(View child, float startPlay, boolean sendEvent) {
        mChildAnimation = child;
        mPushEventTranslation = sendEvent;
        // ObjectAnimator calls setStartChildAnimation by property name, from startPlay down to 0,
        // so the cover ends at the full adapter shift and angle.
        ObjectAnimator animation = ObjectAnimator.ofFloat(this, "startChildAnimation", startPlay, 0);
        animation.start();
    }

    /**
     * When the first completely visible item is the last track, animates its cover from progress 0
     * to 1, which removes the shift and angle, without reporting stack progress; returns the
     * started animator, or null when the condition fails.
     */
    public ObjectAnimator getAnimationUnstackFisrtChild() {
        if (mLayoutManager == null) {
            throw new IllegalStateException("The layoutManager is null (at initialization of RecyclerView call setLayoutManager())");
        }
        if (mAdapter == null) {
            throw new IllegalStateException("The adapter is null (at initialization of RecyclerView call setAdapter())");
        }
        int firstVisibleItemPos = mLayoutManager.findFirstCompletelyVisibleItemPosition();
        if (firstVisibleItemPos == mAdapter.getLastTrackPosition()) {
            mChildAnimation = getChildByPosition(firstVisibleItemPos);
            mPushEventTranslation = false;
            ObjectAnimator animation = ObjectAnimator.ofFloat(this, "startChildAnimation", new float[]{0, 1});
            animation.start();
            return animation;
        }
        return null;
    }

    public boolean listIsScrolled() {
        if (mLayoutManager == null) {
            throw new IllegalStateException("The layoutManager is null (at initialization of RecyclerView call setLayoutManager())");
        }
        if (mAdapter == null) {
            throw new IllegalStateException("The adapter is null (at initialization of RecyclerView call setAdapter())");
        }

        float halfRecyclerViewWidth = getWidth() / 2;
        float numberDisplayedChild = mAdapter.getTrackCount();
        int posLastChild = mLayoutManager.findLastCompletelyVisibleItemPosition();
        // If that position has no attached child, the method returns false.
        View lastChild = getChildByPosition(posLastChild);
        if (lastChild != null) {
            float lastChildXCenter = lastChild.getRight() - lastChild.getWidth() / 2;
            float totalWidthList = (lastChild.getWidth() * numberDisplayedChild) - lastChild.getWidth() / 2;
            float shiftToLeftSide = lastChildXCenter - halfRecyclerViewWidth;
            float freeDisplaySpaceLastItem = (numberDisplayedChild - posLastChild) * lastChild.getWidth();

            // Worked case: view width 1000, cover width 200, 5 tracks, last completely visible
            // position 3 with its right edge at 600. The center is 500, shiftToLeftSide is 0, the
            // free space is 400 and the total is 900, so listShift is about 0.44 and the method
            // returns true. Only the sign of the result is used.
            float listShift = (shiftToLeftSide + freeDisplaySpaceLastItem) / (totalWidthList);

            if (listShift > 0) {
                return true;
            }
        }
        return false;
    }


    public boolean positionIsStartOfList() {
        if (mLayoutManager == null) {
            throw new IllegalStateException("The layoutManager is null (at initialization of RecyclerView call setLayoutManager())");
        }
        if (mAdapter == null) {
            throw new IllegalStateException("The adapter is null (at initialization of RecyclerView call setAdapter())");
        }
        int listItemCount = mAdapter.getTrackCount();
        // An empty track list counts as both the start and the end of the list.
        if (listItemCount == 0) {
            return true;
        }
        int childCount = getChildCount();
        if (childCount != 0) {
            // The list counts as at its start when the first attached child is the adapter's empty
            // holder and its left edge has not passed the view's left edge.
            RecyclerView.ViewHolder holder = getChildViewHolder(getChildAt(0));
            if (holder instanceof TrackAdapter.EmptyViewHolder
                    && holder.itemView.getLeft() >= 0) {
                return true;
            }
        }
        return false;
    }

    public boolean positionIsEndOfList() {
        if (mLayoutManager == null) {
            throw new IllegalStateException("The layoutManager is null (at initialization of RecyclerView call setLayoutManager())");
        }
        if (mAdapter == null) {
            throw new IllegalStateException("The adapter is null (at initialization of RecyclerView call setAdapter())");
        }
        if (mAdapter.getTrackCount() == 0) {
            return true;
        }
        int childCount = getChildCount();
        if (childCount != 0) {
            // Mirrors positionIsStartOfList using the last attached child, whose right edge must
            // lie within the view width.
            RecyclerView.ViewHolder holder = getChildViewHolder(getChildAt(childCount - 1));
            if (holder instanceof TrackAdapter.EmptyViewHolder
                    && holder.itemView.getRight() <= getWidth()) {
                return true;
            }
        }
        return false;
    }

    public int getPositionAddTrack() {
        // Converts the fixed scroll position into a count from the end. Position 0 gives 0;
        // otherwise the result is the track count minus (position - 1), so with 10 tracks and
        // fixed position 3 the result is 8.
        int indexCurrentTrack = mLayoutManager.getFixScrollPos() - 1;
        if (indexCurrentTrack == -1) {
            indexCurrentTrack = 0;
        } else {
            indexCurrentTrack = mAdapter.getTrackCount() - indexCurrentTrack;
        }
        return indexCurrentTrack;
    }

    public void setAnimationText(float progress) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            RecyclerView.ViewHolder holder = getChildViewHolder(child);
            // Only cover holders are passed to the adapter, which applies the text progress
            // itself.
            if (holder instanceof ViewHolderCover) {
                mAdapter.setAnimationText(progress, holder);
            }
        }
    }

    @Override
    public boolean fling(int velX, int velY) {
        if (mLayoutManager != null) {
            // Only the velocity along the manager's orientation is compared against 600 px/s.
            // Faster flings go to the position the manager derives from both velocities, and
            // slower ones snap back to the fixed scroll position. The fling is always consumed, so
            // RecyclerView's own fling never runs while a layout manager is set.
            int velocity = (mLayoutManager.getOrientation() == LinearLayoutManager.HORIZONTAL) ? velX : velY;
            if (Math.abs(velocity) > 600) {
                super.smoothScrollToPosition(mLayoutManager.getPositionForVelocity(velX, velY));
            } else {
                smoothScrollToPosition(mLayoutManager.getFixScrollPos());
            }
            return true;
        }
        return super.fling(velX, velY);
    }

    public void setDisableStartAndEndAnimation(boolean disableStartAndEndAnimation) {
        mDisableStartAndEndAnimation = disableStartAndEndAnimation;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The detector, scroll listener and end-list animator are rebuilt on each attach;
        // onTouchEvent uses mDetector, mViewConfiguration and mEndListAnimator, so it depends on
        // the view having been attached first.
        mViewConfiguration = ViewConfiguration.get(getContext());
        mDetector = new GestureDetector(getContext(), new TapGestureListener());
        mInternalOnScrollListener = new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (mLayoutManager == null) {
                    throw new IllegalStateException("The layoutManager is null (at initialization of RecyclerView call setLayoutManager())");
                }
                if (mAdapter == null) {
                    throw new IllegalStateException("The adapter is null (at initialization of RecyclerView call setAdapter())");
                }
                super.onScrollStateChanged(recyclerView, newState);

                if (mExternalOnScrollListener != null) {
                    mExternalOnScrollListener.onScrollStateChanged(recyclerView, newState);
                }

                // Once scrolling settles, the last track's cover is animated toward its full shift
                // if it sits past the center, with progress reported.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    startAnimationStackFirstChildIfNeeded(true);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (mExternalOnScrollListener != null) {
                    mExternalOnScrollListener.onScrolled(recyclerView, dx, dy);
                }
            }
        };
        // setOnScrollListener holds a single listener, so installing the internal one here
        // replaces any listener set earlier through the same method.
        this.setOnScrollListener(mInternalOnScrollListener);
        // The real range, from the accumulated shift to 0, is set on release; the overshoot with
        // tension 5 makes the covers swing past rest before settling.
        mEndListAnimator = ObjectAnimator.ofFloat(this, "positionItemEndListAnimation", new float[]{0, 0});
        mEndListAnimator.setInterpolator(new OvershootInterpolator(5.0f));
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (mLayoutManager == null) {
            throw new IllegalStateException("The layoutManager is null (at initialization of RecyclerView call setLayoutManager())");
        }
        if (mAdapter == null) {
            throw new IllegalStateException("The adapter is null (at initialization of RecyclerView call setAdapter())");
        }
        if (!mEnableActionEvent) {
            return false;
        }
        switch (e.getAction()) {
            // A gesture is taken only when it starts on a cover; returning false otherwise means
            // this view receives no further events of that gesture.
            case MotionEvent.ACTION_DOWN:
                View child = isInsideTrackChild(e.getX(), e.getY());
                if (child != null) {
                    mDetector.onTouchEvent(e);
                    mLastTouchX = e.getX();
                    mLastTouchY = e.getY();

                    mDownX = mLastTouchX;
                    mDownY = mLastTouchY;
                    return true;
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                // Classification happens once per gesture: upward movement of more than mLimit
                // from the down point marks a dismiss, horizontal movement of more than mLimit
                // marks a scroll, and the same move can set both.
                if (!mSwipeToDismiss && !mScrollList) {
                    mSwipeToDismiss = (e.getY() - mDownY < -mLimit);
                    mScrollList = Math.abs(e.getX() - mDownX) > mLimit;
                }
                // Dismiss-only gestures and disabled edge effects bypass the cover handling below
                // and scroll normally.
                if (mDetector.onTouchEvent(e) || (mSwipeToDismiss && !mScrollList) || mDisableStartAndEndAnimation) {
                    return super.onTouchEvent(e);
                }

                int lastVisibleItemPos = mLayoutManager.findLastCompletelyVisibleItemPosition();
                View lastChild = getChildByPosition(lastVisibleItemPos);
                int lastItemPos = getChildAdapterPosition(lastChild);
                // Drags the last track's cover while it is past the view center or already shifted
                // left. The finger's x delta is added to its translation, which is clamped between
                // one pixel beyond the adapter shift and 0, and the rotation follows in
                // proportion. With a shift of -100 and a translation of -50, the rotation is half
                // the adapter angle and onStackProgress gets 0.5.
                if (lastItemPos == mAdapter.getLastTrackPosition() && lastChild != null) {
                    boolean firstCoverPartiallyHide = (lastChild.getRight() + lastChild.getTranslationX()) <= getWidth() / 2 || lastChild.getTranslationX() < 0;
                    if (firstCoverPartiallyHide) {
                        float newTranslation = e.getX() - mLastTouchX;
                        float translation = lastChild.getTranslationX() + newTranslation;
                        translation = Math.max(mAdapter.getShiftFirstCover() - 1, translation);
                        translation = Math.min(0, translation);
                        lastChild.setTranslationX(translation);
                        float rotation = mAdapter.getAngleFirstCover() * translation / mAdapter.getShiftFirstCover();
                        lastChild.setRotation(rotation);
                        if (mOnCoverListAnimationListener != null) {
                            float progress = Math.abs((translation - mAdapter.getShiftFirstCover()) / mAdapter.getShiftFirstCover());
                            mOnCoverListAnimationListener.onStackProgress(this, progress);
                        }
                    }
                }


                // At the first track, when its cover's left edge is at or right of the center, the
                // x delta accumulates in mEndListShift; past the touch slop all children shift and
                // the event is consumed without scrolling. Below the slop the move falls through
                // to scrolling, and leftward moves reduce the accumulated shift.
                int firstVisibleItemPos = mLayoutManager.findFirstCompletelyVisibleItemPosition();
                View firstChild = getChildByPosition(firstVisibleItemPos);
                int firstItemPos = getChildAdapterPosition(firstChild);
                if (firstItemPos == mAdapter.getFirstTrackPosition()) {
                    boolean firstCoverPartiallyHide = (firstChild.getLeft() + firstChild.getTranslationX()) >= getWidth() / 2;
                    if (firstCoverPartiallyHide) {
                        mEndListShift = mEndListShift + (e.getX() - mLastTouchX);
                        if (mEndListShift > mViewConfiguration.getScaledTouchSlop()) {
                            setPositionItemEndListAnimation(mEndListShift);
                            mShiftEndListEnabled = true;
                            mLastTouchX = e.getX();
                            mLastTouchY = e.getY();
                            return true;
                        }
                    } else {
                        // Once the first cover moves back left of center, an active shift is
                        // cleared at once instead of being animated.
                        if (mShiftEndListEnabled) {
                            setPositionItemEndListAnimation(0);
                            mEndListShift = 0;
                            mShiftEndListEnabled = false;
                        }
                    }
                }

                mLastTouchX = e.getX();
                mLastTouchY = e.getY();
                return super.onTouchEvent(e);
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Per-gesture state is reset first, so the next down starts unclassified.
                mScrollList = false;
                mSwipeToDismiss = false;
                mDownX = 0;
                mDownY = 0;
                if (mDetector.onTouchEvent(e)) {
                    return super.onTouchEvent(e);
                }
                // On release the last track's cover may animate toward its shift, any side shift
                // springs back from its current amount through mEndListAnimator, and an idle list
                // snaps to the fixed scroll position. The snap is skipped when the release has
                // already started a fling or settle.
                startAnimationStackFirstChildIfNeeded(true);
                boolean handled = super.onTouchEvent(e);
                if (mShiftEndListEnabled || mEndListShift > 0) {
                    mEndListAnimator.setFloatValues(mEndListShift, 0);
                    mEndListAnimator.start();
                }
                mShiftEndListEnabled = false;
                mEndListShift = 0;
                if (getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                    smoothScrollToPosition(mLayoutManager.getFixScrollPos());
                }
                return handled;
            default:
                return false;
        }
    }

    /**
     * Checks the first completely visible item against the last track. Progress uses the same
     * formula as dragging, clamped to [0, 1]. Returns whether an animation started.
     */
    public boolean startAnimationStackFirstChildIfNeeded(boolean sendEvent) {
        if (mLayoutManager == null) {
            throw new IllegalStateException("The layoutManager is null (at initialization of RecyclerView call setLayoutManager())");
        }
        if (mAdapter == null) {
            throw new IllegalStateException("The adapter is null (at initialization of RecyclerView call setAdapter())");
        }

        int firstVisibleItemPos = mLayoutManager.findFirstCompletelyVisibleItemPosition();
        if (firstVisibleItemPos == mAdapter.getLastTrackPosition()) {
            View firstChild = getChildByPosition(firstVisibleItemPos);
            if (firstChild != null && (firstChild.getRight() + firstChild.getTranslationX()) <= getWidth() / 2) {
                // Example: with a shift of -100 and a translation of -30 the progress is 0.7, so
                // the animation runs from 0.7 to 0 and the cover finishes at -100.
                float translationPercent = Math.abs((firstChild.getTranslationX() - mAdapter.getShiftFirstCover()) / mAdapter.getShiftFirstCover());
                float startPlay = Math.max(0, translationPercent);
                startPlay = Math.min(1, startPlay);
                startAnimationStackChild(firstChild, startPlay, sendEvent);
                return true;
            }
        }
        return false;
    }

    /**
     * Reports whether the first-track side shift is active in the current drag; it is cleared on
     * release.
     */
    public boolean gestureIsDisable() {
        return mShiftEndListEnabled;
    }

}
