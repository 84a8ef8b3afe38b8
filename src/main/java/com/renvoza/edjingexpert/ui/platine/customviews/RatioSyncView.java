/*
 * Draws a sync button: a background rectangle inside the padding, a centered label and, once a bpm
 * has been computed, the bpm with two decimals below it. Touches are handled only while enabled; a
 * press that ends inside the view flips the synced flag and reports it to the listener. setIsSync
 * changes the flag and the background color without notifying anyone. updateColors derives the
 * text colors from the enabled and synced flags, and startBlink runs a short timed color animation
 * through a Handler. Saved state stores the synced, bpm and enabled values in a Bundle and replays
 * the bpm and sync flags through their setters.
 */
package com.renvoza.edjingexpert.ui.platine.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;

import com.belberio.apps.renvoza.expert.le.R;

/**
 * Sync button view that displays a label and, when computed, the bpm value.
 * Toggling the sync state is notified through a {@link CheckedChangeListener}.
 */
public class RatioSyncView extends View {

    /**
     * Fallback colors used when the layout leaves the matching attribute unset.
     */
    private static final int ORANGE_COLOR = Color.parseColor("#fd9c55");
    private static final int BLACK_COLOR = Color.parseColor("#000000");
    private static final int GREY_COLOR = Color.parseColor("#414246");
    private static final int BROWN_COLOR = Color.parseColor("#BA733F");
    private static final int DARK_COLOR = Color.parseColor("#201F24");
    private static final int BRIGHT_ORANGE_COLOR = Color.parseColor("#FD9C52");

    /**
     * Loaded from assets in initAttributes, but applied to the paints only on tablets or below
     * Lollipop.
     */
    protected Typeface typeface;

    private Paint backgroundPaint;
    private Paint textPaint;
    private Paint bpmPaint;

    private String syncLabel;
    private String bpmSuffix;
    /**
     * Label currently drawn: either syncLabel alone or, on phones with a computed bpm, syncLabel
     * followed by a space and bpmSuffix.
     */
    private String displayText;
    private float bpm;

    /**
     * True from a touch down until the finger leaves the view or lifts; only a release while still
     * true toggles the sync state.
     */
    private boolean pressed;
    private boolean enabled;
    private boolean synced;
    private boolean bpmComputed;
    private boolean tablet;

    private Rect bounds;
    /**
     * Bounds of the label as measured with bpmPaint; their height spaces the label and bpm lines
     * in onDraw.
     */
    private Rect textBounds;

    private Runnable blinkRunnable;
    private Handler handler;

    private int offColor;
    private int onColor;
    private int syncedTextColor;
    private int enabledTextColor;
    private int disabledTextColor;
    private int accentTextColor;
    private int textSize;

    /**
     * Ensures the suffix is appended only once while bpm is computed; it is cleared when
     * computation is turned off.
     */
    private boolean bpmTextApplied;

    private CheckedChangeListener listener;

