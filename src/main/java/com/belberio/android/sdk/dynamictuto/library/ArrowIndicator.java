/*
 * Draws a filled white triangle that fills the view's measured box and points one of four ways,
 * chosen by an integer orientation. The orientation comes from the arrowOrientation XML attribute
 * at construction or from setOrientation. onMeasure stores the measured size and rebuilds the
 * shared Path, and onDraw only paints that cached path, so the shape matches the view only after a
 * measure pass.
 */
package com.belberio.android.sdk.dynamictuto.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class ArrowIndicator extends View
{
    /**
     * Default orientation.
     */
    private static final int DEFAULT_ORIENTATION = 2;

    private int      orientation;
    private Paint    paint;
    private int      width;
    private int      height;
    private Path     path;

    public ArrowIndicator(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        initAttributes(context, attrs);
    }

    /**
     * Initialize attributes.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    private void initAttributes(Context context, AttributeSet attrs)
    {
        // load attributes
        if (attrs != null)
        {
            // When attrs is null this block is skipped and orientation keeps the int field's
            // default of 0, not DEFAULT_ORIENTATION.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ArrowIndicator);
            try
            {
                orientation = a.getInt(R.styleable.ArrowIndicator_arrowOrientation, DEFAULT_ORIENTATION);
            }
            finally
            {
                // Recycling in finally returns the TypedArray even if reading the attribute
                // throws.
                a.recycle();
            }
        }

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);

        path = new Path();
    }

    private void updatePath()
    {
        // Reset first so each call replaces the shape instead of appending to it; an orientation
        // outside 0 to 3 matches no branch and leaves the path empty, so nothing is drawn.
        path.reset();

        // Orientation 2 puts the base along the bottom edge and the apex at the top centre, so the
        // triangle points up; width / 2 is integer division, e.g. width 25 puts the apex at x 12.
        if (orientation == 2)
        {
            path.moveTo(0, height);
            path.lineTo(width, height);
            path.lineTo(width / 2, 0);
            path.lineTo(0, height);
        }
        else if (orientation == 1)
        {
            // Orientation 1 puts the base along the left edge and the apex at the middle of the
            // right edge, pointing right.
            path.moveTo(0, 0);
            path.lineTo(0, height);
            path.lineTo(width, height / 2);
            path.lineTo(0, 0);
        }
        else if (orientation == 0)
        {
            // Orientation 0 mirrors orientation 1, with the base on the right edge, pointing left.
            path.moveTo(width, 0);
            path.lineTo(width, height);
            path.lineTo(0, height / 2);
            path.lineTo(width, 0);
        }
        else if (orientation == 3)
        {
            // Orientation 3 mirrors orientation 2, with the base on the top edge, pointing down.
            path.moveTo(0, 0);
            path.lineTo(width, 0);
            path.lineTo(width / 2, height);
            path.lineTo(0, 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        canvas.drawPath(path, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Sizes are read after super.onMeasure so the path uses the final measured dimensions.
        width = getMeasuredWidth();
        height = getMeasuredHeight();

        updatePath();
    }

    public void setOrientation(int orientation)
    {
        this.orientation = orientation;
        updatePath();
    }
}
