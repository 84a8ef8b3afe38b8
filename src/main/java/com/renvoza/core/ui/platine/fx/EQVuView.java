/*
 * Draws a vertical level meter for a deck as one dashed stroke centred in the view. The stroke
 * width equals the view width, so each dash fills a full-width segment. readAttributes sets
 * colours, segment count and paints, and binds to the first controller of deck 0. onMeasure turns
 * the height and segment count into dash sizes and colour thresholds. setLevel reads the
 * controller's channel-1 meter, clears the paths and invalidates; onDraw then paints the
 * full-height base track and the low, mid and high coloured pieces up to the level.
 */
package com.renvoza.core.ui.platine.fx;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belberio.android.sdk.soundsystem.library.deck.SSDeck;
import com.belberio.android.sdk.soundsystem.library.deck.SSDeckController;
import com.renvoza.core.R;

public class EQVuView extends View {

    private final static int DEFAULT_BASE_COLOR = Color.parseColor("#FF26272d");
    private final static int DEFAULT_LOW_COLOR = Color.parseColor("#FFFDE3D0");
    private final static int DEFAULT_MID_COLOR = Color.parseColor("#FFFB9B55");
    private final static int DEFAULT_HIGH_COLOR = Color.parseColor("#FFFC0000");

    protected Paint basePaint;
    protected Paint lowPaint;
    protected Paint midPaint;
    protected Paint highPaint;
    protected Path[] paths;
    private float[] levels;
    protected RectF bounds;
    protected int baseColor;
    protected int lowColor;
    protected int midColor;
    protected int highColor;
    private float barGap;
    private float barHeight;
    protected float barWidth;
    private int viewHeight;
    private int levelCount;
    private float lowThreshold;
    private float midThreshold;
    private SSDeckController deckController;

    protected int deckId = 0;

    protected DashPathEffect dashEffect = null;

    public EQVuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    private void drawBars(Canvas canvas) {
        float valueChannel = levels[0];
        float centerPointX = bounds.centerX();
        // The level is scaled by the view height, so 1.0 reaches the top. With h = 320, a level of
        // 0.7 gives 224 px, which is past the low threshold of 180 but within the mid threshold of
        // 240.
        float valuePx = (valueChannel * viewHeight);

        //Draw first bar
        paths[0].moveTo(centerPointX, viewHeight - (barGap / 2));
        // Half a gap is left at both ends of the track.
        paths[0].lineTo(centerPointX, (barGap / 2));
        canvas.drawPath(paths[0], basePaint);

        //Draw second bar with low color level
        paths[1].moveTo(centerPointX, viewHeight - (barGap / 2));
        // Each coloured piece starts where the previous one ended, measured up from the bottom
        // inset; for 224 px the low piece runs to 180 px and the mid piece from 180 to 224 px.
        if (valuePx <= lowThreshold) {
            paths[1].lineTo(centerPointX, viewHeight - (barGap / 2) - valuePx);
            canvas.drawPath(paths[1], lowPaint);
        } else if (valuePx > lowThreshold && valuePx <= midThreshold) {
            paths[1].lineTo(centerPointX, viewHeight - (barGap / 2) - lowThreshold);
            canvas.drawPath(paths[1], lowPaint);

            //Draw third bar with mid value level
            paths[2].moveTo(centerPointX, viewHeight - (barGap / 2) - lowThreshold);
            paths[2].lineTo(centerPointX, viewHeight - (barGap / 2) - valuePx);
            canvas.drawPath(paths[2], midPaint);
        } else if (valuePx > midThreshold) {
            paths[1].lineTo(centerPointX, viewHeight - (barGap / 2) - lowThreshold);
            canvas.drawPath(paths[1], lowPaint);

            //Draw third bar with mid value level
            paths[2].moveTo(centerPointX, viewHeight - (barGap / 2) - lowThreshold);
            paths[2].lineTo(centerPointX, viewHeight - (barGap / 2) - midThreshold);
            canvas.drawPath(paths[2], midPaint);

            //Draw last bar with high color
            paths[3].moveTo(centerPointX, viewHeight - (barGap / 2) - midThreshold);
            paths[3].lineTo(centerPointX, viewHeight - (barGap / 2) - valuePx);
            canvas.drawPath(paths[3], highPaint);
        }
    }

