/*
 * Draws a row of dots, one per page of a ViewPager, centred in the view, and paints the selected
 * page's dot over in a second colour. setupForViewPager subscribes to the pager and takes its page
 * count, and onPageSelected then stores the new position and redraws. Sizes and colours come from
 * styled attributes or from dp defaults converted to pixels at construction. The row's starting
 * position is recomputed whenever the view is measured or a pager is attached.
 */
package com.renvoza.core.mixfaderstore;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.renvoza.core.R;
import com.renvoza.core.util.DisplayUtils;

public class MixfaderStorePagerIndicator extends View implements ViewPager.OnPageChangeListener {

    /**
     * Both values are in dp and converted to pixels by extractAttrs; styled attributes override
     * them.
     */
    private static final float DEFAULT_INDICATOR_PADDING = 6; // in DP
    private static final float DEFAULT_INDICATOR_RADIUS = 2.5f; // in DP

    private static final int DEFAULT_COLOR = Color.parseColor("#AAAAAA");
    private static final int DEFAULT_SELECTED_COLOR = Color.parseColor("#FFFFFF");

    /**
     * Page count and selected index drive onDraw; both stay 0 until a pager is attached, except in
     * the layout editor preview.
     */
    private int mNumberOfPage;
    private int mPageSelected;

    private ViewPager mViewPager;

    private float mIndicatorRadius;
    private float mIndicatorPadding;

    // Indicator out line color.
    private int mDefaultColor;
    // Indicator fill color.
    private int mSelectedColor;

    // indicator start position
    private float mIndicatorStartingX;
    // indicator Y position
    private float mIndicatorY;

    @NonNull private final Paint mDefaultPaint = new Paint();
    @NonNull private final Paint mSelectedPaint = new Paint();

    public MixfaderStorePagerIndicator(Context context) {
        super(context);
        init(context, null);
    }

    public MixfaderStorePagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public MixfaderStorePagerIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MixfaderStorePagerIndicator(Context context, AttributeSet attrs, int defStyleAttr,
        int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /**
     * Centres the whole row: each dot takes 2·radius, plus padding before, between and after the
     * dots. With 3 pages, radius 2.5 and padding 6 that is 15 + 24 = 39, so the row starts 19.5
     * left of centre and the middle dot falls exactly on it.
     */
    private void computeIndicatorXY() {
        float beginX = (getMeasuredWidth() - getPaddingLeft() - getPaddingRight()) / 2.0F;
        float beginY = (getMeasuredHeight() - getPaddingTop() - getPaddingBottom()) / 2.0F;

        // end x impossible to compute before setting the page count.
        float totalIndicatorWidth = (mNumberOfPage * 2) * mIndicatorRadius;
        float totalPaddingWidth = (mNumberOfPage + 1) * mIndicatorPadding;
        float fullWidth = totalIndicatorWidth + totalPaddingWidth;

        mIndicatorY = beginY;
        mIndicatorStartingX = beginX - fullWidth / 2;
    }

    /**
     * Without attributes only the defaults apply; otherwise each attribute falls back to its
     * default, and the TypedArray is recycled in finally even if a read throws.
     */
    private void extractAttrs(@NonNull Context context, @Nullable AttributeSet attrs) {

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

        if (attrs == null) {
            mIndicatorPadding = DisplayUtils.dpToPx(displayMetrics, DEFAULT_INDICATOR_PADDING);
            mIndicatorRadius = DisplayUtils.dpToPx(displayMetrics, DEFAULT_INDICATOR_RADIUS);
            mDefaultColor = DEFAULT_COLOR;
            mSelectedColor = DEFAULT_SELECTED_COLOR;
            return;
        }

        TypedArray typedArray =
                context.getTheme().obtainStyledAttributes(attrs, R.styleable.MixfaderStorePagerIndicator, 0, 0);
        try {
            mIndicatorPadding = typedArray.getDimension(R.styleable.MixfaderStorePagerIndicator_storeIndicatorPadding,
                    DisplayUtils.dpToPx(displayMetrics, DEFAULT_INDICATOR_PADDING));
            mIndicatorRadius = typedArray.getDimension(R.styleable.MixfaderStorePagerIndicator_storeIndicatorRadius,
                    DisplayUtils.dpToPx(displayMetrics, DEFAULT_INDICATOR_RADIUS));
            mDefaultColor = typedArray.getColor(R.styleable.MixfaderStorePagerIndicator_storeIndicatorColor, DEFAULT_COLOR);
            mSelectedColor = typedArray.getColor(R.styleable.MixfaderStorePagerIndicator_storeIndicatorSelectedColor, DEFAULT_SELECTED_COLOR);
        } finally {
            typedArray.recycle();
        }
    }

    /**
     * Attributes must be read before the paints are set up, since the paints take the colours. In
     * the layout editor, where no pager exists, the view shows 5 dots with the second one
     * selected.
     */
    private void init(Context context, AttributeSet attrs) {
        extractAttrs(context, attrs);

        mDefaultPaint.setAntiAlias(true);
        mDefaultPaint.setColor(mDefaultColor);
        mDefaultPaint.setStyle(Paint.Style.FILL);

        mSelectedPaint.setAntiAlias(true);
        mSelectedPaint.setColor(mSelectedColor);
        mSelectedPaint.setStyle(Paint.Style.FILL);

        if (isInEditMode()) {
            mNumberOfPage = 5;
            mPageSelected = 1;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        for (int i = 0; i < mNumberOfPage; ++i) {
            // Dot centers are padding + 2·radius apart. With padding 6 and radius 2.5: start+8.5,
            // start+19.5, start+30.5.
            float cx = mIndicatorStartingX +
                (mIndicatorPadding * (i + 1)) +
                ((i * 2 + 1) * mIndicatorRadius);

            // The plain dot is drawn first, and the selected colour then covers it at the same
            // centre and radius.
            canvas.drawCircle(cx, mIndicatorY, mIndicatorRadius, mDefaultPaint);

            if (i == mPageSelected) {
                canvas.drawCircle(cx, mIndicatorY, mIndicatorRadius, mSelectedPaint);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Recomputed here because the centre depends on the measured size, which is 0 before the
        // first measure pass.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        computeIndicatorXY();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Only selection moves the highlight; the scroll callbacks are empty, so the highlight jumps
     * between dots instead of following a drag.
     */
    @Override
    public void onPageSelected(int position) {
        mPageSelected = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Detaches from any previous pager so that pager stops sending page events here. The page
     * count is read once, so the pager must already have its adapter, and later changes to the
     * adapter's count are not reflected.
     */
    public void setupForViewPager(ViewPager viewPager) {
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }

        mViewPager = viewPager;
        mViewPager.addOnPageChangeListener(this);

        mNumberOfPage = mViewPager.getAdapter().getCount();

        computeIndicatorXY();
        invalidate();
    }
}
