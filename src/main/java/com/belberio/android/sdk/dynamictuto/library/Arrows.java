/*
 * Draws animated tutorial arrows onto a caller's Canvas in one of four layouts picked by the
 * direction number: a column of upward arrows, two rows of right-pointing arrows, two columns of
 * downward arrows, or four arrows pointing outward from a box. The owner calls draw for each
 * frame. draw first advances a time-based colour index, which the upward and cross layouts read.
 * The row and column layouts instead read progressAlpha, which two ObjectAnimators ramp from 0 to
 * 1 and back in an endless loop. stop breaks that loop when the arrows are discarded.
 */
package com.belberio.android.sdk.dynamictuto.library;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import androidx.annotation.NonNull;

public class Arrows
{
    /**
     * Sizes the colour table, the number of arrows per row or column, and the wrap point of
     * colorIndex.
     */
    private static final int NUMBER_OF_ARROWS = 4;

    private float            arrowLength;
    private float            arrowSpacing;
    private float            arrowHeadSize;
    /**
     * Index into colors, counted down from 3 to 0 and wrapped by advanceColorIndex.
     */
    private int              colorIndex;
    private int              offset;
    private int              gravity;
    private int              direction;
    private long             lastTickTime;
    /**
     * Progress from 0 to 1, written by the animators through setProgressAlpha and turned into
     * per-arrow alpha by applyStepAlpha.
     */
    private float            progressAlpha;
    private ObjectAnimator   fadeInAnimator;
    private ObjectAnimator   fadeOutAnimator;
    private Paint            paint;
    private int[]            colors;
    /**
     * Screen y grows downward, so from a tip these 135° and 45° offsets run down-left and
     * down-right and form an upward head; the cross layout adds 90°, 180° or 270° to turn it.
     */
    private double           startAngle;
    private double           endAngle;

    /**
     * Instantiates a new Arrows.
     *
     * @param context the context
     * @param gravity the gravity
     * @param direction the direction
     */
    public Arrows(@NonNull Context context, int gravity, int direction)
    {
        this.gravity = gravity;
        this.direction = direction;

        Resources res = context.getResources();

        float strokeWidth = res.getDimension(R.dimen.tuto_arrow_stroke_width);
        arrowLength = res.getDimensionPixelSize(R.dimen.tuto_arrow_length);
        arrowHeadSize = res.getDimensionPixelSize(R.dimen.tuto_arrow_head_size);
        arrowSpacing = res.getDimensionPixelSize(R.dimen.tuto_arrow_spacing);
        offset = res.getDimensionPixelOffset(R.dimen.tuto_arrow_offset);

        // Only directions 2 and 1 get animators, and only their drawing code reads fadeInAnimator.
        // The shared listener makes fade-in and fade-out restart each other, so the loop starts
        // here and runs until stop.
        if (direction == 2 || direction == 1)
        {
            AnimatorLoopListener animatorLoopListener = new AnimatorLoopListener();
            // ObjectAnimator finds setProgressAlpha through reflection from this property name,
            // which is why that setter looks unused.
            fadeInAnimator = ObjectAnimator.ofFloat(this, "progressAlpha", 0, 1.0f);
            fadeInAnimator.setDuration(1000);
            fadeInAnimator.addListener(animatorLoopListener);
            // Only fade-in is started here; fade-out first runs when the listener sees fade-in
            // end.
            fadeInAnimator.start();

            fadeOutAnimator = ObjectAnimator.ofFloat(this, "progressAlpha", 1.0f, 0);
            fadeOutAnimator.setDuration(1000);
            fadeOutAnimator.addListener(animatorLoopListener);
        }

        startAngle = Math.toRadians(135.);
        endAngle = Math.toRadians(45.);

        colors = new int[NUMBER_OF_ARROWS];
        colors[0] = Color.parseColor("#ffffff");
        colors[1] = Color.parseColor("#949496");
        colors[2] = Color.parseColor("#616163");
        colors[3] = Color.parseColor("#424146");

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(Color.WHITE);

        // Start at the last colour so that the first tick moves the index to 2.
        colorIndex = NUMBER_OF_ARROWS - 1;
        lastTickTime = System.currentTimeMillis();
    }

