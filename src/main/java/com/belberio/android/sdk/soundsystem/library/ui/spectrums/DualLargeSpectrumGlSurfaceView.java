/*
 * Draws two deck spectrums, one above the other, through a native renderer reached via
 * SpectrumController, and turns touches on either half into a seek or a scratch on that half's
 * deck. The constructor reads the seconds shown, the deck ids and the colors from XML attributes.
 * initWithDeckId must then bind the two deck controllers and install the inner Renderer, which
 * creates the native renderer on the GL thread and keeps its handle in mJniRendererId.
 * surfaceDestroyed releases that handle on the main thread. Color setters and touch handlers reach
 * the native side only while that handle is valid and the surface is live; all color setters
 * except setCueColorForIndex still store their value, so a later renderer picks it up. In portrait
 * orientation no native renderer is created at all.
 */
package com.belberio.android.sdk.soundsystem.library.ui.spectrums;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.belberio.android.sdk.library.R;
import com.belberio.android.sdk.soundsystem.library.deck.SSDeck;
import com.belberio.android.sdk.soundsystem.library.deck.SSDeckController;
import com.belberio.android.sdk.soundsystem.library.event.SSCurrentTimeOnTrackListener;
import com.belberio.android.sdk.soundsystem.library.ui.GLConfigChooser;
import com.belberio.android.sdk.soundsystem.library.ui.GLContextFactory;
import com.belberio.android.sdk.soundsystem.library.ui.SpectrumController;
import com.belberio.android.sdk.soundsystem.library.ui.utils.ColorGL;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Dual large spectrum surface view.
 */
public class DualLargeSpectrumGlSurfaceView extends GLSurfaceView implements View.OnTouchListener {

    /**
     * Full turn in radians, one factor of the scratch angle computed in angleFromX.
     */
    private static final float DOUBLE_PI = (float) (2 * Math.PI);
    /**
     * Constant factor in angleFromX; together with DOUBLE_PI it maps each displayed second to
     * 2π·0.55 ≈ 3.456 radians when x is 0 and pitch is 1.
     */
    private static final float SECOND_BY_TURN = 0.55f;

    /**
     * Marks that no seek gesture is in progress. It is also the value onTouchUp returns when
     * nothing was seeked or scratched, which onTouch compares against.
     */
    private static final int INVALID_SEEKING_DECK_ID = -1;
    private static final int INVALID_SCRATCHING_DECK_ID = -1;
    /**
     * Bound to the main looper, so runnables posted from surfaceDestroyed run on the UI thread
     * whatever thread calls it.
     */
    private final Handler mUiHandler = new Handler(Looper.getMainLooper());

    /**
     * Deck ids of the top and bottom halves, first read from XML and then replaced by
     * initWithDeckId. They index the two-slot mDeck array, so each must be 0 or 1 once decks are
     * bound.
     */
    private int mTopDeckId = -1;
    private int mBottomDeckId = -1;

    /**
     * Handle of the native renderer. It stays at INVALID_RENDERER_ID until the inner renderer
     * creates one on the GL thread, and is set back to it on the main thread when the surface is
     * destroyed. A byte -1 widens to int -1, so comparisons with the int constant hold.
     */
    private byte mJniRendererId = INVALID_RENDERER_ID;
    private static final int INVALID_RENDERER_ID = -1;

    /**
     * Seconds shown across the view; the constructor falls back to 4, and in this class the value
     * feeds only the scratch angle.
     */
    private float mDisplaySecond = 0f;
    /**
     * Default colors. The constructor replaces the six frequency colors and the background with
     * attribute or resource values; the rest keep these literals until a setter changes them.
     */
    private int mTopLowFreqColor = 0xFF37383C;
    private int mTopMedFreqColor = 0xFFFAA644;
    private int mTopHighFreqColor = 0xFFFA9144;
    private int mBottomLowFreqColor = 0xFF37383C;
    private int mBottomMedFreqColor = 0xFFFFFFFF;
    private int mBottomHighFreqColor = 0xFFA7AAB4;
    private int mBackgroundColor = 0xFF18181B;
    private int mTopLoopBorderColor = 0xFFFD9C55;
    private int mTopLoopRectColor = 0x4DFD9C55;
    private int mBottomLoopBorderColor = 0xFFFFFFFF;
    private int mBottomLoopRectColor = 0x4DFFFFFF;
    private int mBeatListColor = 0xFF303032;
    private int mBeatListSequenceColor = 0xFFBEBEBE;
    private int mSleepPositionColor = 0xFFBEBEBE;
    private int mRollColor = 0x59FFFFFF;
    private int mSeekLineColor = 0xFFFF0000;
    private int mEndOfTrackColor = 0x4DFF0000;
    private int mRepereColor = 0xFFFF0000;
    private int mProgressBarColor = 0x80000000;
    private int mTopProgressLimitColor = 0xFFFD9C55;
    private int mBottomProgressLimitColor = 0xFFFFFFFF;

    //Deck
    private SSDeckController[] mDeck;

    /**
     * Cue colors read in the constructor. initWithDeckId hands this same array object to the inner
     * renderer, so a write to a slot here is seen there too.
     */
    private ColorGL[] mCueColors = null;

    private SpectrumController mSpectrumController;

    /**
     * Created by initWithDeckId and null before it runs.
     */
    private DualSpectrumRenderer mDualSpectrumRenderer = null;

    /**
     * Measured width in pixels from onMeasure. It divides touch x into seek ratios and scratch
     * angles, and sizes the native renderer; it is 0 before the first measure pass.
     */
    private int mWidth;

    // 1: seek mode, 2: scratch mode
    private int mMode = 1;

    /**
     * Deck id of the current seek gesture, set on touch down and cleared on touch up, so moves and
     * ups without a prior down do nothing.
     */
    private int mSeekingDeckId = INVALID_SEEKING_DECK_ID;

