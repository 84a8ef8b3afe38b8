/*
 * Panel for correcting a deck's tempo grid: a rounded track panel on the left holds a beat-list
 * label, a tap area, and divide, reset and multiply buttons, with a spectrum view and a done
 * button on the right. setDeckId binds the view to the deck's first controller and registers it as
 * manual-correction observer. The button and tap handlers mark a correction as pending and call
 * the controller or the spectrum. refreshAfterAnalysis then reads the new bpm, saves the preload
 * if a correction was pending and recomputes the enabled buttons from the stored original and
 * modified preload data. onMeasure computes child sizes and trackRect, which onLayout and onDraw
 * then use.
 */
package com.renvoza.edjingexpert.ui.platine.customviews;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.belberio.android.sdk.multisource.datamodels.Data;
import com.belberio.android.sdk.soundsystem.library.deck.SSDeck;
import com.belberio.android.sdk.soundsystem.library.deck.SSDeckController;
import com.belberio.android.sdk.soundsystem.library.event.SSManualCorrectionObserver;
import com.belberio.android.sdk.soundsystem.library.ui.spectrums.BpmEditSpectrumGlSurfaceView;
import com.belberio.android.sdk.soundsystem.library.utils.preloaddata.PreLoadDataUtils;
import com.belberio.apps.renvoza.expert.le.R;
import com.renvoza.core.automix.DeckManager;
import com.renvoza.core.database.PreLoadDatabaseHelper;
import com.renvoza.core.models.PreLoadData;

public class EditBpmView extends ViewGroup implements SSManualCorrectionObserver {

    private static final int DEFAULT_BACKGROUND_COLOR = Color.parseColor("#2B2C30");
    private static final int DEFAULT_TEXT_COLOR = Color.parseColor("#4B4B4E");

    private int marginVertical;
    private int marginHorizontal;
    private int textSize;
    private int labelPadding;
    private int sideInset;
    private int buttonSpacing;
    private int tapTapMargin;
    private int cornerRadius;

    private int backgroundColor;
    private int textColor;

    private String beatListLabel;
    private String resetLabel;
    private Paint backgroundPaint;
    private Paint textPaint;

    private BpmEditSpectrumGlSurfaceView spectrumView;
    private Button multiplyButton;
    private Button divideButton;
    private Button resetButton;
    private TapTapView tapTapView;
    private ImageButton doneButton;
    private int deckId;
    private float bpm;
    /**
     * Set by multiply, divide and completed taps, and cleared by reset, by a failed tap and after
     * refreshAfterAnalysis saves the preload; it decides whether a finished analysis gets
     * persisted.
     */
    private boolean manualCorrectionPending;
    private SSDeckController deckController;
    private ScaleGestureDetector scaleDetector;
    /**
     * Running product of pinch scale factors for the current gesture, sent to the spectrum and set
     * back to 1 when a pinch ends.
     */
    private float zoomScale = 1f;
    private PreLoadDatabaseHelper dataManager;
    /**
     * Bounds of the left-hand track panel, set in onMeasure; onLayout reads it to centre the tap
     * view and onDraw reads it for the background and label.
     */
    private RectF trackRect;
    /**
     * Last toast shown for a failed tap, kept so the next failure can cancel it before showing its
     * own.
     */
    private Toast toast;

    // PUBLIC PLUMBING

    public EditBpmView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    // PRIVATE PLUMBING