    /**
     * Sets the paint alpha of the given arrow from the current progress.
     *
     * @param arrowIndex the arrow index
     */
    private void applyStepAlpha(int arrowIndex)
    {
        int alpha;
        if (arrowIndex == 0)
        {
            // Each arrow ramps from 0 to 255 over a 0.4-wide window of progressAlpha, and the
            // windows start 0.2 apart; e.g. at 0.5 arrows 0 to 3 get 255, (0.3 × 255 / 0.4 =
            // 191.25) 191, 63 and 0.
            alpha = (progressAlpha >= 0 && progressAlpha <= 0.4f) ? (int) (progressAlpha * 255 / 0.4f)
                    : ((progressAlpha > 0.4f) ? 255 : 0);
        }
        else if (arrowIndex == 1)
        {
            alpha = (progressAlpha >= 0.2f && progressAlpha <= 0.6f) ? (int) ((progressAlpha - 0.2f) * 255 / 0.4f)
                    : ((progressAlpha > 0.6f) ? 255 : 0);
        }
        else if (arrowIndex == 2)
        {
            alpha = (progressAlpha >= 0.4f && progressAlpha <= 0.8f) ? (int) ((progressAlpha - 0.4f) * 255 / 0.4f)
                    : ((progressAlpha > 0.8f) ? 255 : 0);
        }
        else if (arrowIndex == 3)
        {
            // Arrow 3's window ends at 1, so it has no fully-on branch; outside the window its
            // alpha is 0.
            alpha = (progressAlpha >= 0.6f && progressAlpha <= 1f) ? (int) ((progressAlpha - 0.6f) * 255 / 0.4f) : 0;
        }
        else
        {
            alpha = 0;
        }
        // Only the alpha is changed, and the paint's colour is left as it was.
        paint.setAlpha(alpha);
    }

    private void advanceColorIndex()
    {
        long now = System.currentTimeMillis();
        // The index steps only when more than 800 ms have passed since the last step, so the rate
        // does not depend on how often draw is called; the sequence runs 3, 2, 1, 0, then back to
        // 3.
        if (now - lastTickTime > 800 /* speed */)
        {
            colorIndex--;
            lastTickTime = now;
            if (colorIndex == -1)
            {
                colorIndex = NUMBER_OF_ARROWS - 1;
            }
        }
    }

    /**
     * Draws cross arrows.
     *
     * @param canvas the canvas
     * @param centerX   the center X
     * @param centerY   the center Y
     * @param width  the width
     * @param height the height
     */
    private void drawCrossArrows(Canvas canvas, float centerX, float centerY, float width, float height)
    {
        // Only colors[0] and colors[1] are used here: colorIndex 3 or 1 gives 1, and 2 or 0 gives
        // 0, so all four arrows switch together between two shades on each tick.
        paint.setColor(colors[colorIndex % 2]);
        // Top arrow.
        float startY = centerY - height / 2;
        // Each arrow starts on an edge of the width × height box centred on (centerX, centerY) and
        // reaches arrowLength outward; for the top arrow the shaft runs from centerY − height/2 up
        // to arrowLength beyond it.
        float stopY = startY - arrowLength;
        canvas.drawLine(centerX, startY, centerX, stopY, paint);
        canvas.drawLine(centerX, stopY, (float) (centerX + arrowHeadSize * Math.cos(startAngle)),
                (float) (stopY + arrowHeadSize * Math.sin(startAngle)), paint);
        canvas.drawLine(centerX, stopY, (float) (centerX + arrowHeadSize * Math.cos(endAngle)),
                (float) (stopY + arrowHeadSize * Math.sin(endAngle)), paint);

        // Rights arrow.
        float startX = centerX + width / 2;
        float stopX = startX + arrowLength;
        canvas.drawLine(startX, centerY, stopX, centerY, paint);
        // Rotated by 90°, the head angles become 225° and 135°, and both have a negative cosine,
        // so the head lines run back left from the right-hand tip.
        canvas.drawLine(stopX, centerY, (float) (stopX + 0 + arrowHeadSize * Math.cos(startAngle + Math.toRadians(90.))),
                (float) (centerY + arrowHeadSize * Math.sin(startAngle + Math.toRadians(90.))), paint);
        canvas.drawLine(stopX, centerY, (float) (stopX + arrowHeadSize * Math.cos(endAngle + Math.toRadians(90.))),
                (float) (centerY + arrowHeadSize * Math.sin(endAngle + Math.toRadians(90.))), paint);

        // Down arrow.
        startY = centerY + height / 2;
        stopY = startY + arrowLength;
        canvas.drawLine(centerX, startY, centerX, stopY, paint);
        // A 180° rotation turns the head to point down, and the 270° rotation below turns it to
        // point left.
        canvas.drawLine(centerX, stopY, (float) (centerX + arrowHeadSize * Math.cos(startAngle + Math.toRadians(180.))),
                (float) (stopY + arrowHeadSize * Math.sin(startAngle + Math.toRadians(180.))), paint);
        canvas.drawLine(centerX, stopY, (float) (centerX + arrowHeadSize * Math.cos(endAngle + Math.toRadians(180.))),
                (float) (stopY + arrowHeadSize * Math.sin(endAngle + Math.toRadians(180.))), paint);

        // Left arrow.
        startX = centerX - width / 2;
        stopX = startX - arrowLength;
        canvas.drawLine(startX, centerY, stopX, centerY, paint);
        canvas.drawLine(stopX, centerY, (float) (stopX + arrowHeadSize * Math.cos(startAngle + Math.toRadians(270.))),
                (float) (centerY + arrowHeadSize * Math.sin(startAngle + Math.toRadians(270.))), paint);
        canvas.drawLine(stopX, centerY, (float) (stopX + arrowHeadSize * Math.cos(endAngle + Math.toRadians(270.))),
                (float) (centerY + arrowHeadSize * Math.sin(endAngle + Math.toRadians(270.))), paint);
    }