    public RatioSyncView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs,
                    com.renvoza.edjingexpert.R.styleable.RatioSyncView);

            try {
                offColor = a.getColor(0, DARK_COLOR);
                onColor = a.getColor(1, BRIGHT_ORANGE_COLOR);

                syncedTextColor = a.getColor(5, BLACK_COLOR);
                enabledTextColor = a.getColor(4, ORANGE_COLOR);
                disabledTextColor = a.getColor(3, GREY_COLOR);
                accentTextColor = a.getColor(2, BROWN_COLOR);

                syncLabel = a.getString(7);
                // Falls back to SYNC when the label attribute is missing.
                syncLabel = syncLabel == null ? "SYNC" : syncLabel;

                // Text size in pixels, 30 when unset; both paints use it, so one measured height
                // serves both lines.
                textSize = a.getDimensionPixelSize(8, 30);

                bpmSuffix = a.getString(6);

                String fontPath = a.getString(9);
                String defaultFontPath;
                if (fontPath != null) {
                    // A custom font path is relative to the assets fonts folder; without one, the
                    // full default path from a string resource is used.
                    typeface = Typeface.createFromAsset(getContext().getAssets(),
                            "fonts/" + fontPath);
                } else {
                    defaultFontPath = context.getString(R.string.renvoza_default_font_full_path);
                    typeface = Typeface.createFromAsset(
                            getContext().getAssets(),
                            defaultFontPath
                    );
                }

            } finally {
                a.recycle();
            }
        }

        bpmTextApplied = false;

        // The no-argument Handler binds to the looper of the constructing thread, so blink steps
        // run on that thread.
        handler = new Handler();

        // blinks the text in red twice, then restores the enabled colors
        blinkRunnable = new Runnable() {
            // Blink progress is kept inside the runnable; it counts from 0 to 4 and is reset after
            // the last step.
            private int blinkStep = 0;

            @Override
            public void run() {
                // Steps 0 and 2 show red text on the off background, and steps 1 and 3 show the
                // disabled color, each 150 ms apart. At step 4, about 600 ms after the start, the
                // enabled colors return whatever the enabled or synced state, and the background
                // stays at offColor.
                if (blinkStep < 4) {
                    if (blinkStep % 2 == 0) {
                        textPaint.setColor(Color.RED);
                        bpmPaint.setColor(Color.RED);
                        backgroundPaint.setColor(offColor);
                    } else {
                        textPaint.setColor(disabledTextColor);
                        bpmPaint.setColor(disabledTextColor);
                    }

                    invalidate();
                    blinkStep++;
                    handler.postDelayed(this, 150);
                } else {
                    // Drops any queued post of this runnable before the counter resets, ending the
                    // chain.
                    handler.removeCallbacks(blinkRunnable);
                    blinkStep = 0;
                    bpmPaint.setColor(accentTextColor);
                    textPaint.setColor(enabledTextColor);
                    invalidate();
                }
            }
        };

        displayText = syncLabel;

        // On tablets the bpm suffix is never appended to the label.
        tablet = getResources().getBoolean(R.bool.isTablet);
        bpmComputed = false;
        synced = false;
        enabled = false;
        // initialize paint
        backgroundPaint = new Paint();
        backgroundPaint.setColor(offColor);

        // bpm paint
        bpmPaint = new Paint();
        bpmPaint.setColor(accentTextColor);
        bpmPaint.setTextAlign(Paint.Align.CENTER);
        bpmPaint.setTextSize(textSize);
        bpmPaint.setAntiAlias(true);

        // text label
        textPaint = new Paint();
        textPaint.setColor(disabledTextColor);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);
        // The custom typeface is used only on tablets or on releases before Lollipop; otherwise
        // the paints keep the default typeface.
        if (typeface != null && (context.getResources().getBoolean(R.bool.isTablet)
                || Build.VERSION_CODES.LOLLIPOP > Build.VERSION.SDK_INT)) {
            textPaint.setTypeface(typeface);
            bpmPaint.setTypeface(typeface);
        }
        textBounds = new Rect();
        // Initial measurement of the label; setIsComputeBpm measures again when the text changes.
        bpmPaint.getTextBounds(displayText, 0, displayText.length(), textBounds);

        bounds = new Rect();
    }

    /**
     * Disabled wins over synced, so a disabled view shows the disabled color on both lines even
     * when synced; the background is set only by setIsSync and the blink.
     */
    private void updateColors() {
        if (!enabled) {
            textPaint.setColor(disabledTextColor);
            bpmPaint.setColor(disabledTextColor);
        } else if (synced) {
            textPaint.setColor(syncedTextColor);
            bpmPaint.setColor(accentTextColor);
        } else {
            textPaint.setColor(enabledTextColor);
            bpmPaint.setColor(accentTextColor);
        }
    }

    public void startBlink() {
        // The first blink step runs on the next pass of the handler's message loop, not
        // immediately.
        handler.post(blinkRunnable);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawRect(bounds, backgroundPaint);

        // x is the center because both paints align text to the center; y is a baseline that
        // centers one line vertically, for example a height of 100 with a text height of 20 gives
        // 60.
        int xPos = (getMeasuredWidth() / 2);
        int yPos = ((getMeasuredHeight() + textBounds.height()) / 2);

        // With a bpm, the two lines move one text height each way: with the numbers above, the bpm
        // baseline is 80 and the label baseline is 40. The bpm is formatted in the default locale,
        // so 128.5 shows as 128.50 or with a comma separator.
        if (bpmComputed) {
            //draw bpm and text
            canvas.drawText(String.format("%.2f", bpm), xPos, yPos + textBounds.height(), bpmPaint);
            canvas.drawText(displayText, xPos, yPos - textBounds.height(), textPaint);
        } else {
            //draw classical text only
            canvas.drawText(displayText, xPos, yPos, textPaint);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // The background fills only the area inside the padding.
        bounds.set(getPaddingLeft(), getPaddingTop(),
                getMeasuredWidth() - getPaddingRight(),
                getMeasuredHeight() - getPaddingBottom());
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;

            super.onRestoreInstanceState(bundle.getParcelable(Keys.SAVED_INSTANCE));
            // enabled is assigned before setIsSync so that updateColors picks colors for the
            // restored enabled state.
            synced = bundle.getBoolean(Keys.IS_SYNC);
            bpmComputed = bundle.getBoolean(Keys.IS_BPM_COMPUTED);
            bpm = bundle.getFloat(Keys.BPM);
            enabled = bundle.getBoolean(Keys.IS_ENABLE);
            // displayText itself is not saved; setIsComputeBpm rebuilds the label text and its
            // measured bounds.
            setIsComputeBpm(bpmComputed);
            setIsSync(synced);
        } else {
            super.onRestoreInstanceState(BaseSavedState.EMPTY_STATE);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // pressed and blink progress are not saved, so a restored view starts with neither.
        final Parcelable superState = super.onSaveInstanceState();
        final Bundle bundle = new Bundle();

        bundle.putParcelable(Keys.SAVED_INSTANCE, superState);

        bundle.putBoolean(Keys.IS_SYNC, synced);
        bundle.putBoolean(Keys.IS_BPM_COMPUTED, bpmComputed);
        bundle.putFloat(Keys.BPM, bpm);
        bundle.putBoolean(Keys.IS_ENABLE, enabled);

        return bundle;
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        // We ignore event if view is disabled
        if (!enabled) {
            // A disabled view leaves the touch unconsumed.
            return false;
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressed = true;
                invalidate();
                // Consuming the down event is what lets the view receive the move and up events
                // that follow.
                return true;

            case MotionEvent.ACTION_MOVE:
                // Leaving the view's rectangle cancels the press; moving back inside does not
                // restore it.
                if (event.getX() < 0
                        || event.getX() > getMeasuredWidth()
                        || event.getY() > getMeasuredHeight()
                        || event.getY() < 0) {
                    pressed = false;
                    invalidate();
                }
                break;

            case MotionEvent.ACTION_UP:
                if (pressed) {
                    pressed = false;
                    // Only the flag changes here; the background and text colors update only when
                    // setIsSync is called.
                    synced = !synced;

                    // Notify the listener for check state change with current synced value
                    if (listener != null) {
                        listener.onCheckChanged(synced);
                    }

                    invalidate();
                }
                return true;
        }

        return false;
    }

    /**
     * Setter of bpm value computed ({@link RatioSyncView#setBpm(float)} should have been used
     * before)
     *
     * @param computed boolean value (true if we should display text, false otherwise)
     */
    public void setIsComputeBpm(boolean computed) {
        bpmComputed = computed;

        if (bpmComputed) {
            //Set the bpm suffix only once
            if (!tablet && !bpmTextApplied) {
                // Without a suffix attribute the label stays unchanged; with one, for example SYNC
                // and BPM, it becomes SYNC BPM.
                displayText = bpmSuffix == null ? syncLabel : syncLabel.concat(" ").concat(bpmSuffix);
                bpmTextApplied = true;
            }

            // Measured again on every call with true, because the label may have just grown.
            bpmPaint.getTextBounds(displayText, 0, displayText.length(), textBounds);
        } else {
            // Turning computation off restores the plain label and allows the suffix to be
            // appended again next time.
            displayText = syncLabel;
            bpmTextApplied = false;
        }

        invalidate();
    }

    /**
     * Change bpm value
     *
     * @param bpm float value
     */
    public void setBpm(float bpm) {
        // Stored and redrawn, but shown only while bpmComputed is true.
        this.bpm = bpm;
        invalidate();
    }

    /**
     * State setter of current enable state
     *
     * @param enable boolean value
     */
    public void setIsEnable(boolean enable) {
        // Also gates onTouchEvent, so a disabled view ignores touches.
        enabled = enable;

        updateColors();

        invalidate();
    }

    /**
     * Set sync state
     *
     * @param isSync The new state
     */
    public void setIsSync(boolean isSync) {
        // Unlike a touch release, this setter never calls the listener.
        synced = isSync;

        backgroundPaint.setColor(isSync ? onColor : offColor);

        updateColors();

        invalidate();
    }

    /**
     * Setter of a checkListener
     *
     * @param listener {@see CheckedChangeListener}
     */
    public void setOnCheckedChangeListener(CheckedChangeListener listener) {
        // Only one listener is kept; a new one replaces the previous one, and null removes it.
        this.listener = listener;
    }

    /**
     * Interface definition for a callback to be invoked when a sync button state change
     */
    public interface CheckedChangeListener {
        /**
         * Called when the sync state has changed.
         *
         * @param isChecked The new checked state
         */
        void onCheckChanged(boolean isChecked);
    }

    /**
     * Bundle keys shared by save and restore.
     */
    private interface Keys {
        String SAVED_INSTANCE = "Bundle.Keys.SAVED_INSTANCE";
        String IS_SYNC = "Bundle.Keys.IS_SYNC";
        String IS_BPM_COMPUTED = "Bundle.Keys.IS_BPM_COMPUTED";
        String BPM = "Bundle.Keys.BPM";
        String IS_ENABLE = "Bundle.Keys.IS_ENABLE";
    }
}
