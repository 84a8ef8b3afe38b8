/*
 * Shows one deck's large scrolling spectrum through a native renderer, and turns horizontal
 * touches into scratch angles or, in frozen mode, into cue presses. The constructor reads colours
 * and the display span from XML. initWithDeckId then binds the deck controller and installs
 * SpectrumRenderer, whose GL-thread callbacks create, resize and redraw the native renderer
 * identified by mJniRendererId. UI-thread setters push colours and the mode to that renderer only
 * while the surface is valid and the id is set, and they keep colours in fields so a rebuild can
 * re-send them. The spectrum mode and freeze position are saved into the deck controller on pause
 * or surface loss, and restored after the renderer is rebuilt.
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
import android.view.SurfaceHolder;
import android.view.View;

import androidx.annotation.IntRange;
import androidx.core.content.ContextCompat;

import com.belberio.android.sdk.library.R;
import com.belberio.android.sdk.soundsystem.library.deck.SSDeck;
import com.belberio.android.sdk.soundsystem.library.deck.SSDeckController;
import com.belberio.android.sdk.soundsystem.library.event.SSCurrentTimeOnTrackListener;
import com.belberio.android.sdk.soundsystem.library.turntable.SSTurntable;
import com.belberio.android.sdk.soundsystem.library.turntable.SSTurntableInterface;
import com.belberio.android.sdk.soundsystem.library.ui.GLConfigChooser;
import com.belberio.android.sdk.soundsystem.library.ui.GLContextFactory;
import com.belberio.android.sdk.soundsystem.library.ui.SpectrumController;
import com.belberio.android.sdk.soundsystem.library.ui.utils.ColorGL;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * A subclass of GLSurfaceView which displays LARGE SPECTRUM + DJING TOOLS
 */
@SuppressWarnings("NullableProblems")
public class LargeSpectrumGlSurfaceView extends GLSurfaceView implements View.OnTouchListener {

    private static final String TAG = "LargeSpectrumGlSurfaceV";

    private static final float DOUBLE_PI = (float) Math.PI * 2;
    /**
     * Scaling constant used in angleFromX; together with DOUBLE_PI it turns a fraction of the
     * displayed seconds into a turn angle for the deck controller.
     */
    private static final float SECOND_BY_TURN = 0.55f;

    /**
     * Delay in milliseconds used by dispatchOnTimeChangedOnTrack when the deck has no beat list.
     */
    private static final int DEFAULT_BEAT_LENGTH = 1000;
    /**
     * Sentinel for mJniRendererId meaning no native renderer exists; callers test against it
     * before using SpectrumController.
     */
    private static final int INVALID_RENDERER_ID = -1;

    /**
     * Handler on the main looper; surfaceDestroyed uses it to run the save-and-destroy step on the
     * UI thread.
     */
    private final Handler mUiHandler = new Handler(Looper.getMainLooper());

    /**
     * Deck Id
     * minimum value is 0
     * maximum value is 4
     */
    @IntRange(from = 0, to = 4)
    private int mDeckId = 0;

    /**
     * is this view was attach to a JNI Object *
     */
    private byte mJniRendererId = INVALID_RENDERER_ID;

    /**
     * Count of displayed seconds on this view
     */
    private float mDisplaySecond = 0f;

    /**
     * Count of displayed beats on this view
     */
    private float mDisplayBeats = 0f;

    /**
     * low freq
     */
    private int mLowFreqColor = 0;

    /**
     * mid freq
     */
    private int mMedFreqColor = 0;

    /**
     * high freq
     */
    private int mHighFreqColor = 0;

    /**
     * background color
     */
    private int mBackgroundColor = 0;

    /**
     * array of cue colors
     */
    private ColorGL[] mCueColors;

    /**
     * array of sound freq colors
     */
    private ColorGL[] mFreqColors;

    /**
     * freeze cue index
     */
    private int mCurrentCueFreezeIndex = 32;

    /**
     * Measured width of the view
     */
    private int mWidth;

    /**
     * Disable touch
     */
    private boolean mTouchDisabled = false;

    /**
     * Optional listener. The delayed runnable reads it into a local when it runs, so clearing it
     * before the delay elapses suppresses the callback.
     */
    private SSCurrentTimeOnTrackListener mCurrentTimeOnTrackListener = null;
    /**
     * Controller of the bound deck, taken as the first entry for mDeckId by setDeckId or
     * initWithDeckId; the inertia and factor helpers tolerate it being null.
     */
    private SSDeckController mSSDeckController;