    private void init(Context context, AttributeSet attrs) {
        // A ViewGroup skips onDraw by default; clearing this flag lets the rounded panel and label
        // be painted.
        setWillNotDraw(false);

        if (attrs != null) {
            TypedArray attributes = context.obtainStyledAttributes(attrs, com.renvoza.edjingexpert.R.styleable.EditBpmView);

            try {
                // Attributes are read by styleable index with raw pixel defaults; without attrs
                // these fields keep their zero values and beatListLabel stays null until
                // setDeckId.
                marginVertical = attributes.getDimensionPixelOffset(7, 15);
                marginHorizontal = attributes.getDimensionPixelOffset(6, 15);
                textSize = attributes.getDimensionPixelOffset(12, 18);
                labelPadding = attributes.getDimensionPixelOffset(17, 15);
                sideInset = attributes.getDimensionPixelOffset(18, 25);
                buttonSpacing = attributes.getDimensionPixelOffset(14, 5);
                tapTapMargin = attributes.getDimensionPixelOffset(16, 10);
                cornerRadius = attributes.getDimensionPixelOffset(13, 25);

                backgroundColor = attributes.getColor(9, DEFAULT_BACKGROUND_COLOR);
                textColor = attributes.getColor(11, DEFAULT_TEXT_COLOR);

                deckId = attributes.getInt(3, 0);
                // Deck id 1 selects the letter B and every other id A, the same rule setDeckId
                // applies.
                beatListLabel = getResources().getString(R.string.editBpm_beatlist, deckId == 1 ? "B" : "A");
            } finally {
                attributes.recycle();
            }
        }

        backgroundPaint = new Paint();
        backgroundPaint.setColor(backgroundColor);

        resetLabel = getResources().getString(R.string.editBpm_Reset);

        trackRect = new RectF();

        textPaint = new Paint();
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
    }

    /**
     * Only deck 1 gets the alternate button text colors and tap border color; other decks keep
     * what the layout set. Uses the children found in onFinishInflate, so it must not run before
     * inflation ends.
     */
    private void applyDeckBTheme(int deckId) {
        if (deckId == 1) {
            Resources resources = getResources();

            // Apply buttons color
            ColorStateList colorStateList = resources.getColorStateList(R.color.edit_bpm_button_selector_deck_b);
            multiplyButton.setTextColor(colorStateList);
            divideButton.setTextColor(colorStateList);
            resetButton.setTextColor(colorStateList);

            // Apply tap tap border color
            int borderColor = resources.getColor(R.color.editBpmTapTapBorderDeckB);
            tapTapView.setColorBorderActivate(borderColor);
        }
    }

    private void updateButtonStates() {
        // Posted so the enable states are set on the UI thread. The defaults are divide and
        // multiply enabled and reset disabled, and the stored preload data can then change them.
        post(new Runnable() {
            @Override
            public void run() {
                divideButton.setEnabled(true);
                multiplyButton.setEnabled(true);
                resetButton.setEnabled(false);

                tapTapView.reset();

                // Tapping is accepted only while the deck is playing.
                tapTapView.setIsClickable(deckController.isPlaying());
                DeckManager deckManager = DeckManager.getInstance(getContext());
                Data data = deckManager.getLoadedTrack(deckId);
                if (data != null) {
                    PreLoadData preloadData = dataManager.getPreloadData(data.getDataId());
                    // Reset and the halve/double limits apply only when the loaded track has a
                    // modified, non-original preload record.
                    if (preloadData != null && !preloadData.isOriginalPreloadData) {
                        PreLoadData preloadDataOriginal = dataManager.getOriginalPreloadData(data.getDataId());
                        // Handle to the BPM
                        float bpm = PreLoadDataUtils.extractBpm(preloadDataOriginal.jsonPreloadData);
                        float bpmMod = PreLoadDataUtils.extractBpm(preloadData.jsonPreloadData);
                        if (bpmMod > 0 && bpm > 0) { 					// if bpm and bpmMod were extracted properly we can save edition
                            resetButton.setEnabled(true);
                            // disable the multiply/divide button when the bpm is already doubled/halved from the original
                            if (bpmMod <= bpm * 2f + bpm * 0.05 &&
                                    bpmMod >= bpm * 2f - bpm * 0.05) {
                                multiplyButton.setEnabled(false);
                            } else if (bpmMod <= (bpm / 2f) + bpm * 0.05 &&
                                    bpmMod >= (bpm / 2f) - bpm * 0.05) {
                                divideButton.setEnabled(false);
                            }
                        }
                    }
                }
            }
        });
    }

    private void updateBpmLabel() {
        // ensure that this is done on the ui thread
        post(new Runnable() {
            @Override
            public void run() {
                // One decimal place, so a bpm of 126 shows the reset label, a line break and
                // 126.0.
                resetButton.setText(resetLabel + "\n" + String.format("%1$.1f", bpm));
            }
        });
    }

    // PUBLIC API