    /**
     * Plays the same role as mSeekingDeckId, for scratch mode.
     */
    private int mScratchingDeck = INVALID_SCRATCHING_DECK_ID;

    /**
     * Called after a delay once a seek or scratch ends. The delayed task reads the field again
     * when it runs, so clearing the field stops a pending callback.
     */
    private SSCurrentTimeOnTrackListener mCurrentTimeOnTrackListener = null;


    /**
     * Reads all styling from the DualLargeSpectrumGlSurfaceView attributes, then installs the EGL
     * context factory and config chooser. GLSurfaceView requires both before setRenderer, which is
     * called later, in initWithDeckId. Deck ids read here are only defaults until initWithDeckId
     * replaces them.
     */
    public DualLargeSpectrumGlSurfaceView(Context context, AttributeSet attrs) throws Exception {
        super(context, attrs);

        final TypedArray styleArray = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.DualLargeSpectrumGlSurfaceView,
                0, 0);

        try {
            mTopDeckId = styleArray.getInteger(R.styleable.DualLargeSpectrumGlSurfaceView_topDeckId, -1);
            mBottomDeckId = styleArray.getInteger(R.styleable.DualLargeSpectrumGlSurfaceView_bottomDeckId, -1);
            // Falls back to 4 seconds when the attribute is absent.
            mDisplaySecond = styleArray.getFloat(R.styleable.DualLargeSpectrumGlSurfaceView_displaySecondes, 4.0f);
            // When an attribute is unset, each color falls back to a library color resource
            // resolved with the context.
            mTopLowFreqColor = styleArray.getColor(R.styleable.DualLargeSpectrumGlSurfaceView_topSpectrumLowFrequencyColor, ContextCompat.getColor(context, R.color.soundsystem_dual_spectrum_top_freq_low));
            mTopMedFreqColor = styleArray.getColor(R.styleable.DualLargeSpectrumGlSurfaceView_topSpectrumMedFrequencyColor, ContextCompat.getColor(context, R.color.soundsystem_dual_spectrum_top_freq_med));
            mTopHighFreqColor = styleArray.getColor(R.styleable.DualLargeSpectrumGlSurfaceView_topSpectrumHighFrequencyColor, ContextCompat.getColor(context, R.color.soundsystem_dual_spectrum_top_freq_high));
            mBottomLowFreqColor = styleArray.getColor(R.styleable.DualLargeSpectrumGlSurfaceView_bottomSpectrumLowFrequencyColor, ContextCompat.getColor(context, R.color.soundsystem_dual_spectrum_bottom_freq_low));
            mBottomMedFreqColor = styleArray.getColor(R.styleable.DualLargeSpectrumGlSurfaceView_bottomSpectrumMedFrequencyColor, ContextCompat.getColor(context, R.color.soundsystem_dual_spectrum_bottom_freq_med));
            mBottomHighFreqColor = styleArray.getColor(R.styleable.DualLargeSpectrumGlSurfaceView_bottomSpectrumHighFrequencyColor, ContextCompat.getColor(context, R.color.soundsystem_dual_spectrum_bottom_freq_high));
            mBackgroundColor = styleArray.getColor(R.styleable.DualLargeSpectrumGlSurfaceView_dualLargeSpectrumBackgroundColor, ContextCompat.getColor(context, R.color.soundsystem_dual_spectrum_background_color));

            String cueStringId = styleArray.getString(R.styleable.DualLargeSpectrumGlSurfaceView_cueColors);
            // Without the attribute, the default array id is turned into its decimal string, so
            // both paths go through the same parse below.
            if (cueStringId == null) {
                cueStringId = String.valueOf(R.array.soundSystemDefaultCueColors);
            }
            // With every "@" removed, the attribute string must parse as the int id of a typed
            // array, or the constructor throws NumberFormatException. When the attribute is unset,
            // the id of R.array.soundSystemDefaultCueColors is used. Each entry is read as a color, with R.color.soundsystem_cue_default_1 as the
            // fallback.
            TypedArray a = context.getResources().obtainTypedArray(Integer.parseInt(cueStringId.replaceAll("@", "")));
            // Holds one ColorGL per entry, converted from packed ARGB ints. A later
            // setCueColorForIndex must use an index below this length.
            mCueColors = new ColorGL[a.length()];
            for (int i = 0; i < a.length(); i++) {
                mCueColors[i] = ColorGL.makeColor(a.getInt(i, ContextCompat.getColor(context, R.color.soundsystem_cue_default_1)));
            }
            // Only the style array is guarded by finally; this array is recycled here once all its
            // entries are read.
            a.recycle();
        } finally {
            styleArray.recycle();
        }

        // Both EGL hooks must be in place before setRenderer, which only initWithDeckId calls.
        setEGLContextFactory(new GLContextFactory());
        setEGLConfigChooser(new GLConfigChooser(8, 8, 8, 8, 16, 8));

        // The view is its own touch listener, so onTouch sees events before the view's own
        // onTouchEvent.
        setOnTouchListener(this);

