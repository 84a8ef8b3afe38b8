/*
 * startRefreshVinyl starts a loop in which run invalidates the view and re-posts itself for the
 * next animation frame, until stopRefreshVinyl clears the flag. Each onDraw reads the deck's
 * current time to rotate a marker line. setNextTrack, setTransitionProgress and onTransitionEnd
 * control the progress arc, which is drawn only while a next track is set.
 */
package com.renvoza.core.ui.automix;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.belberio.android.sdk.multisource.datamodels.Track;
import com.belberio.android.sdk.soundsystem.library.deck.SSDeck;
import com.belberio.android.sdk.soundsystem.library.deck.SSDeckController;

/**
 * A record turning with the playback of the automix's active deck (33 1/3 turns a minute), with a
 * centre circle in the beat colour. While a transition runs, an arc around the record shows its
 * progress; when it ends, the view follows the other deck.
 */
public class AutomixVinylView extends View implements Runnable {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArcRect = new RectF();
    private int mDeckId;
    private int mCircleBeatColor = Color.WHITE;
    private float mTransitionProgress;
    private Track mNextTrack;
    private boolean mRefreshing;

    public AutomixVinylView(Context context) {
        super(context);
    }

    public AutomixVinylView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutomixVinylView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDeck(int deckId) {
        mDeckId = deckId;
        invalidate();
    }

    public void setCircleBeatColor(int color) {
        mCircleBeatColor = color;
        invalidate();
    }

    /**
     * The track the running transition brings in.
     */
    public void setNextTrack(Track track) {
        mNextTrack = track;
        // A new incoming track restarts the arc from empty.
        mTransitionProgress = 0f;
        invalidate();
    }

    /**
     * @param progress transition progress, from 0 to 1.
     */
    public void setTransitionProgress(float progress) {
        // Clamped, so 1.3 draws a full ring and -0.2 draws none.
        mTransitionProgress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    public void onTransitionEnd() {
        mNextTrack = null;
        mTransitionProgress = 0f;
        // Switches deck 0 to 1 and 1 to 0; any other id goes to 0.
        setDeck(mDeckId == 0 ? 1 : 0);
    }

    public void startRefreshVinyl() {
        mRefreshing = true;
        postOnAnimation(this);
    }

    public void stopRefreshVinyl() {
        mRefreshing = false;
        removeCallbacks(this);
    }

    @Override
    public void run() {
        invalidate();
        if (mRefreshing) {
            // Re-posts only while refreshing, so stopRefreshVinyl ends the loop even if a frame is
            // already queued.
            postOnAnimation(this);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy) * 0.9f;
        // Before the view has a size, nothing is drawn and no deck is queried.
        if (radius <= 0) {
            return;
        }
        SSDeckController deck = SSDeck.getInstance().getDeckControllersForId(mDeckId).get(0);
        // The record turns 33 1/3 times a minute. For example, at 450 ms: 450/60000 × 100/3 = 0.25
        // turns, which is 90 degrees.
        float angle = (deck.getCurrentTimeMilliseconds() / 60000f) * (100f / 3f) * 360f;

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.rgb(20, 20, 20));
        canvas.drawCircle(cx, cy, radius, mPaint);
        mPaint.setColor(mCircleBeatColor);
        canvas.drawCircle(cx, cy, radius * 0.3f, mPaint);

        canvas.save();
        // The modulo keeps the rotation under 360 degrees as playback time grows.
        canvas.rotate(angle % 360f, cx, cy);
        mPaint.setColor(Color.rgb(90, 90, 90));
        mPaint.setStrokeWidth(radius * 0.03f);
        canvas.drawLine(cx, cy - radius * 0.35f, cx, cy - radius * 0.95f, mPaint);
        canvas.restore();

        if (mNextTrack != null) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(radius * 0.05f);
            mPaint.setColor(mCircleBeatColor);
            mArcRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
            // The arc starts at 12 o'clock (-90 degrees) and sweeps clockwise, so progress 0.25
            // draws a quarter ring.
            canvas.drawArc(mArcRect, -90f, 360f * mTransitionProgress, false, mPaint);
        }
    }
}