    protected void readAttributes(@NonNull Context context, @Nullable AttributeSet attrs) {
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.EQVuView, 0, 0);

        try {
            baseColor = a.getColor(R.styleable.EQVuView_baseColor, DEFAULT_BASE_COLOR);
            lowColor = a.getColor(R.styleable.EQVuView_lowColor, DEFAULT_LOW_COLOR);
            midColor = a.getColor(R.styleable.EQVuView_midColor, DEFAULT_MID_COLOR);
            highColor = a.getColor(R.styleable.EQVuView_highColor, DEFAULT_HIGH_COLOR);
            // Defaults to 16 segments; onMeasure uses the count to set segment size and
            // thresholds.
            levelCount = a.getInt(R.styleable.EQVuView_levelCount, 16);
        } finally {
            a.recycle();
        }

        basePaint = new Paint();
        basePaint.setStyle(Paint.Style.STROKE);
        basePaint.setColor(baseColor);

        lowPaint = new Paint();
        lowPaint.setStyle(Paint.Style.STROKE);
        lowPaint.setColor(lowColor);

        midPaint = new Paint();
        midPaint.setStyle(Paint.Style.STROKE);
        midPaint.setColor(midColor);

        highPaint = new Paint();
        highPaint.setStyle(Paint.Style.STROKE);
        highPaint.setColor(highColor);

        paths = new Path[4];
        for (int index = 0; index <= 3; index++) {
            paths[index] = new Path();
        }

        // deckId is still 0 at this point, so every view starts on deck 0's first controller until
        // setDeck is called.
        deckController = SSDeck.getInstance().getDeckControllersForId(deckId).get(0);

        bounds = new RectF();
        levels = new float[]{0f, 0f};
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBars(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int w = getMeasuredWidth();
        final int h = getMeasuredHeight();
        viewHeight = h;

        // The stroke spans the full measured width because the path is drawn along the horizontal
        // centre.
        barWidth = w;
        bounds.set(0, 0, w, h);

        // Example: h=320 and 16 levels give 20 px slots, a gap of about 6.67 px and a bar of about
        // 13.33 px. The low threshold is (int)9.6 = 9 slots, which is 180 px, and the mid one
        // (int)12.8 = 12 slots, which is 240 px.
        barGap = ((float) h / levelCount) / 3f;
        barHeight = ((float) h / levelCount) - barGap;
        lowThreshold = (int) ((levelCount * 0.6f)) * ((float) h / levelCount);
        midThreshold = (int) ((levelCount * 0.8f)) * ((float) h / levelCount);

        // The dash pattern is built only once, at the first measure with a non-zero height; later
        // measures keep those intervals while the thresholds are recomputed.
        if (dashEffect == null && h > 0) {
            float[] intervals = new float[2];
            intervals[0] = barHeight;
            intervals[1] = barGap;
            dashEffect = new DashPathEffect(intervals, 0);
        }

        // Each measure reapplies the dash effect and stroke width to all four paints, so they
        // track the latest size.
        basePaint.setPathEffect(dashEffect);
        lowPaint.setPathEffect(dashEffect);
        midPaint.setPathEffect(dashEffect);
        highPaint.setPathEffect(dashEffect);

        basePaint.setStrokeWidth(barWidth);
        lowPaint.setStrokeWidth(barWidth);
        midPaint.setStrokeWidth(barWidth);
        highPaint.setStrokeWidth(barWidth);
    }

    /**
     * Set the deck this vu meter will follow
     */
    public void setDeck(int deckId) {
        this.deckId = deckId;
        // Rebinding the controller is what switches the meter to the new deck's readings.
        deckController = SSDeck.getInstance().getDeckControllersForId(this.deckId).get(0);
    }

    public void setLevel(float level) {
        // The drawn level comes from the controller's channel-1 meter value as read at this
        // moment.
        levels[0] = deckController.getVuMeterChannel1Value();

        // The paths are reset so the next draw builds them from scratch, since drawBars only
        // appends segments.
        for (int index = 0; index <= 3; index++) {
            paths[index].reset();
        }
        invalidate();
    }

    public void setLowColor(@ColorInt int color) {
        // Only the paint changes; the view is not invalidated here, so the new colour appears on
        // the next draw.
        lowPaint.setColor(color);
    }
}