    /**
     * Constructor from Xml
     *
     */
    @SuppressWarnings("SameParameterValue")
    public LargeSpectrumGlSurfaceView(Context context, AttributeSet attributeSet) throws Exception {
        // Reads styled attributes, falling back to library resources, builds the GL colour arrays
        // and configures EGL; initWithDeckId must still be called to bind a deck and install the
        // renderer.
        super(context, attributeSet);

        final TypedArray xmlAttributes = context.getTheme().obtainStyledAttributes(attributeSet, R.styleable.LargeSpectrumGlSurfaceView, 0, 0);

        try {
            // Display defaults are 4 seconds and 8 beats when the attributes are absent; the deck
            // id falls back to -1 here and is normally replaced by initWithDeckId.
            mDeckId = xmlAttributes.getInteger(R.styleable.LargeSpectrumGlSurfaceView_deckId, -1);
            mDisplaySecond = xmlAttributes.getFloat(R.styleable.LargeSpectrumGlSurfaceView_displaySecondes, 4);
            mDisplayBeats = xmlAttributes.getFloat(R.styleable.LargeSpectrumGlSurfaceView_displayBeats, 8);

            mLowFreqColor = xmlAttributes.getColor(R.styleable.LargeSpectrumGlSurfaceView_largeSpectrumLowFrequencyColor, ContextCompat.getColor(context, R.color.soundsystem_large_spectrum_freq_low_orange));
            mMedFreqColor = xmlAttributes.getColor(R.styleable.LargeSpectrumGlSurfaceView_largeSpectrumMedFrequencyColor, ContextCompat.getColor(context, R.color.soundsystem_large_spectrum_freq_med_orange));
            mHighFreqColor = xmlAttributes.getColor(R.styleable.LargeSpectrumGlSurfaceView_largeSpectrumHighFrequencyColor, ContextCompat.getColor(context, R.color.soundsystem_large_spectrum_freq_high_orange));
            mBackgroundColor = xmlAttributes.getColor(R.styleable.LargeSpectrumGlSurfaceView_largeSpectrumBackgroundColor, ContextCompat.getColor(context, R.color.soundsystem_large_spectrum_background_color));

            // Order matters: index 0 is low, 1 mid, 2 high and 3 background, matching how
            // SpectrumRenderer reads them.
            mFreqColors = new ColorGL[4];
            mFreqColors[0] = ColorGL.makeColor(mLowFreqColor);
            mFreqColors[1] = ColorGL.makeColor(mMedFreqColor);
            mFreqColors[2] = ColorGL.makeColor(mHighFreqColor);
            mFreqColors[3] = ColorGL.makeColor(mBackgroundColor);

            // get cue color array
            String cueColorsRef = R.array.soundSystemDefaultCueColors + "";
            // The cue-colour reference is handled as text: the default array id becomes its
            // decimal string, and a supplied attribute is expected to be '@' followed by a decimal
            // id, which the next step strips and parses, e.g. "@123" becomes 123.
            String cueColorsAttr = xmlAttributes.getString(R.styleable.LargeSpectrumGlSurfaceView_cueColors);
            if (cueColorsAttr != null) {
                cueColorsRef = cueColorsAttr;
            }
            // create cue array
            TypedArray cuesColor = context.getResources().obtainTypedArray(Integer.parseInt(cueColorsRef.replaceAll("@", "")));
            int cuesLength = cuesColor.length();
            mCueColors = new ColorGL[cuesLength];
            for (int i = 0; i < cuesLength; i++) {
                // Entries without an integer value fall back to the default cue colour; the array
                // length sets how many cue colours the renderer receives.
                mCueColors[i] = ColorGL.makeColor(cuesColor.getInt(i, ContextCompat.getColor(context, R.color.soundsystem_cue_default_1)));
            }
            // The inner array is recycled inside the try; the outer attributes are recycled in
            // finally even if parsing throws, e.g. a NumberFormatException from a malformed
            // reference.
            cuesColor.recycle();
        } finally {
            xmlAttributes.recycle();
        }
        // GLSurfaceView requires the EGL factory and config chooser to be set before setRenderer,
        // so they are installed here rather than in initWithDeckId.
        setEGLContextFactory(new GLContextFactory());
        setEGLConfigChooser(new GLConfigChooser(8, 8, 8, 8, 16, 8));
        // The view is its own touch listener; onTouch routes events to scratch or freeze handling.
        setOnTouchListener(this);
    }


