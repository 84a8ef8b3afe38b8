// Replacement for the QuickScroll library (com.andraskindler.quickscroll), which no registry serves:
// a fast-scroll bar drawn along the right edge of a list. Dragging its handle jumps the bound list to
// the matching row and shows that row's section title in an indicator bubble.
package com.andraskindler.quickscroll;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

/**
 * Fast-scroll bar bound to a list with {@link #init}. The list's scroll listener forwards its
 * events to {@link #onScroll} so the handle follows the list.
 */
public class QuickScroll extends View {

    /** The indicator is drawn centred in the view. */
    public static final int TYPE_INDICATOR_CENTER = 3;
    /** The indicator is drawn beside the handle. */
    public static final int TYPE_INDICATOR_HANDLE = 4;
    /** No handlebar: only the indicator shows while touching. */
    public static final int STYLE_NONE = 0;
    /** A handlebar is drawn along the edge. */
    public static final int STYLE_HANDLEBAR = 1;

    private final float mDensity;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    private AbsListView mList;
    private Scrollable mScrollable;
    private int mType = TYPE_INDICATOR_HANDLE;
    private int mStyle = STYLE_HANDLEBAR;
    private boolean mTouching;
    /** Handle position along the bar, from 0 (first row) to 1 (last row). */
    private float mFraction;
    private String mTitle;

    private int mHandleActiveColor = Color.WHITE;
    private int mHandleIdleColor = Color.GRAY;
    private int mBarColor = Color.TRANSPARENT;
    private int mIndicatorColor = Color.DKGRAY;
    private int mIndicatorEdgeColor = Color.DKGRAY;
    private int mIndicatorTextColor = Color.WHITE;

    public QuickScroll(Context context) {
        this(context, null);
    }

    public QuickScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = context.getResources().getDisplayMetrics().density;
    }

    /**
     * Binds the bar to a list whose adapter answers the section titles and positions.
     *
     * @param type  {@link #TYPE_INDICATOR_CENTER} or {@link #TYPE_INDICATOR_HANDLE}.
     * @param style {@link #STYLE_NONE} or {@link #STYLE_HANDLEBAR}.
     */
    public void init(int type, AbsListView list, Scrollable scrollable, int style) {
        mType = type;
        mList = list;
        mScrollable = scrollable;
        mStyle = style;
        // The indicator is drawn beside the bar, outside this narrow view.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).setClipChildren(false);
        }
        invalidate();
    }

    /**
     * @param activeColor handle colour while touched.
     * @param idleColor   handle colour at rest.
     * @param barColor    colour of the bar behind the handle.
     */
    public void setHandlebarColor(int activeColor, int idleColor, int barColor) {
        mHandleActiveColor = activeColor;
        mHandleIdleColor = idleColor;
        mBarColor = barColor;
        invalidate();
    }

    /**
     * @param backgroundColor fill of the indicator bubble.
     * @param edgeColor       outline of the indicator bubble.
     * @param textColor       colour of the section title.
     */
    public void setIndicatorColor(int backgroundColor, int edgeColor, int textColor) {
        mIndicatorColor = backgroundColor;
        mIndicatorEdgeColor = edgeColor;
        mIndicatorTextColor = textColor;
        invalidate();
    }

    /**
     * Moves the handle to follow the list, unless the user is dragging it.
     */
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mTouching) {
            return;
        }
        int scrollable = totalItemCount - visibleItemCount;
        mFraction = scrollable <= 0 ? 0f : Math.min(1f, firstVisibleItem / (float) scrollable);
        invalidate();
    }

    private float barWidth() {
        return 24 * mDensity;
    }

    private int itemCount() {
        return mList == null || mList.getAdapter() == null ? 0 : mList.getAdapter().getCount();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mList == null || mScrollable == null || itemCount() == 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only the bar along the right edge takes touches; the rest reach the list below.
                if (event.getX() < getWidth() - getPaddingRight() - barWidth()) {
                    return false;
                }
                mTouching = true;
                getParent().requestDisallowInterceptTouchEvent(true);
                scrollTo(event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mTouching) {
                    scrollTo(event.getY());
                }
                return mTouching;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mTouching = false;
                mTitle = null;
                invalidate();
                return true;
            default:
                return mTouching;
        }
    }

    private void scrollTo(float y) {
        float top = getPaddingTop();
        float height = getHeight() - top - getPaddingBottom();
        mFraction = height <= 0 ? 0f : Math.max(0f, Math.min(1f, (y - top) / height));
        int position = Math.min(itemCount() - 1, (int) (mFraction * itemCount()));
        mTitle = mScrollable.getSectionTitle(position, 0);
        mList.setSelection(mScrollable.getPositionForSection(position, 0));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mList == null) {
            return;
        }
        float right = getWidth() - getPaddingRight();
        float left = right - barWidth();
        float top = getPaddingTop();
        float height = getHeight() - top - getPaddingBottom();
        float handleHeight = 48 * mDensity;
        float handleTop = top + mFraction * Math.max(0f, height - handleHeight);

        if (mStyle == STYLE_HANDLEBAR) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(mBarColor);
            canvas.drawRect(left + barWidth() / 3, top, right - barWidth() / 3, top + height, mPaint);
            mPaint.setColor(mTouching ? mHandleActiveColor : mHandleIdleColor);
            mRect.set(left + barWidth() / 4, handleTop, right - barWidth() / 4, handleTop + handleHeight);
            canvas.drawRoundRect(mRect, 4 * mDensity, 4 * mDensity, mPaint);
        }

        if (mTouching && mTitle != null) {
            float size = 64 * mDensity;
            float listCenter = getParent() instanceof View ? ((View) getParent()).getWidth() / 2f - getLeft() : getWidth() / 2f;
            float cx = mType == TYPE_INDICATOR_CENTER ? listCenter : left - size / 2 - 8 * mDensity;
            float cy = mType == TYPE_INDICATOR_CENTER ? top + height / 2 : handleTop + handleHeight / 2;
            cy = Math.max(top + size / 2, Math.min(top + height - size / 2, cy));
            mRect.set(cx - size / 2, cy - size / 2, cx + size / 2, cy + size / 2);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(mIndicatorColor);
            canvas.drawRoundRect(mRect, 8 * mDensity, 8 * mDensity, mPaint);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(2 * mDensity);
            mPaint.setColor(mIndicatorEdgeColor);
            canvas.drawRoundRect(mRect, 8 * mDensity, 8 * mDensity, mPaint);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(mIndicatorTextColor);
            mPaint.setTextSize(28 * mDensity);
            mPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(mTitle.trim(), cx, cy - (mPaint.descent() + mPaint.ascent()) / 2, mPaint);
        }
    }
}