    /**
     * Draws horizontal arrows.
     *
     * @param canvas the canvas
     * @param left   the left position
     * @param top    the top position
     */
    private void drawHorizontalArrows(Canvas canvas, float left, float top)
    {
        // Raising top by offset here and adding 2 × offset after the first row draws the two rows
        // at top − offset and top + offset, symmetric around the given top.
        top -= offset;
        left += arrowSpacing / 2;
        for (int i = 0; i < 2; ++i)
        {
            float x = left;
            for (int j = 0; j < NUMBER_OF_ARROWS; ++j)
            {
                int arrowIndex = j;
                // While fade-out runs the index is reversed, so the first-drawn, leftmost arrow
                // uses window 3 and fades out first as progressAlpha falls; during fade-in it uses
                // window 0 and appears first.
                if (!fadeInAnimator.isRunning())
                {
                    arrowIndex = NUMBER_OF_ARROWS - 1 - arrowIndex;
                }

                applyStepAlpha(arrowIndex);

                canvas.drawLine(x, top, x + arrowLength, top, paint);
                // Head lines at 225° and 135° both lie left of the tip at x + arrowLength, so
                // these arrows point right.
                canvas.drawLine(x + arrowLength, top, (float) (x + arrowLength + arrowHeadSize * Math.cos(Math.toRadians(225.))),
                        (float) (top + arrowHeadSize * Math.sin(Math.toRadians(225.))), paint);
                canvas.drawLine(x + arrowLength, top, (float) (x + arrowLength + arrowHeadSize * Math.cos(Math.toRadians(135.))),
                        (float) (top + arrowHeadSize * Math.sin(Math.toRadians(135.))), paint);

                // Each arrow starts one arrow length plus one spacing after the previous one.
                x += arrowLength + arrowSpacing;
            }
            top += 2 * offset;
        }
    }

    /**
     * Draws upward arrows.
     *
     * @param canvas  the canvas
     * @param centerX the center X
     * @param centerY the center Y
     */
    private void drawUpwardArrows(Canvas canvas, float centerX, float centerY)
    {
        for (int i = 0; i < NUMBER_OF_ARROWS; ++i)
        {
            // Arrow i uses colors[(colorIndex + i) % 4]; e.g. colorIndex 2 gives shades 2, 3, 0, 1
            // from bottom to top, so each tick shifts the shades one arrow along the column.
            paint.setColor(colors[(colorIndex + i) % NUMBER_OF_ARROWS]);
            canvas.drawLine(centerX, centerY, centerX, centerY - arrowLength, paint);
            canvas.drawLine(centerX, centerY - arrowLength, (float) (centerX + arrowHeadSize * Math.cos(startAngle)),
                    (float) (centerY - arrowLength + arrowHeadSize * Math.sin(startAngle)), paint);
            canvas.drawLine(centerX, centerY - arrowLength, (float) (centerX + arrowHeadSize * Math.cos(endAngle)),
                    (float) (centerY - arrowLength + arrowHeadSize * Math.sin(endAngle)), paint);
            // The next arrow is stacked above this one, one length plus one spacing higher.
            centerY -= (arrowLength + arrowSpacing);
        }
    }