    /**
     * Schedules one callback about one beat later, so listeners learn the playhead after a touch
     * release. A beat is the track duration divided by the beat count using integer division, e.g.
     * 180000 ms / 360 beats = 500 ms; with no beats it waits DEFAULT_BEAT_LENGTH. The current time
     * is read when the runnable runs, not when it is scheduled.
     */
    private void dispatchOnTimeChangedOnTrack() {
        int delay;
        if (mSSDeckController.getBeatList().length != 0) {
            delay = mSSDeckController.getDurationMilliseconds() / mSSDeckController.getBeatList().length;
        } else {
            delay = DEFAULT_BEAT_LENGTH;
        }
        postDelayed(new Runnable() {
            @Override
            public void run() {
                SSCurrentTimeOnTrackListener listener = mCurrentTimeOnTrackListener;
                if (listener != null)
                    listener.onTimeChangedOnTrack(mDeckId, mSSDeckController.getCurrentTime());
            }
        }, delay);
    }

    /**
     * Asks the native renderer which cue slot lies under the given x; used when a frozen-mode
     * touch begins.
     */
    private int getIndexOfCueFreeze(float posX) {
        return SpectrumController.getInstance().getIndexOfCueFreeze(mJniRendererId, posX);
    }

    /**
     * Change Deck Id of view
     *
     * @param deckId Deck ID
     */
    public void setDeckId(@IntRange(from = 0, to = 1) int deckId) {
        // Rebinds the deck: the controller is fetched again and the native renderer is sent the
        // new deck id, along with whatever mJniRendererId currently holds.
        mDeckId = deckId;
        mSSDeckController = SSDeck.getInstance().getDeckControllersForId(mDeckId).get(0);
        SpectrumController.getInstance().setLargeTimeSpectrumDeckId(mJniRendererId, deckId);
    }

    /**
     * Get Vinyl Mode from SoundSystem
     *
     * @return VinylMode
     */
    public int getVinylMode() {
        return mSSDeckController.getVinylMode();
    }