        // Shared controller through which every native renderer call in this class goes.
        mSpectrumController = SpectrumController.getInstance();
    }

    /**
     * Starts a gesture on the deck whose half contains y. The upper half (0 ≤ y < height/2) maps
     * to the top deck and the rest, up to the height, to the bottom deck; touches outside the view
     * are ignored. With a height of 800, y = 399 picks the top deck and y = 400 the bottom one.
     * Seek mode records the deck and sends the first seek ratio with seeking switched on; scratch
     * mode starts a scratch at the angle of x.
     */
    private void onTouchDown(float x, float y) {
        Surface surface = getHolder().getSurface();
        // Touches are ignored until the native renderer exists. That also ensures initWithDeckId
        // has filled mDeck, since the renderer is only installed after mDeck is set.
        if (surface.isValid() && mJniRendererId != INVALID_RENDERER_ID) {
            SSDeckController deckToBeSeeked = null;
            float height = getMeasuredHeight();
            float center = height / 2;
            // first we find the deck to be seeked
            if (y < center && y >= 0)
                deckToBeSeeked = mDeck[mTopDeckId];
            if (y >= center && y <= height)
                deckToBeSeeked = mDeck[mBottomDeckId];

            // if no deck found stop method
            if (deckToBeSeeked == null)
                return;

            // A mode other than 1 or 2 starts no gesture, so later moves and ups find no recorded
            // deck.
            if (mMode == 1) {
                mSeekingDeckId = deckToBeSeeked.getDeckId();
                // x is clamped to [0, 1] of the width: with a width of 1080, x = 270 gives 0.25
                // and x = -30 gives 0.
                float ratio = Math.min(1, Math.max(0, x / mWidth));
                mSpectrumController.setDualLargeCurrentSeekRatio(mJniRendererId, mSeekingDeckId, ratio);
                mSpectrumController.setDualLargeSeeking(mJniRendererId, mSeekingDeckId, true);
            } else if (mMode == 2) {
                mScratchingDeck = deckToBeSeeked.getDeckId();
                // The scratch starts at the angle of the touch point, scaled by the deck's current
                // pitch.
                float angle = angleFromX(x, getDisplaySecond(), deckToBeSeeked.getPitch());
                deckToBeSeeked.setScratchStart(angle);
            }
        }
    }

    /**
     * Continues the gesture started by onTouchDown on the same deck, whichever half the finger has
     * moved into. The deck comes from the id recorded on down, not from y.
     */
    private void onTouchMove(float x) {
        Surface surface = getHolder().getSurface();
        if (surface.isValid() && mJniRendererId != INVALID_RENDERER_ID) {
            SSDeckController deckToBeSeeked = null;
            if (mMode == 1 && mSeekingDeckId != INVALID_SEEKING_DECK_ID)
                deckToBeSeeked = mDeck[mSeekingDeckId];
            else if (mMode == 2 && mScratchingDeck != INVALID_SCRATCHING_DECK_ID)
                deckToBeSeeked = mDeck[mScratchingDeck];

            if (deckToBeSeeked == null)
                return;
            if (mMode == 1) {
                float ratio = Math.min(1, Math.max(0, x / mWidth));
                // A ratio of exactly 0, which any x at or left of the left edge yields, is not
                // sent, so the renderer keeps the last nonzero ratio.
                if (mJniRendererId != INVALID_RENDERER_ID && ratio != 0) {
                    mSpectrumController.setDualLargeCurrentSeekRatio(mJniRendererId, deckToBeSeeked.getDeckId(), ratio);
                }
            } else if (mMode == 2) {
                float angle = angleFromX(x, getDisplaySecond(), deckToBeSeeked.getPitch());
                // Each move updates the scratch angle; the angle grows as x moves left and reaches
                // 0 at the right edge.
                deckToBeSeeked.setScratchAngle(angle);
            }
        }
    }

    /**
     * When touch up we return the id of the deck that was seeked or scratched, so that a callback can be launched.
     *
     * @param x the coordinate of the touch up.
     * @return the id of the deck that was seeked or scratched, -1 otherwise.
     */
    private int onTouchUp(float x) {
        Surface surface = getHolder().getSurface();
        int seekingDeckId = INVALID_SEEKING_DECK_ID;
        if (surface.isValid() && mJniRendererId != INVALID_RENDERER_ID) {
            SSDeckController deckToBeSeeked = null;
            if (mMode == 1 && mSeekingDeckId != INVALID_SEEKING_DECK_ID)
                deckToBeSeeked = mDeck[mSeekingDeckId];
            else if (mMode == 2 && mScratchingDeck != INVALID_SCRATCHING_DECK_ID)
                deckToBeSeeked = mDeck[mScratchingDeck];

            if (deckToBeSeeked == null)
                return seekingDeckId;

            // Seek mode commits the seek on release: with 441000 frames and a ratio of 0.25 it
            // seeks to frame 110250. The seeking flag is then cleared on the renderer, and the
            // recorded deck id is cleared locally.
            if (mMode == 1) {
                seekingDeckId = deckToBeSeeked.getDeckId();
                float ratio = Math.min(1, Math.max(0, x / mWidth));
                deckToBeSeeked.seekToFrame(deckToBeSeeked.getTotalNumberFrames() * ratio);
                mSpectrumController.setDualLargeSeeking(mJniRendererId, mSeekingDeckId, false);
                mSeekingDeckId = INVALID_SEEKING_DECK_ID;
            } else if (mMode == 2) {
                // Scratch mode ends the scratch and clears the recorded deck. Both modes report
                // the deck id, so onTouch can schedule the listener callback.
                seekingDeckId = deckToBeSeeked.getDeckId();
                deckToBeSeeked.setScratchEnd();
                mScratchingDeck = INVALID_SCRATCHING_DECK_ID;
            }
        }
        // Stays -1 when the surface or renderer is not ready, or when no gesture was active.
        return seekingDeckId;
    }

    /**
     * Calculate an angle with x.
     *
     * @param x the coordinate x in the UI view.
     * @return the angle in the domain vinyl.
     */
    protected float angleFromX(float x, float displaySecond, float pitch) {
        // The angle scales linearly, from 2π·0.55·displaySecond·pitch at x = 0 down to 0 at x =
        // width. With displaySecond 4 and pitch 1, x = 0 gives about 13.82 and x = 540 of 1080
        // gives about 6.91. A width of 0 makes the float division yield infinity or NaN instead of
        // throwing.
        int width = mWidth;
        return DOUBLE_PI * SECOND_BY_TURN * (1 - (x / width)) * displaySecond * pitch;
    }

    public float getDisplaySecond() {
        return mDisplaySecond;
    }

    /**
     * Init the two bitmap with two deck id.
     *
     * @param topId    the id of the deck for the top spectrum.
     * @param bottomId the id of the deck for the bottom spectrum.
     * @param mode     the touch mode (1: seek, 2: scratch).
     */
    public void initWithDeckId(int topId, int bottomId, int mode) {
        // Must run before any rendering, because it fills mDeck and installs the renderer. It can
        // run only once, since GLSurfaceView.setRenderer throws if a renderer is already set.
        mTopDeckId = topId;
        mBottomDeckId = bottomId;

        mMode = mode;

        // The array is indexed by deck id, so topId and bottomId must be 0 or 1, or the
        // assignments below throw ArrayIndexOutOfBoundsException.
        mDeck = new SSDeckController[2];
        // Only the first controller registered for each id is used.
        mDeck[mTopDeckId] = SSDeck.getInstance().getDeckControllersForId(mTopDeckId).get(0);
        mDeck[mBottomDeckId] = SSDeck.getInstance().getDeckControllersForId(mBottomDeckId).get(0);
        // The renderer reads orientation from the Configuration object passed here, and receives
        // the same cue array object as mCueColors.
        mDualSpectrumRenderer = new DualSpectrumRenderer(getResources().getConfiguration(), mCueColors);
        setRenderer(mDualSpectrumRenderer);
    }

    /**
     * Method to invoke when you finish the computation of the spectrum datas of a deck.
     * It set the value for one of the two spectrum from the deck one.
     *
     * @param deckId the deck whose computation is ended.
     */
    public void onComputationComplete(int deckId) {
        // The notice is dropped when no native renderer exists. When onSurfaceChanged rebuilds the
        // renderer in landscape, it re-announces each deck whose isComputationComplete is true.
        Surface surface = getHolder().getSurface();
        if (surface.isValid() && mJniRendererId != INVALID_RENDERER_ID) {
            mSpectrumController.onDualLargeSpectrumComputationComplete(mJniRendererId, deckId);
        }
    }

    /**
     * The top bitmap and the bottom bitmap increase the alpha accordingly.
     *
     * @param value the new value of the crossfader.
     */
    public void onCrossFaderValueDidChanged(float value) {
        // Unlike the color setters, this checks only the renderer handle, not the surface.
        if (mJniRendererId == INVALID_RENDERER_ID)
            return;
        // The top spectrum stays opaque up to the midpoint, then fades linearly to 0.25 at value
        // 1; value 0.75 gives 1.75 − 1.125 = 0.625. At 0.5 both branches give 1, so the curve is
        // continuous.
        float topAlpha;
        if (value <= 0.5f)
            topAlpha = 1;
        else
            topAlpha = (float) (1.75 - (1.5 * value));

        mSpectrumController.setDualLargeTopSpectrumAlpha(mJniRendererId, topAlpha);

        // Mirrors the top curve for the bottom spectrum: 0.25 at value 0, 0.625 at 0.25, and fully
        // opaque from 0.5 upward.
        float bottomAlpha;
        if (value >= 0.5f)
            bottomAlpha = 1;
        else
            bottomAlpha = (float) (0.25 + (1.5 * value));

        mSpectrumController.setDualLargeBottomSpectrumAlpha(mJniRendererId, bottomAlpha);
    }

    /**
     * Caches the measured width for the touch math and for sizing the native renderer.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mWidth = getMeasuredWidth();
    }

    /**
     * Routes down, move and up events to the gesture handlers and consumes them. On up, if a deck
     * was seeked or scratched and a listener is set, it schedules one callback with that deck's
     * current time. Any action outside the four cases, such as an extra finger's pointer events,
     * returns false.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(event.getX(), event.getY());
                return true;

            case MotionEvent.ACTION_MOVE:
                onTouchMove(event.getX());
                return true;

            case MotionEvent.ACTION_UP:
                int seekedDeck = onTouchUp(event.getX());
                if (seekedDeck != INVALID_SEEKING_DECK_ID && mCurrentTimeOnTrackListener != null) {
                    final int deckId = seekedDeck;
                    // The controller is looked up again by id through SSDeck instead of taken from
                    // mDeck; the first controller for that id is used.
                    final SSDeckController deck = SSDeck.getInstance().getDeckControllersForId(deckId).get(0);

                    // The delay is one beat length in integer milliseconds when the deck has
                    // beats: 240000 ms over 480 beats gives 500 ms. A deck with no beats uses 1000
                    // ms.
                    int delay = deck.getBeatList().length != 0 ? deck.getDurationMilliseconds() / deck.getBeatList().length : 1000;
                    // View.postDelayed runs the task on the UI thread.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The field is read when the task runs, so a listener removed before
                            // the delay passes is not called.
                            SSCurrentTimeOnTrackListener listener = mCurrentTimeOnTrackListener;
                            if (listener != null)
                                listener.onTimeChangedOnTrack(deckId, deck.getCurrentTime());
                        }

                    }, delay);
                }
                return true;

            case MotionEvent.ACTION_CANCEL:
                // A cancelled scratch is ended; a cancelled seek does not seek.
                if (mMode == 2) {
                    onTouchUp(event.getX());
                }
                return true;
        }
        return false;
    }

    /**
     * Always stores the color. It reaches the native renderer at once only when the surface is
     * valid and the renderer exists; otherwise onSurfaceChanged pushes the stored value when it
     * rebuilds the renderer in landscape.
     */
    public void setBeatListColor(int beatListColor) {
        mBeatListColor = beatListColor;
        Surface surface = getHolder().getSurface();
        if (surface.isValid() && mJniRendererId != INVALID_RENDERER_ID) {
            ColorGL gl = ColorGL.makeColor(beatListColor);
            mSpectrumController.setDualLargeSpectrumBeatListColor(mJniRendererId, gl.red, gl.green, gl.blue, gl.alpha);
        }
    }

    public void setBeatListSequenceColor(int beatListSequenceColor) {
        mBeatListSequenceColor = beatListSequenceColor;
        Surface surface = getHolder().getSurface();
        if (surface.isValid() && mJniRendererId != INVALID_RENDERER_ID) {
            ColorGL gl = ColorGL.makeColor(beatListSequenceColor);
            mSpectrumController.setDualLargeSpectrumBeatListSequenceColor(mJniRendererId, gl.red, gl.green, gl.blue,
                    gl.alpha);
        }
    }

    /**
     * Frequency colors are also pushed by onSurfaceCreatedMethod, so a stored value is applied
     * whenever a native renderer is created, not only on a size change.
     */
    public void setBottomHighFreqColor(int bottomHighFreqColor) {
        mBottomHighFreqColor = bottomHighFreqColor;
        Surface surface = getHolder().getSurface();
        if (surface.isValid() && mJniRendererId != INVALID_RENDERER_ID) {
            ColorGL gl = ColorGL.makeColor(bottomHighFreqColor);
            mSpectrumController.setDualLargeSpectrumBottomHighFreqColor(mJniRendererId, gl.red, gl.green, gl.blue,
                    gl.alpha);
        }
    }

    /**
     * Loop colors are reapplied from their fields only by onSurfaceChanged.
     */
    public void setBottomLoopBorderColor(int bottomLoopBorderColor) {
        mBottomLoopBorderColor = bottomLoopBorderColor;
        Surface surface = getHolder().getSurface();
        if (surface.isValid() && mJniRendererId != INVALID_RENDERER_ID) {
            ColorGL gl = ColorGL.makeColor(bottomLoopBorderColor);
            mSpectrumController.setDualLargeSpectrumBottomLoopBorderColor(mJniRendererId, gl.red, gl.green, gl.blue,
                    gl.alpha);
        }
    }

    public void setBottomLoopRectColor(int bottomLoopRectColor) {
        mBottomLoopRectColor = bottomLoopRectColor;
        Surface surface = getHolder().getSurface();
        if (surface.isValid() && mJniRendererId != INVALID_RENDERER_ID) {
            ColorGL gl = ColorGL.makeColor(bottomLoopRectColor);
            mSpectrumController.setDualLargeSpectrumBottomLoopRectColor(mJniRendererId, gl.red, gl.green, gl.blue,
                    gl.alpha);
        }
    }

    public void setBottomLowFreqColor(int bottomLowFreqColor) {
        mBottomLowFreqColor = bottomLowFreqColor;
        Surface surface = getHolder().getSurface();
        if (surface.isValid() && mJniRendererId != INVALID_RENDERER_ID) {
            ColorGL gl = ColorGL.makeColor(bottomLowFreqColor);
            mSpectrumController.setDualLargeSpectrumBottomLowFreqColor(mJniRendererId, gl.red, gl.green, gl.blue, gl.alpha);
        }
    }

    public void setBottomMedFreqColor(int bottomMedFreqColor) {
        mBottomMedFreqColor = bottomMedFreqColor;
        Surface surface = getHolder().getSurface();
        if (surface.isValid() && mJniRendererId != INVALID_RENDERER_ID) {
            ColorGL gl = ColorGL.makeColor(bottomMedFreqColor);
            mSpectrumController
                    .setDualLargeSpectrumBottomMedFreqColor(mJniRendererId, gl.red, gl.green, gl.blue, gl.alpha);
        }
    }

    public void setBottomProgressLimitColor(int bottomProgressLimitColor) {
        mBottomProgressLimitColor = bottomProgressLimitColor;
        Surface surface = getHolder().getSurface();
        if (surface.isValid() && mJniRendererId != INVALID_RENDERER_ID) {
            ColorGL gl = ColorGL.makeColor(bottomProgressLimitColor);
            mSpectrumController.setDualLargeSpectrumBottomProgressLimitColor(mJniRendererId, gl.red, gl.green, gl.blue,
                    gl.alpha);
        }
    }

    /**
     * Unlike the other color setters, this stores nothing while the renderer is missing; a later
     * renderer then gets the cue colors already in the array. The index must be below the cue
     * array length set in the constructor, or the write throws ArrayIndexOutOfBoundsException.
     */
    public void setCueColorForIndex(int color, int index) {
        Surface surface = getHolder().getSurface();
        if (surface.isValid() && mJniRendererId != INVALID_RENDERER_ID) {
            // Writes into the array shared with the inner renderer, which assigns the same slot
            // again before sending it to the native side.
            mCueColors[index] = ColorGL.makeColor(color);
            mDualSpectrumRenderer.setCueColorForIndex(mCueColors[index], index);
        }
    }

    public void setEndOfTrackColor(int endOfTrackColor) {
        mEndOfTrackColor = endOfTrackColor;
        Surface surface = getHolder().getSurface();
        if (surface.isValid() && mJniRendererId != INVALID_RENDERER_ID) {
            ColorGL gl = ColorGL.makeColor(endOfTrackColor);
            mSpectrumController.setDualLargeSpectrumEndOfTrackColor(mJniRendererId, gl.red, gl.green, gl.blue, gl.alpha);
        }
    }

    /**
     * May be null; onTouch then schedules no callback.
     */
    public void setOnCurrentTimeOnTrackListener(SSCurrentTimeOnTrackListener listener) {
        mCurrentTimeOnTrackListener = listener;
    }

    public void setProgressBarColor(int progressBarColor) {
        mProgressBarColor = progressBarColor;
        Surface surface = getHolder().getSurface();
        if (surface.isValid() && mJniRendererId != INVALID_RENDERER_ID) {
            ColorGL gl = ColorGL.makeColor(progressBarColor);
            mSpectrumController.setDualLargeSpectrumProgressBarColor(mJniRendererId, gl.red, gl.green, gl.blue, gl.alpha);
        }
    }

    public void setRepereColor(int repereColor) {
        mRepereColor = repereColor;
        Surface surface = getHolder().getSurface();
        if (surface.isValid() && mJniRendererId != INVALID_RENDERER_ID) {
            ColorGL gl = ColorGL.makeColor(repereColor);
            mSpectrumController.setDualLargeSpectrumRepereColor(mJniRendererId, gl.red, gl.green, gl.blue, gl.alpha);
        }
    }

    public void setRollColor(int rollColor) {
        mRollColor = rollColor;
        Surface surface = getHolder().getSurface();
        if (surface.isValid() && mJniRendererId != INVALID_RENDERER_ID) {
            ColorGL gl = ColorGL.makeColor(rollColor);
            mSpectrumController.setDualLargeSpectrumRollColor(mJniRendererId, gl.red, gl.green, gl.blue, gl.alpha);
        }
    }

    public void setSeekLineColor(int seekLineColor) {
        mSeekLineColor = seekLineColor;
        Surface surface = getHolder().getSurface();
        if (surface.isValid() && mJniRendererId != INVALID_RENDERER_ID) {
            ColorGL gl = ColorGL.makeColor(seekLineColor);
            mSpectrumController.setDualLargeSpectrumSeekLineColor(mJniRendererId, gl.red, gl.green, gl.blue, gl.alpha);
        }
    }

    public void setSleepPositionColor(int sleepPositionColor) {
        mSleepPositionColor = sleepPositionColor;
        Surface surface = getHolder().getSurface();
        if (surface.isValid() && mJniRendererId != INVALID_RENDERER_ID) {
            ColorGL gl = ColorGL.makeColor(sleepPositionColor);
            mSpectrumController.setDualLargeSpectrumSleepPositionColor(mJniRendererId, gl.red, gl.green, gl.blue, gl.alpha);
        }
    }

    /**
     * The background is sent both when the renderer is created and when onSurfaceChanged rebuilds
     * it, so the stored value survives every rebuild.
     */
    public void setSpectrumBackgroundColor(int spectrumBackgroundColor) {
        mBackgroundColor = spectrumBackgroundColor;
        Surface surface = getHolder().getSurface();
        if (surface.isValid() && mJniRendererId != INVALID_RENDERER_ID) {
            ColorGL gl = ColorGL.makeColor(spectrumBackgroundColor);
            mSpectrumController.setDualLargeSpectrumBackgroundColor(mJniRendererId, gl.red, gl.green, gl.blue, gl.alpha);
        }
    }

    public void setTopHighFreqColor(int topHighFreqColor) {
        mTopHighFreqColor = topHighFreqColor;
        Surface surface = getHolder().getSurface();
        if (surface.isValid() && mJniRendererId != INVALID_RENDERER_ID) {
            ColorGL gl = ColorGL.makeColor(topHighFreqColor);
            mSpectrumController.setDualLargeSpectrumTopHighFreqColor(mJniRendererId, gl.red, gl.green, gl.blue, gl.alpha);
        }
    }

    public void setTopLoopBorderColor(int topLoopBorderColor) {
        mTopLoopBorderColor = topLoopBorderColor;
        Surface surface = getHolder().getSurface();
        if (surface.isValid() && mJniRendererId != INVALID_RENDERER_ID) {
            ColorGL gl = ColorGL.makeColor(topLoopBorderColor);
            mSpectrumController.setDualLargeSpectrumTopLoopBorderColor(mJniRendererId, gl.red, gl.green, gl.blue, gl.alpha);
        }
    }

    public void setTopLoopRectColor(int topLoopRectColor) {
        mTopLoopRectColor = topLoopRectColor;
        Surface surface = getHolder().getSurface();
        if (surface.isValid() && mJniRendererId != INVALID_RENDERER_ID) {
            ColorGL gl = ColorGL.makeColor(topLoopRectColor);
            mSpectrumController.setDualLargeSpectrumTopLoopRectColor(mJniRendererId, gl.red, gl.green, gl.blue, gl.alpha);
        }
    }

    public void setTopLowFreqColor(int topLowFreqColor) {
        mTopLowFreqColor = topLowFreqColor;
        Surface surface = getHolder().getSurface();
        if (surface.isValid() && mJniRendererId != INVALID_RENDERER_ID) {
            ColorGL gl = ColorGL.makeColor(topLowFreqColor);
            mSpectrumController.setDualLargeSpectrumTopLowFreqColor(mJniRendererId, gl.red, gl.green, gl.blue, gl.alpha);
        }
    }

    public void setTopMedFreqColor(int topMedFreqColor) {
        mTopMedFreqColor = topMedFreqColor;
        Surface surface = getHolder().getSurface();
        if (surface.isValid() && mJniRendererId != INVALID_RENDERER_ID) {
            ColorGL gl = ColorGL.makeColor(topMedFreqColor);
            mSpectrumController.setDualLargeSpectrumTopMedFreqColor(mJniRendererId, gl.red, gl.green, gl.blue, gl.alpha);
        }
    }

    public void setTopProgressLimitColor(int topProgressLimitColor) {
        mTopProgressLimitColor = topProgressLimitColor;
        Surface surface = getHolder().getSurface();
        if (surface.isValid() && mJniRendererId != INVALID_RENDERER_ID) {
            ColorGL gl = ColorGL.makeColor(topProgressLimitColor);
            mSpectrumController.setDualLargeSpectrumTopProgressLimitColor(mJniRendererId, gl.red, gl.green, gl.blue,
                    gl.alpha);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The native renderer is torn down on the main thread after super.surfaceDestroyed has
        // returned. The surface is already invalid by then, so only the renderer id is checked.
        mUiHandler.post(new Runnable() {

            @Override
            public void run() {
                if (mJniRendererId != INVALID_RENDERER_ID) {
                    mSpectrumController.destroyDualLargeSpectrumRenderer(mJniRendererId);
                    mJniRendererId = INVALID_RENDERER_ID;
                }
                // Clearing the flag makes the next onDrawFrame or onSurfaceChanged build a new
                // native renderer.
                mDualSpectrumRenderer.mIsSuccessfullyCreated = false;
            }

        });

        super.surfaceDestroyed(holder);
    }

    /**
     * GLSurfaceView calls these methods on its GL thread. Each entry point creates the native
     * renderer when mIsSuccessfullyCreated is false, so one is built on the first callback after
     * creation or after surfaceDestroyed has reset the flag. The class writes the outer
     * mJniRendererId and reads the outer class's stored colors and deck ids.
     */
    private class DualSpectrumRenderer implements GLSurfaceView.Renderer {

        private Configuration mConfiguration;
        /**
         * Set only once a native renderer has been created and colored. It stays false in
         * portrait, so every frame retries creation.
         */
        private boolean mIsSuccessfullyCreated = false;
        /**
         * The same array object as the outer mCueColors.
         */
        private ColorGL[] mCueColorsGL;

        DualSpectrumRenderer(Configuration configuration, ColorGL[] cueColors) {
            mCueColorsGL = cueColors;
            mIsSuccessfullyCreated = false;
            mConfiguration = configuration;
        }

        /**
         * In portrait this returns at once and leaves no native renderer. Otherwise it creates one
         * for both decks at the measured width and in the current touch mode, then sends every cue
         * color, the six frequency colors and the background.
         */
        private void onSurfaceCreatedMethod() {
            if (mConfiguration.orientation == Configuration.ORIENTATION_PORTRAIT)
                return;
            // The width passed is mWidth from onMeasure, not the surface width given to
            // onSurfaceChanged.
            mJniRendererId = mSpectrumController.initNewDualLargeSpectrumRenderer(mTopDeckId, mBottomDeckId, mWidth, mMode);

            // Native cue slot i gets entry i of the array; the array length sets how many slots
            // are sent.
            int colorNb = mCueColorsGL.length;
            for (int i = 0; i < colorNb; i++) {
                mSpectrumController.setDualLargeSpectrumCueColorForIndex(mJniRendererId, i, mCueColorsGL[i].red,
                        mCueColorsGL[i].green, mCueColorsGL[i].blue, mCueColorsGL[i].alpha);

            }

            ColorGL colorTopLow = ColorGL.makeColor(mTopLowFreqColor);
            mSpectrumController.setDualLargeSpectrumTopLowFreqColor(mJniRendererId, colorTopLow.red,
                    colorTopLow.green, colorTopLow.blue, colorTopLow.alpha);

            ColorGL colorTopMid = ColorGL.makeColor(mTopMedFreqColor);
            mSpectrumController.setDualLargeSpectrumTopMedFreqColor(mJniRendererId, colorTopMid.red, colorTopMid.green,
                    colorTopMid.blue, colorTopMid.alpha);

            ColorGL colorTopHigh = ColorGL.makeColor(mTopHighFreqColor);
            mSpectrumController.setDualLargeSpectrumTopHighFreqColor(mJniRendererId, colorTopHigh.red,
                    colorTopHigh.green, colorTopHigh.blue, colorTopHigh.alpha);

            ColorGL colorBottomLow = ColorGL.makeColor(mBottomLowFreqColor);
            mSpectrumController.setDualLargeSpectrumBottomLowFreqColor(mJniRendererId, colorBottomLow.red,
                    colorBottomLow.green, colorBottomLow.blue, colorBottomLow.alpha);

            ColorGL colorBottomMid = ColorGL.makeColor(mBottomMedFreqColor);
            mSpectrumController.setDualLargeSpectrumBottomMedFreqColor(mJniRendererId, colorBottomMid.red,
                    colorBottomMid.green, colorBottomMid.blue, colorBottomMid.alpha);

            ColorGL colorBottomHigh = ColorGL.makeColor(mBottomHighFreqColor);
            mSpectrumController.setDualLargeSpectrumBottomHighFreqColor(mJniRendererId, colorBottomHigh.red,
                    colorBottomHigh.green, colorBottomHigh.blue, colorBottomHigh.alpha);

            ColorGL colorBackground = ColorGL.makeColor(mBackgroundColor);
            mSpectrumController.setDualLargeSpectrumBackgroundColor(mJniRendererId, colorBackground.red,
                    colorBackground.green, colorBackground.blue, colorBackground.alpha);

            mIsSuccessfullyCreated = true;
        }


        @Override
        public void onDrawFrame(GL10 gl) {
            // Creation is retried on every frame while the flag is false, which covers the first
            // frame after surfaceDestroyed.
            if (!mIsSuccessfullyCreated) {
                onSurfaceCreatedMethod();
            }
            Surface surface = getHolder().getSurface();
            if (surface.isValid() && mJniRendererId != INVALID_RENDERER_ID) {
                // Portrait frames send no update even if a renderer handle exists.
                if (mConfiguration.orientation == Configuration.ORIENTATION_PORTRAIT)
                    return;
                // One update call per frame; GLSurfaceView swaps buffers after onDrawFrame
                // returns.
                mSpectrumController.updateDualLargeSpectrumRenderer(mJniRendererId);
            }
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            if (!mIsSuccessfullyCreated) {
                onSurfaceCreatedMethod();
            }
            Surface surface = getHolder().getSurface();
            if (surface.isValid() && mJniRendererId != INVALID_RENDERER_ID) {
                // The viewport is set even in portrait, before the orientation check.
                gl.glViewport(0, 0, width, height);
                if (mConfiguration.orientation == Configuration.ORIENTATION_PORTRAIT)
                    return;
                // Destroys any renderer built by the lazy creation above and builds a fresh one,
                // so the new handle starts from the stored state.
                mSpectrumController.destroyDualLargeSpectrumRenderer(mJniRendererId);
                onSurfaceCreatedMethod();
                // One data point per horizontal pixel of the surface, sent as a short.
                mSpectrumController.setDualLargeSpectrumNbData(mJniRendererId, (short) width);
                // Decks whose spectrum data was complete before this rebuild are announced again,
                // because the new renderer has not received that notice.
                if (mDeck[mTopDeckId].isComputationComplete())
                    mSpectrumController.onDualLargeSpectrumComputationComplete(mJniRendererId, mDeck[mTopDeckId].getDeckId());
                if (mDeck[mBottomDeckId].isComputationComplete())
                    mSpectrumController.onDualLargeSpectrumComputationComplete(mJniRendererId, mDeck[mBottomDeckId].getDeckId());

                ColorGL colorTopLoopBorder = ColorGL.makeColor(mTopLoopBorderColor);
                mSpectrumController.setDualLargeSpectrumTopLoopBorderColor(mJniRendererId, colorTopLoopBorder.red,
                        colorTopLoopBorder.green, colorTopLoopBorder.blue, colorTopLoopBorder.alpha);

                ColorGL colorTopLoopRect = ColorGL.makeColor(mTopLoopRectColor);
                mSpectrumController.setDualLargeSpectrumTopLoopRectColor(mJniRendererId, colorTopLoopRect.red,
                        colorTopLoopRect.green, colorTopLoopRect.blue, colorTopLoopRect.alpha);

                ColorGL colorBottomLoopBorder = ColorGL.makeColor(mBottomLoopBorderColor);
                mSpectrumController.setDualLargeSpectrumBottomLoopBorderColor(mJniRendererId, colorBottomLoopBorder.red,
                        colorBottomLoopBorder.green, colorBottomLoopBorder.blue, colorBottomLoopBorder.alpha);

                ColorGL colorBottomLoopRect = ColorGL.makeColor(mBottomLoopRectColor);
                mSpectrumController.setDualLargeSpectrumBottomLoopRectColor(mJniRendererId, colorBottomLoopRect.red,
                        colorBottomLoopRect.green, colorBottomLoopRect.blue, colorBottomLoopRect.alpha);

                ColorGL colorBeatList = ColorGL.makeColor(mBeatListColor);
                mSpectrumController.setDualLargeSpectrumBeatListColor(mJniRendererId, colorBeatList.red,
                        colorBeatList.green, colorBeatList.blue, colorBeatList.alpha);

                ColorGL colorBeatListSequence = ColorGL.makeColor(mBeatListSequenceColor);
                mSpectrumController.setDualLargeSpectrumBeatListSequenceColor(mJniRendererId, colorBeatListSequence.red,
                        colorBeatListSequence.green, colorBeatListSequence.blue, colorBeatListSequence.alpha);

                ColorGL colorSleepPosition = ColorGL.makeColor(mSleepPositionColor);
                mSpectrumController.setDualLargeSpectrumSleepPositionColor(mJniRendererId, colorSleepPosition.red,
                        colorSleepPosition.green, colorSleepPosition.blue, colorSleepPosition.alpha);

                ColorGL colorRoll = ColorGL.makeColor(mRollColor);
                mSpectrumController.setDualLargeSpectrumRollColor(mJniRendererId, colorRoll.red,
                        colorRoll.green, colorRoll.blue, colorRoll.alpha);

                ColorGL colorSeekLine = ColorGL.makeColor(mSeekLineColor);
                mSpectrumController.setDualLargeSpectrumSeekLineColor(mJniRendererId, colorSeekLine.red,
                        colorSeekLine.green, colorSeekLine.blue, colorSeekLine.alpha);

                ColorGL colorEndOfTrack = ColorGL.makeColor(mEndOfTrackColor);
                mSpectrumController.setDualLargeSpectrumEndOfTrackColor(mJniRendererId, colorEndOfTrack.red,
                        colorEndOfTrack.green, colorEndOfTrack.blue, colorEndOfTrack.alpha);

                ColorGL colorRepere = ColorGL.makeColor(mRepereColor);
                mSpectrumController.setDualLargeSpectrumRepereColor(mJniRendererId, colorRepere.red,
                        colorRepere.green, colorRepere.blue, colorRepere.alpha);

                ColorGL colorProgressBar = ColorGL.makeColor(mProgressBarColor);
                mSpectrumController.setDualLargeSpectrumProgressBarColor(mJniRendererId, colorProgressBar.red,
                        colorProgressBar.green, colorProgressBar.blue, colorProgressBar.alpha);

                ColorGL colorTopProgresslimit = ColorGL.makeColor(mTopProgressLimitColor);
                mSpectrumController.setDualLargeSpectrumTopProgressLimitColor(mJniRendererId, colorTopProgresslimit.red,
                        colorTopProgresslimit.green, colorTopProgresslimit.blue, colorTopProgresslimit.alpha);

                ColorGL colorBottomProgressLimit = ColorGL.makeColor(mBottomProgressLimitColor);
                mSpectrumController.setDualLargeSpectrumBottomProgressLimitColor(mJniRendererId,
                        colorBottomProgressLimit.red, colorBottomProgressLimit.green, colorBottomProgressLimit.blue,
                        colorBottomProgressLimit.alpha);

                // The background is sent again here, although the creation step already sent it.
                ColorGL colorBackground = ColorGL.makeColor(mBackgroundColor);
                mSpectrumController.setDualLargeSpectrumBackgroundColor(mJniRendererId, colorBackground.red,
                        colorBackground.green, colorBackground.blue, colorBackground.alpha);

            }
        }

        /**
         * Runs the shared creation step; in portrait this leaves the flag false, so later
         * callbacks retry.
         */
        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            onSurfaceCreatedMethod();
        }

        /**
         * Called from the outer setCueColorForIndex, which has already written the same slot of
         * the shared array; this then sends that slot to the native renderer. It runs on the
         * caller's thread, not the GL thread.
         */
        void setCueColorForIndex(ColorGL color, int index) {
            Surface surface = getHolder().getSurface();
            if (surface.isValid() && mJniRendererId != INVALID_RENDERER_ID) {
                mCueColorsGL[index] = color;
                mSpectrumController.setDualLargeSpectrumCueColorForIndex(mJniRendererId, index, mCueColorsGL[index].red,
                        mCueColorsGL[index].green, mCueColorsGL[index].blue, mCueColorsGL[index].alpha);
            }
        }

    }

}