    /**
     * Draws vertical arrows.
     *
     * @param canvas the canvas
     * @param left   the left position
     * @param top    the top position
     */
    private void drawVerticalArrows(Canvas canvas, float left, float top)
    {
        // The same symmetric two-line layout as the rows, with columns at left − offset and left +
        // offset.
        left -= offset;
        top += arrowSpacing / 2;
        for (int i = 0; i < 2; ++i)
        {
            float y = top;
            for (int j = 0; j < NUMBER_OF_ARROWS; ++j)
            {
                int arrowIndex = j;
                if (!fadeInAnimator.isRunning())
                {
                    arrowIndex = NUMBER_OF_ARROWS - 1 - arrowIndex;
                }

                applyStepAlpha(arrowIndex);

                canvas.drawLine(left, y, left, y + arrowLength, paint);
                // Here sin gives the x offset and cos the y offset, so 135° and 225° reach
                // up-right and up-left from the tip at y + arrowLength, and the arrows point down.
                canvas.drawLine(left, y + arrowLength, (float) (left + arrowHeadSize * Math.sin(Math.toRadians(135.))),
                        (float) (y + arrowLength + arrowHeadSize * Math.cos(Math.toRadians(135.))), paint);
                canvas.drawLine(left, y + arrowLength, (float) (left + arrowHeadSize * Math.sin(Math.toRadians(225.))),
                        (float) (y + arrowLength + arrowHeadSize * Math.cos(Math.toRadians(225.))), paint);

                y += arrowLength + arrowSpacing;
            }
            left += 2 * offset;
        }
    }

    /**
     * Draw arrows.
     *
     * @param canvas    the canvas
     * @param left      the left position
     * @param top       the top position
     * @param width     the width
     * @param height    the height
     */
    public void draw(Canvas canvas, float left, float top, float width, float height)
    {
        // The colour clock advances on every draw call, whatever the direction.
        advanceColorIndex();

        if (gravity == 6)
        {
            // For gravity 6 the anchor moves up by half the height, less one spacing.
            top = top - height / 2 + arrowSpacing;
        }

        if ((direction == 2 || direction == 1) && gravity == 7)
        {
            // For gravity 7 the row and column layouts shift left by two arrow steps; e.g. length
            // 20 and spacing 10 move them 60 px.
            left -= 2 * (arrowLength + arrowSpacing);
        }

        // Only the cross layout uses width and height; a direction outside 0 to 3 draws nothing.
        if (direction == 0)
        {
            drawUpwardArrows(canvas, left, top);
        }
        else if (direction == 2)
        {
            drawHorizontalArrows(canvas, left, top);
        }
        else if (direction == 1)
        {
            drawVerticalArrows(canvas, left, top);
        }
        else if (direction == 3)
        {
            drawCrossArrows(canvas, left, top, width, height);
        }
    }

    /**
     * Sets the progress alpha.
     *
     * @param progressAlpha the value of progressAlpha
     */
    @SuppressWarnings("unused")
    public void setProgressAlpha(float progressAlpha)
    {
        this.progressAlpha = progressAlpha;
    }

    /**
     * Ends the fade loop, once the owner discards these arrows.
     */
    public void stop()
    {
        // fadeOutAnimator is created in the same branch as fadeInAnimator, so checking one covers
        // both.
        if (fadeInAnimator != null)
        {
            // Listeners come off before cancel because cancelling an animator also reports
            // onAnimationEnd, which here would start the other animator and keep the loop running.
            fadeInAnimator.removeAllListeners();
            fadeOutAnimator.removeAllListeners();
            fadeInAnimator.cancel();
            fadeOutAnimator.cancel();
        }
    }

    /***********************************************************************************************
     *
     * INNER CLASS
     *
     **********************************************************************************************/

    private class AnimatorLoopListener extends AnimatorListenerAdapter
    {
        @Override
        public void onAnimationEnd(Animator animation)
        {
            // Each end starts the opposite animator, so the 1000 ms fades alternate until stop
            // removes this listener.
            if (animation == fadeInAnimator)
            {
                fadeOutAnimator.start();
            }
            else
            {
                fadeInAnimator.start();
            }
        }
    }

}