    /**
     * this method must be called on Activity's OnPause
     */
    @Override
    public void onPause() {
        // Saves the native spectrum mode, and in frozen mode (2) the freeze position, into the
        // deck controller, so the runnable posted by onSurfaceChanged can restore them later. The
        // step is skipped when no renderer is live, because there is nothing to read.
        if (getHolder().getSurface().isValid() && mJniRendererId != INVALID_RENDERER_ID) {
            int largeSpectrumMode = getMode();
            mSSDeckController.setLargeSpectrumMode(largeSpectrumMode);
            // mode 2: frozen
            if (largeSpectrumMode == 2) {
                mSSDeckController.setFreezeReadPosition((float) SpectrumController.getInstance().getFreezePosition(mJniRendererId));
            }
        }
        // Saving happens before super.onPause, which pauses the GL thread.
        super.onPause();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Cached for angleFromX, which maps x positions as a fraction of this width.
        mWidth = getMeasuredWidth();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A disabled view still returns true, so touches are consumed and go no further.
        if (mTouchDisabled) {
            return true;
        }

        float xTouchPos = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(xTouchPos);
                return true;

            // Only a real release reports the new playhead; ACTION_CANCEL ends the gesture without
            // notifying the listener.
            case MotionEvent.ACTION_UP:
                onTouchUp();
                if (mCurrentTimeOnTrackListener != null) {
                    dispatchOnTimeChangedOnTrack();
                }
                return true;

            case MotionEvent.ACTION_MOVE:
                onTouchMove(xTouchPos);
                return true;

            case MotionEvent.ACTION_CANCEL:
                onTouchUp();
                return true;
        }
        // Actions other than down, up, move and cancel are not consumed.
        return false;
    }

    private void onTouchDown(float xTouchPos) {
        // getMode returns -1 when the surface or renderer is missing, so that case takes the
        // scratch branch. In frozen mode the touch presses a cue; otherwise any running inertia is
        // stopped and the touch angle becomes the scratch start.
        if (getMode() == 2) {
            onTouchStart(xTouchPos, mSSDeckController);
        } else {
            stopScratchInertia();
            float pos = xTouchPos;
            float deckPitch = mSSDeckController.getPitch();
            // The visible span in seconds scales the angle, so a wider window yields more angle
            // per pixel dragged.
            float secondByTurn = mDisplaySecond;
            float scratchStart = angleFromX(pos, secondByTurn, deckPitch);
            mSSDeckController.setScratchStart(scratchStart);
        }
    }

    private void onTouchMove(float xTouchPos) {
        // Dragging does nothing in frozen mode; the cue chosen on touch down stays pressed until
        // release.
        if (getMode() == 2) {
            return;
        }
        float pos = xTouchPos;
        float deckPitch = mSSDeckController.getPitch();
        float secondByTurn = mDisplaySecond;
        float scratchAngle = angleFromX(pos, secondByTurn, deckPitch);
        mSSDeckController.setScratchAngle(scratchAngle);
    }

    /**
     * Mirrors onTouchDown: either release the pressed cue, or hand the platter over to inertia.
     */
    private void onTouchUp() {
        if (getMode() == 2) {
            onTouchEnd(mSSDeckController);
        } else {
            startScratchInertia();
        }
    }

    /**
     * Called when Frozen mode is activated and finger has touch the view
     *
     * @param posTouchX  TouchPosition
     * @param controller add freeze to give controller
     */
    public void onTouchStart(float posTouchX, SSDeckController controller) {
        // The index is stored so onTouchEnd releases the same cue even if the finger has moved.
        mCurrentCueFreezeIndex = getIndexOfCueFreeze(posTouchX);
        controller.setCuePress(mCurrentCueFreezeIndex, true);
        setFreezeTouchIndicatorAlpha(1f);
    }

    public void onTouchEnd(SSDeckController controller) {
        // Uses the index captured on touch start; the indicator alpha is not changed here.
        controller.setCuePress(mCurrentCueFreezeIndex, false);
    }

    /**
     * on Finger Move
     *
     * @param xPoint X finger Coord
     * @return Angle
     */
    protected float angleFromX(float xPoint, float secondsByTurn, float pitch) {
        // The angle is zero at the right edge and grows toward the left, scaled by the visible
        // seconds, SECOND_BY_TURN, pitch and a full turn. Example: width 1000, x 250, 4 seconds,
        // pitch 1 gives 0.75 × 4 × 0.55 × 1 × 2π ≈ 10.37; x 0 gives ≈ 13.82.
        return (1f - xPoint / mWidth) * secondsByTurn * SECOND_BY_TURN * pitch * DOUBLE_PI;
    }

    /**
     * active scratch inertia at next frame for this deck
     */
    private void startScratchInertia() {
        // Enabled on release so the deck keeps moving after the finger lifts; the null check lets
        // this run before a deck is bound.
        if (mSSDeckController != null) {
            mSSDeckController.setInertiaActive(true);
        }
    }

    /**
     * stop scratch inertia when a touch down occur
     */
    private void stopScratchInertia() {
        if (mSSDeckController != null) {
            mSSDeckController.setInertiaActive(false);
        }
    }

    /**
     * These factor getters and setters forward to the deck controller; before a deck is bound, the
     * getters report 0 and the setters do nothing.
     */
    public float getInertiaFactor() {
        if (mSSDeckController != null) {
            return mSSDeckController.getInertiaFactor();
        }
        return 0;
    }

    public float getSmoothnessFactor() {
        if (mSSDeckController != null) {
            return mSSDeckController.getScratchSmoothnessFactor();
        }
        return 0;
    }

    public float getQuickStartFactor() {
        if (mSSDeckController != null) {
            return mSSDeckController.getQuickStartFactor();
        }
        return 0;
    }

    public void setInertiaFactor(float factor) {
        if (mSSDeckController != null) {
            mSSDeckController.setInertiaFactor(factor);
        }
    }

    public void setSmoothnessFactor(float factor) {
        if (mSSDeckController != null) {
            mSSDeckController.setScratchSmoothnessFactor(factor);
        }
    }

    public void setQuickStartFactor(float factor) {
        if (mSSDeckController != null) {
            mSSDeckController.setQuickStartFactor(factor);
        }
    }

    /**
     * Called when computation is complete
     *
     */
    public void onComputationComplete() {
        // Tells the native renderer that analysis data is ready. If no renderer exists yet,
        // onSurfaceChanged sends the same signal once it builds one and the controller reports
        // completion.
        if (getHolder().getSurface().isValid() && mJniRendererId != INVALID_RENDERER_ID)
            SpectrumController.getInstance().onLargeSpectrumComputationComplete(mJniRendererId);
    }

    /**
     * Init view
     *
     * @param deckId               deck Id
     * @param lowFrequencyColor    low frequency color
     * @param midFrequencyColor    mid frequency color
     * @param highFrequencyColor   high frequency color
     * @param spectrumBackground   Spectrum's background
     * @param touchDisabled        disable touch on this view
     */
    @SuppressWarnings("SameParameterValue")
    public void initWithDeckId(@IntRange(from = 0, to = 4) int deckId, int lowFrequencyColor, int midFrequencyColor, int highFrequencyColor, int spectrumBackground, boolean touchDisabled) {

        // Colours are written both into mFreqColors, which the renderer receives by reference and
        // uploads on creation, and into the int fields, which onSurfaceChanged re-sends after
        // every rebuild.
        mDeckId = deckId;
        mTouchDisabled = touchDisabled;

        // Takes the first controller registered for the deck; later touch, pause and mode handling
        // all go through it.
        mSSDeckController = SSDeck.getInstance().getDeckControllersForId(mDeckId).get(0);

        mFreqColors[0] = ColorGL.makeColor(lowFrequencyColor);
        mLowFreqColor = lowFrequencyColor;

        mFreqColors[1] = ColorGL.makeColor(midFrequencyColor);
        mMedFreqColor = midFrequencyColor;

        mFreqColors[2] = ColorGL.makeColor(highFrequencyColor);
        mHighFreqColor = highFrequencyColor;

        mFreqColors[3] = ColorGL.makeColor(spectrumBackground);
        mBackgroundColor = spectrumBackground;

        Context context = getContext();
        // The renderer keeps this Configuration and tests its orientation to decide whether a
        // native renderer is built at all; in portrait, nothing is built unless touch is disabled.
        Configuration loadingConfig = context.getResources().getConfiguration();
        // GLSurfaceView accepts setRenderer only once per view and starts its GL thread here, so
        // this method is meant for a single call.
        setRenderer(new SpectrumRenderer(loadingConfig, mCueColors, mFreqColors));
    }

    /**
     * Force loop border color
     *
     * @param color loop color
     */
    public void setLoopBorderColor(int color) {
        // Unlike the frequency colours, the loop colour is not kept in a field, so it reaches the
        // renderer only when one exists at call time.
        if (getHolder().getSurface().isValid() && mJniRendererId != INVALID_RENDERER_ID) {
            ColorGL loopColor = ColorGL.makeColor(color);
            SpectrumController.getInstance().setLargeSpectrumLoopBorderColor(mJniRendererId, loopColor.red, loopColor.green, loopColor.blue, loopColor.alpha);
        }
    }

    /**
     * Change background color of spectrum
     *
     * @param color bckground color
     */
    public void setSpectrumBackgroundColor(int color) {
        // The field is set even without a renderer, so the next onSurfaceChanged applies it.
        mBackgroundColor = color;
        if (getHolder().getSurface().isValid() && mJniRendererId != INVALID_RENDERER_ID) {
            ColorGL bckColor = ColorGL.makeColor(color);
            SpectrumController.getInstance().setLargeSpectrumBackgroundColor(mJniRendererId, bckColor.red, bckColor.green, bckColor.blue, bckColor.alpha);
        }
    }

    /**
     * Spectrum's mode
     *
     * @param mode spectrum mode
     */
    public void setMode(int mode) {
        // Without a live renderer the mode is not sent; onSurfaceChanged later applies the mode
        // stored in the deck controller.
        if (getHolder().getSurface().isValid() && mJniRendererId != INVALID_RENDERER_ID)
            SpectrumController.getInstance().setLargeSpectrumMode(mJniRendererId, mode);
    }

    /**
     * get Mode
     */
    public int getMode() {
        // -1 signals no surface or no renderer; touch handling then treats the view as not frozen.
        if (getHolder().getSurface().isValid() && mJniRendererId != INVALID_RENDERER_ID)
            return SpectrumController.getInstance().getLargeSpectrumMode(mJniRendererId);
        return -1;
    }

    /**
     * Set the highfrequency color
     *
     * @param color highfrequency color
     */
    public void setHighFreqColor(int color) {
        // Stored first so a later rebuild re-sends it, then pushed at once if a renderer is live;
        // the mid and low setters below follow the same pattern.
        mHighFreqColor = color;
        if (getHolder().getSurface().isValid() && mJniRendererId != INVALID_RENDERER_ID) {
            ColorGL highColor = ColorGL.makeColor(color);
            SpectrumController.getInstance().setLargeSpectrumHighFreqColor(mJniRendererId, highColor.red, highColor.green, highColor.blue, highColor.alpha);
        }
    }

    /**
     * Set the mid frequency color
     *
     * @param color mid frequency color
     */
    public void setMedFreqColor(int color) {
        mMedFreqColor = color;
        if (getHolder().getSurface().isValid() && mJniRendererId != INVALID_RENDERER_ID) {
            ColorGL medFreqColor = ColorGL.makeColor(color);
            SpectrumController.getInstance().setLargeSpectrumMedFreqColor(mJniRendererId, medFreqColor.red, medFreqColor.green, medFreqColor.blue, medFreqColor.alpha);
        }
    }

    /**
     * Set the low frequency color
     *
     * @param color lowfrequency color
     */
    public void setLowFreqColor(int color) {
        mLowFreqColor = color;
        if (getHolder().getSurface().isValid() && mJniRendererId != INVALID_RENDERER_ID) {
            ColorGL lowFreqColor = ColorGL.makeColor(color);
            SpectrumController.getInstance().setLargeSpectrumLowFreqColor(mJniRendererId, lowFreqColor.red, lowFreqColor.green, lowFreqColor.blue, lowFreqColor.alpha);
        }
    }

    /**
     * Set the loop rect
     *
     * @param color loop rect's color
     */
    public void setLoopRectColor(int color) {
        if (getHolder().getSurface().isValid() && mJniRendererId != INVALID_RENDERER_ID) {
            ColorGL loopRectColor = ColorGL.makeColor(color);
            SpectrumController.getInstance().setLargeSpectrumLoopRectColor(mJniRendererId, loopRectColor.red, loopRectColor.green, loopRectColor.blue, loopRectColor.alpha);
        }
    }

    /**
     * Register Listener
     */
    public void setOnCurrentTimeOnTrackListener(SSCurrentTimeOnTrackListener listener) {
        // Passing null stops future callbacks, including ones already scheduled by a release.
        mCurrentTimeOnTrackListener = listener;
    }

    public void onCrossFaderValueDidChanged(float crossfader) {
        // Fades the spectrum with the crossfader, keyed on the native renderer id rather than the
        // deck id. Id 0 stays at 1 up to 0.5, then falls to 0.25 at 1 (at 0.75: 1.75 − 1.125 =
        // 0.625). Id 1 mirrors this, rising from 0.25 at 0 to 1 at 0.5. Other ids stay at 1.
        if (mJniRendererId == INVALID_RENDERER_ID) return;
        float volA = 1;
        if (mJniRendererId == 1) {
            volA = (float) ((crossfader >= 0.5f) ? 1.0 : crossfader * 1.5 + 0.25);
        } else if (mJniRendererId == 0) {
            volA = (float) ((crossfader <= 0.5f) ? 1.0 : 1.75 - crossfader * 1.5);
        }
        SpectrumController.getInstance().setLargeSpectrumAlpha(mJniRendererId, volA);
    }


    /**
     * Handle surface is destroyed
     */
    @Override
    public void surfaceDestroyed(final SurfaceHolder holder) {
        // Mode and freeze position are read here, while the surface is still valid. The runnable
        // is posted to the UI thread, so it runs after super.surfaceDestroyed has returned; it
        // saves them the same way as in onPause before the native renderer is destroyed.
        final int largeSpectrumMode = getMode();
        // The freeze position is only sampled in frozen mode; otherwise 0 is carried and never
        // written.
        final float freezeReadPosition = largeSpectrumMode == 2 ? (float) SpectrumController.getInstance().getFreezePosition(mJniRendererId) : 0f;
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                // Guards against a renderer that has already been cleared; the reset below makes
                // later calls in this class take their no-renderer branches.
                if (mJniRendererId != INVALID_RENDERER_ID) {
                    mSSDeckController.setLargeSpectrumMode(largeSpectrumMode);
                    if (largeSpectrumMode == 2) {
                        mSSDeckController.setFreezeReadPosition(freezeReadPosition);
                    }
                    SpectrumController.getInstance().destroyLargeTimeSpectrumRenderer(mJniRendererId);
                    mJniRendererId = INVALID_RENDERER_ID;
                }
            }
        });

        super.surfaceDestroyed(holder);
    }

    /**
     * Renderer class
     */
    private class SpectrumRenderer implements Renderer {
        /**
         * Source of the orientation used by the portrait test that each callback repeats.
         */
        private final Configuration mConfiguration;
        /**
         * The same array instances the view holds, so element updates made before creation are
         * seen here.
         */
        private ColorGL mCueColorsGL[];
        private ColorGL mFreqColors[];

        SpectrumRenderer(Configuration configuration, ColorGL cueColors[], ColorGL freqColors[]) {
            mCueColorsGL = cueColors;
            mFreqColors = freqColors;
            mConfiguration = configuration;
        }

        /**
         * Runs on the GL thread, from onSurfaceCreated and again from onSurfaceChanged after the
         * old renderer is destroyed. It creates the native renderer, then sends its cue colours,
         * its frequency colours and an alpha based on the crossfader.
         */
        private void onSurfaceCreatedMethod() {
            if (mTouchDisabled || mConfiguration.orientation != Configuration.ORIENTATION_PORTRAIT) {     // skip in portrait unless touch is disabled
                float display = mDisplaySecond;
                float beats = mDisplayBeats;
                if (mTouchDisabled) {
                    // Touch-disabled views ignore the XML span and show 8 seconds and 16 beats.
                    display = 8;
                    beats = 16;
                }
                mJniRendererId = SpectrumController.getInstance().initNewLargeTimeSpectrumRenderer(mDeckId, display, beats);
                // The crossfader comes from the first turntable controller and sets the starting
                // alpha, using the same curve as onCrossFaderValueDidChanged.
                SSTurntableInterface turntable = SSTurntable.getInstance().getTurntableControllers().get(0);

                // Cue colour i goes to native slot i, for as many cues as the XML array held.
                for (int i = 0; i < mCueColors.length; i++) {
                    SpectrumController.getInstance().setLargeSpectrumCueColorForIndex(mJniRendererId, i, mCueColorsGL[i].red, mCueColorsGL[i].green, mCueColorsGL[i].blue, mCueColorsGL[i].alpha);
                }

                SpectrumController.getInstance().setLargeSpectrumLowFreqColor(mJniRendererId, mFreqColors[0].red, mFreqColors[0].green, mFreqColors[0].blue, mFreqColors[0].alpha);
                SpectrumController.getInstance().setLargeSpectrumMedFreqColor(mJniRendererId, mFreqColors[1].red, mFreqColors[1].green, mFreqColors[1].blue, mFreqColors[1].alpha);
                SpectrumController.getInstance().setLargeSpectrumHighFreqColor(mJniRendererId, mFreqColors[2].red, mFreqColors[2].green, mFreqColors[2].blue, mFreqColors[2].alpha);
                SpectrumController.getInstance().setLargeSpectrumBackgroundColor(mJniRendererId, mFreqColors[3].red, mFreqColors[3].green, mFreqColors[3].blue, mFreqColors[3].alpha);

                float crossfader = turntable.getCrossfader();

                float vol = 1;
                if (mJniRendererId == 0) {
                    vol = (float) ((crossfader <= 0.5f) ? 1.0 : 1.75 - crossfader * 1.5);
                } else if (mJniRendererId == 1) {
                    vol = (float) ((crossfader >= 0.5f) ? 1.0 : crossfader * 1.5 + 0.25);
                }
                SpectrumController.getInstance().setLargeSpectrumAlpha(mJniRendererId, vol);
            }
        }

        public void onDrawFrame(GL10 gl) {
            // Called for each frame on the GL thread; nothing is drawn until a renderer exists.
            if (getHolder().getSurface().isValid() && mJniRendererId != INVALID_RENDERER_ID) {
                if (mTouchDisabled || mConfiguration.orientation != Configuration.ORIENTATION_PORTRAIT) {  // skip in portrait unless touch is disabled
                    SpectrumController.getInstance().updateLargeTimeSpectrumRenderer(mJniRendererId);
                }
            }
        }

        public void onSurfaceChanged(final GL10 gl, final int width, final int height) {
            // This runs once onSurfaceCreated has produced a renderer, or after surfaceDestroyed
            // released it. The native renderer is then destroyed and rebuilt on every size change.
            if (getHolder().getSurface().isValid() && (mJniRendererId != INVALID_RENDERER_ID
                    || mTouchDisabled || mConfiguration.orientation != Configuration.ORIENTATION_PORTRAIT)) {
                gl.glViewport(0, 0, width, height);
                if (mTouchDisabled || mConfiguration.orientation != Configuration.ORIENTATION_PORTRAIT) {             // skip in portrait unless touch is disabled
                    if (mJniRendererId != INVALID_RENDERER_ID) {
                        SpectrumController.getInstance().destroyLargeTimeSpectrumRenderer(mJniRendererId);
                    }
                    onSurfaceCreatedMethod();

                    // The data resolution is the longer side, e.g. 1920 for a 1920×1080 surface,
                    // passed as a short.
                    int nbData = Math.max(width, height);
                    SpectrumController.getInstance().setLargeTimeSpectrumNbData(mJniRendererId, (short) nbData);

                    // Posted to the UI thread, where the values saved by onPause or
                    // surfaceDestroyed are read back. A nonzero read position saved in frozen mode
                    // becomes the projection position before the mode is reapplied.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (mSSDeckController.getFreezeReadPosition() != 0 && mSSDeckController.getLargeSpectrumMode() == 2) {
                                mSSDeckController.setProjectionReadPosition(mSSDeckController.getFreezeReadPosition());
                            }
                            SpectrumController.getInstance().setLargeSpectrumMode(mJniRendererId, mSSDeckController.getLargeSpectrumMode());
                        }
                    });

                    // Colours come from the int fields, which the setters update, so they
                    // overwrite the array values just sent by onSurfaceCreatedMethod and keep
                    // changes made while no renderer existed.
                    ColorGL lowFreqColor = ColorGL.makeColor(mLowFreqColor);
                    SpectrumController.getInstance().setLargeSpectrumLowFreqColor(mJniRendererId, lowFreqColor.red, lowFreqColor.green, lowFreqColor.blue, lowFreqColor.alpha);

                    ColorGL medFreqColor = ColorGL.makeColor(mMedFreqColor);
                    SpectrumController.getInstance().setLargeSpectrumMedFreqColor(mJniRendererId, medFreqColor.red, medFreqColor.green, medFreqColor.blue, medFreqColor.alpha);

                    ColorGL highFreqColor = ColorGL.makeColor(mHighFreqColor);
                    SpectrumController.getInstance().setLargeSpectrumHighFreqColor(mJniRendererId, highFreqColor.red, highFreqColor.green, highFreqColor.blue, highFreqColor.alpha);

                    ColorGL backgroundColor = ColorGL.makeColor(mBackgroundColor);
                    SpectrumController.getInstance().setLargeSpectrumBackgroundColor(mJniRendererId, backgroundColor.red, backgroundColor.green, backgroundColor.blue, backgroundColor.alpha);

                    // If analysis finished while no renderer existed, the signal from
                    // onComputationComplete was not sent, so it is repeated here.
                    if (mSSDeckController.isComputationComplete()) {
                        SpectrumController.getInstance().onLargeSpectrumComputationComplete(mJniRendererId);
                    }
                }
            }
        }

        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            // Creation is also repeated in onSurfaceChanged, which destroys this renderer first.
            onSurfaceCreatedMethod();
        }
    }

    private void setFreezeTouchIndicatorAlpha(float alpha) {
        // No sentinel check here; inside this class it is reached through onTouchDown only after
        // getMode reported mode 2, which requires a live renderer.
        SpectrumController.getInstance().setFreezeTouchIndicatorAlpha(mJniRendererId, alpha);
    }
}