    public void setDeckId(int deckId) {
        this.deckId = deckId;

        applyDeckBTheme(this.deckId);

        if (deckController != null) {
            // Drops the observer from the previous deck's controller before switching, so
            // callbacks from the old deck stop reaching this view.
            deckController.getSSDeckControllerCallbackManager().removeManualCorrectionObserver(this);
        }
        // Takes the first controller listed for the id.
        this.deckController = SSDeck.getInstance().getDeckControllersForId(this.deckId).get(0);
        dataManager = PreLoadDatabaseHelper.getInstance();
        beatListLabel = getResources().getString(R.string.editBpm_beatlist, this.deckId == 1 ? "B" : "A");
        if (deckController != null) {
            deckController.getSSDeckControllerCallbackManager().addManualCorrectionObserver(this);
        }

        // The shown tempo is the analysed bpm scaled by pitch; for example, 120 at pitch 1.05
        // gives 126.0.
        bpm = deckController.getBpm() * deckController.getPitch();
        updateBpmLabel();

        // Button states read the loaded track, so they are refreshed only when the deck has one.
        if (deckController.isLoaded()) {
            updateButtonStates();
        }
    }

    public void refreshAfterAnalysis() {
        spectrumView.onComputationComplete();

        bpm = deckController.getBpm() * deckController.getPitch();
        updateBpmLabel();

        // Only a correction made through this view is saved; clearing the flag keeps a later
        // analysis from saving again.
        if (manualCorrectionPending) {
            DeckManager.getInstance(getContext()).savePreloadForDeck(deckId);

            manualCorrectionPending = false;
        }

        // Re-enables the controls that the multiply, divide and reset handlers disabled, within
        // the limits the preload data sets.
        updateButtonStates();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removing before adding keeps a single registration when the view is attached again while
        // still registered.
        if (deckController != null) {
            deckController.getSSDeckControllerCallbackManager().removeManualCorrectionObserver(this);
            deckController.getSSDeckControllerCallbackManager().addManualCorrectionObserver(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (deckController != null) {
            deckController.getSSDeckControllerCallbackManager().removeManualCorrectionObserver(this);
        }
        super.onDetachedFromWindow();
    }

    // DRAWING
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // trackRect is set in onMeasure, so the panel has no size before the first measure.
        canvas.drawRoundRect(trackRect, cornerRadius, cornerRadius, backgroundPaint);

        String text = beatListLabel;
        // The baseline sits halfway between the top margin and the tap view's top; margin 15 and
        // tap top 115 give y = 65. The label is centred horizontally on the track panel.
        canvas.drawText(text, trackRect.centerX(), marginVertical + (tapTapView.getTop() - marginVertical) / 2, textPaint);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        doneButton = (ImageButton) findViewById(R.id.doneButton);

        multiplyButton = (Button) findViewById(R.id.multiplyButton);
        multiplyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the correction pending and locks every control until refreshAfterAnalysis
                // recomputes their states after the spectrum applies the change.
                manualCorrectionPending = true;
                resetButton.setEnabled(false);
                divideButton.setEnabled(false);
                multiplyButton.setEnabled(false);
                tapTapView.setIsClickable(false);
                tapTapView.reset();
                spectrumView.onMultiplicationButtonClick();
            }
        });
        divideButton = (Button) findViewById(R.id.divideButton);

        divideButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                manualCorrectionPending = true;
                resetButton.setEnabled(false);
                divideButton.setEnabled(false);
                multiplyButton.setEnabled(false);
                tapTapView.setIsClickable(false);
                tapTapView.reset();
                spectrumView.onDivisionButtonClick();
            }
        });

        tapTapView = (TapTapView) findViewById(R.id.taptapView);
        // Each tap forwards a correction to the controller and enables reset; onTapsComplete marks
        // the correction pending and disables reset until the analysis finishes.
        tapTapView.setOnTouchTapTapEvent(new TapTapView.TapTapListener() {
            @Override
            public void onTapsComplete() {
                manualCorrectionPending = true;
                tapTapView.reset();
                resetButton.setEnabled(false);
            }

            @Override
            public void onTap() {
                deckController.manualAnalyzeCorrection();
                resetButton.setEnabled(true);
                divideButton.setEnabled(false);
                multiplyButton.setEnabled(false);
            }
        });

        spectrumView = (BpmEditSpectrumGlSurfaceView) findViewById(R.id.bpmedit);

        resetButton = (Button) findViewById(R.id.resetButton);
        resetButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset does not mark a correction pending, so the analysis that follows is not
                // saved. The modified preload record is deleted, and the controller reanalyses
                // from the original data when there is any.
                manualCorrectionPending = false;
                resetButton.setEnabled(false);
                divideButton.setEnabled(false);
                multiplyButton.setEnabled(false);
                tapTapView.setIsClickable(false);
                tapTapView.reset();
                DeckManager deckManager = DeckManager.getInstance(getContext());
                Data data = deckManager.getLoadedTrack(deckId);
                if (data != null) {
                    PreLoadData preloadDataOriginal = dataManager.getOriginalPreloadData(data.getDataId());
                    dataManager.deleteNonOriginal(data.getDataId());
                    if (preloadDataOriginal != null) {
                        deckController.resetAnalyseWithPreloadAnalyseData(preloadDataOriginal.jsonPreloadData);
                    }
                }
            }
        });

        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureListener());
        spectrumView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // The scale detector sees every event first, so isInProgress already reflects this
                // event, and pan events are suppressed while a pinch runs. The pan phases passed
                // are 0 for down, 1 for move and 2 for up.
                scaleDetector.onTouchEvent(event);

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (!scaleDetector.isInProgress())
                            spectrumView.onPan(event.getX(), 0);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (!scaleDetector.isInProgress())
                            spectrumView.onPan(event.getX(), 1);
                        break;
                    case MotionEvent.ACTION_UP:
                        if (!scaleDetector.isInProgress())
                            spectrumView.onPan(event.getX(), 2);
                        break;
                    default:
                        break;
                }
                // Consuming every event keeps the following move and up events coming to this
                // listener.
                return true;
            }
        });
        // Initial state before any deck or track data is known: halving and doubling are allowed,
        // and there is nothing to reset.
        multiplyButton.setEnabled(true);
        divideButton.setEnabled(true);
        resetButton.setEnabled(false);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Relies on the sizes from onMeasure and on trackRect. Divide, reset and multiply sit left
        // to right above the bottom margin, separated by buttonSpacing; divide borrows reset's
        // width, which onMeasure makes equal to the others.
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();

        int buttonTop, buttonBottom;
        buttonBottom = h - marginVertical;
        int buttonHeight = resetButton.getMeasuredHeight();
        buttonTop = buttonBottom - buttonHeight;
        divideButton.layout(marginHorizontal, buttonTop, marginHorizontal + resetButton.getMeasuredWidth(), buttonBottom);

        resetButton.layout(divideButton.getRight() + buttonSpacing, buttonTop,
                divideButton.getRight() + buttonSpacing + resetButton.getMeasuredWidth(), buttonBottom);
        multiplyButton.layout(resetButton.getRight() + buttonSpacing, buttonTop,
                resetButton.getRight() + buttonSpacing + multiplyButton.getMeasuredWidth(), buttonBottom);
        // The tap view is centred vertically in the whole view and horizontally within the track
        // panel's width, offset by the left margin.
        int taptapTop = (h - tapTapView.getMeasuredHeight()) / 2;
        tapTapView.layout(((int) trackRect.width() - tapTapView.getMeasuredWidth()) / 2 + marginHorizontal, taptapTop,
                ((int) trackRect.width() - tapTapView.getMeasuredWidth()) / 2 + marginHorizontal + tapTapView.getMeasuredWidth(),
                taptapTop + tapTapView.getMeasuredHeight());
        // The done button occupies the top-right corner, and the spectrum sits directly to its
        // left, spanning the height between the vertical margins.
        doneButton.layout(w - doneButton.getMeasuredWidth() - marginHorizontal, marginVertical,
                w - marginHorizontal, marginVertical + doneButton.getMeasuredHeight());

        spectrumView.layout(doneButton.getLeft() - spectrumView.getMeasuredWidth(), marginVertical,
                doneButton.getLeft(), h - marginVertical);
    }

    @Override
    public void onManualAnalyzeCorrectorTapFailed(final int errorCode, SSDeckController deckController) {
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // After half a second the pending correction is dropped, and the tap view and
                // buttons are restored.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        manualCorrectionPending = false;
                        tapTapView.reset();
                        updateButtonStates();
                    }
                }, 500);
                String toastMessage = getResources().getString(R.string.edit_bpm_error_sound_system);
                // Codes -1, -7 and -6 pick specific messages; any other code keeps the generic
                // sound-system message.
                switch (errorCode) {
                    case -1:
                        toastMessage = getResources().getString(R.string.edit_bpm_error_tap_too_long);
                        break;
                    case -7:
                        toastMessage = getResources().getString(R.string.edit_bpm_error_tap_too_low);
                        break;
                    case -6:
                        toastMessage = getResources().getString(R.string.edit_bpm_error_tap_too_high);
                        break;
                }
                // Cancels the previous toast so repeated failures replace the message rather than
                // queue behind it.
                if (toast != null) {
                    toast.cancel();
                }
                toast = Toast.makeText(getContext(), toastMessage, Toast.LENGTH_SHORT);
                toast.show();
            }
        });
    }

    // MEASURING
    @Override
    protected void onMeasure(int w, int h) {
        super.onMeasure(w, h);

        int tapTapDim = 0; // width and height / square
        int gridWidth = 0; // width of each button in the bpm
        int gridHeight = 0; // height of each button in the bpm
        int dimSlice = 0; // minimum slice of the view
        int trackWidth = 0; 	// the track shape's width
        int spectrumWidth = 0; // the spectrum view's width

        // Width and height come from the superclass measure; only the width is reduced by the side
        // margins before it is sliced.
        w = getMeasuredWidth();
        h = getMeasuredHeight();

        w = w - (marginHorizontal * 2);					// don't expand outside of container's margin restrictions

        // With a measured width of 1000 and margins of 15, w is 970, a slice 48, the track 339,
        // the tap square 289 with inset 25, each button 109 wide with spacing 5 and the spectrum
        // 568. The track then runs from 15 to 354, the spectrum from 369 to 937 and the done
        // button from 937 to 985.
        dimSlice = w / 20; 									// 20 full slices in the usable width
        trackWidth = w * 7 / 20;							// the track panel takes up 7 slices
        tapTapDim = trackWidth - (sideInset * 2);			// inset on each side for the tapTap button
        gridHeight = h / 7;									// each button takes a seventh of the height
        gridWidth = (trackWidth - (buttonSpacing * 2)) / 3;				// reserve some space between the buttons
        spectrumWidth = w - trackWidth - dimSlice - marginHorizontal; 				// remaining space

        multiplyButton.measure(MeasureSpec.makeMeasureSpec(gridWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(gridHeight, MeasureSpec.EXACTLY));
        divideButton.measure(MeasureSpec.makeMeasureSpec(gridWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(gridHeight, MeasureSpec.EXACTLY));
        resetButton.measure(MeasureSpec.makeMeasureSpec(gridWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(gridHeight, MeasureSpec.EXACTLY));

        tapTapView.measure(MeasureSpec.makeMeasureSpec(tapTapDim, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(tapTapDim, MeasureSpec.EXACTLY));
        // The done button and the spectrum both take the full height minus both vertical margins;
        // the done button is one slice wide.
        doneButton.measure(MeasureSpec.makeMeasureSpec(dimSlice, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h - marginVertical * 2, MeasureSpec.EXACTLY));
        spectrumView.measure(MeasureSpec.makeMeasureSpec(spectrumWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h - marginVertical * 2, MeasureSpec.EXACTLY));

        // track panel on the left
        trackRect.set(marginHorizontal, marginVertical, trackWidth + marginHorizontal, h - marginVertical);
    }

    //
    // utilities
    //
    class ScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Factors multiply, so two steps of 1.2 from 1 give 1.44, and the result is clamped to
            // between 0.1 and 5.0. The second argument gives the spectrum the pinch phase: 0
            // begin, 1 scale, 2 end.
            zoomScale *= detector.getScaleFactor();

            // Don't let the object get too small or too large.
            zoomScale = Math.max(0.1f, Math.min(zoomScale, 5.0f));

            spectrumView.onPinch(zoomScale, 1);

            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            zoomScale *= detector.getScaleFactor();

            spectrumView.onPinch(zoomScale, 0);

            return super.onScaleBegin(detector);
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            zoomScale *= detector.getScaleFactor();

            spectrumView.onPinch(zoomScale, 2);

            // reset the zoom scale for the next pinch operation
            zoomScale = 1;

            super.onScaleEnd(detector);
        }

    }
}
