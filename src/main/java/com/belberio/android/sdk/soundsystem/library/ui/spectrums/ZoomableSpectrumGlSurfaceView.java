/*
 * Draws a deck's zoomable spectrum through a native renderer that SpectrumController creates and
 * addresses by a byte id kept in mJniRendererId. initWithDeckId must run first: it fetches the
 * deck controller and installs the inner SpectrumRenderer, whose GL-thread callbacks create the
 * native renderer, push colors to it, and on each frame switch between standard and zoom mode from
 * the deck's scratch, loop and roll state. The color setters store the value and forward it only
 * while the surface is valid and a native id exists, so the stored values can be sent again when
 * the renderer is rebuilt. In standard mode a touch maps its x position to a seek ratio and seeks
 * the deck on release, and surfaceDestroyed posts the native teardown to the main thread.
 */
package com.belberio.android.sdk.soundsystem.library.ui.spectrums;

import android.annotation.SuppressLint;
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

import androidx.annotation.ColorInt;
import androidx.annotation.IntDef;
import androidx.core.content.ContextCompat;

import com.belberio.android.sdk.library.R;
import com.belberio.android.sdk.soundsystem.library.deck.SSDeck;
import com.belberio.android.sdk.soundsystem.library.deck.SSDeckController;
import com.belberio.android.sdk.soundsystem.library.event.SSCurrentTimeOnTrackListener;
import com.belberio.android.sdk.soundsystem.library.ui.GLConfigChooser;
import com.belberio.android.sdk.soundsystem.library.ui.GLContextFactory;
import com.belberio.android.sdk.soundsystem.library.ui.SpectrumController;
import com.belberio.android.sdk.soundsystem.library.ui.utils.ColorGL;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class ZoomableSpectrumGlSurfaceView extends GLSurfaceView implements View.OnTouchListener {

    /**
     * GL-thread callbacks that own the native renderer's lifecycle. They read and write the outer
     * view's fields (mJniRendererId, mMode, the colors, both controllers) rather than holding
     * copies.
     */
    class SpectrumRenderer implements GLSurfaceView.Renderer {
        /**
         * Set true only at the end of a full onSurfaceCreatedMethod run and reset in
         * surfaceDestroyed; while false, onSurfaceChanged and onDrawFrame retry creation. In
         * portrait it stays false, so every frame retries and returns at once.
         */
        private boolean mIsSuccessfullyCreated = false;
        /**
         * The array given at construction; initWithDeckId passes the view's mCueColors, so both
         * refer to the same array and an index written through either is seen by both.
         */
        private ColorGL[] mCueColorsGL;
        /**
         * Captured once, when initWithDeckId builds the renderer, so every later portrait check
         * uses the orientation from that moment.
         */
        private Configuration mConfiguration;

        /**
         * Constructor
         *
         * @param configuration configuration
         * @param cueColorsGL   cueColorsGL
         */
        SpectrumRenderer(Configuration configuration, ColorGL[] cueColorsGL) {

            mCueColorsGL = cueColorsGL;
            mIsSuccessfullyCreated = false;
            mConfiguration = configuration;

        }

        // ------------------------------------------------------------------------
        // [ GL SURFACE RENDERER ]
        // ------------------------------------------------------------------------

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            // Creation also happens lazily in onSurfaceChanged and onDrawFrame when this path did
            // not complete.
            onSurfaceCreatedMethod();
        }

        /**
         * Rebuilds the native renderer at the new size and sends it every color that
         * onSurfaceCreatedMethod does not set.
         */
        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            // Create the native renderer if it does not exist yet
            if (!mIsSuccessfullyCreated) {
                onSurfaceCreatedMethod();
            }

            // Both the Android surface and a native id are needed before any native call; a failed
            // or skipped creation leaves the id at -1 and skips the whole block.
            if (getHolder().getSurface().isValid()
                    && mJniRendererId != INVALID_RENDERER_ID) {
                gl.glViewport(0, 0, width, height);

                // In portrait only the viewport is set, and no native renderer is created or
                // resized.
                if (mConfiguration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    return;
                }
                // recreate the native renderer with the new size
                mSpectrumController.destroyZoomableSpectrumRenderer(mJniRendererId);
                // The renderer built in onSurfaceCreated is thrown away and replaced, so every
                // surface change costs one destroy and one create under the shared lock.
                onSurfaceCreatedMethod();

                // update ui across jni
                mSpectrumController.setZoomableSpectrumNbData(mJniRendererId, (short) Math.max(width, height));

                // if computation completes call it ui side.
                if (mSsDeckController.isComputationComplete()) {
                    // The new renderer did not exist when an earlier onComputationComplete was
                    // forwarded, so it is told here if the deck already finished computing.
                    mSpectrumController.onZoomableSpectrumComputationComplete(mJniRendererId);
                }

                // update ui across jni
                ColorGL colorGL = ColorGL.makeColor(mLoopBorderColor);
                // The loop, beat, sleep, roll, seek, end-of-track, read-position and remaining
                // colors are sent only here and in their setters, so a renderer receives them
                // after its first onSurfaceChanged. The background color is sent both here and in
                // onSurfaceCreatedMethod.
                mSpectrumController.setZoomableSpectrumLoopBorderColor(mJniRendererId, colorGL.red, colorGL.green,
                        colorGL.blue, colorGL.alpha);

                // update ui across jni
                colorGL = ColorGL.makeColor(mLoopRectColor);
                mSpectrumController.setZoomableSpectrumLoopRectColor(mJniRendererId, colorGL.red, colorGL.green,
                        colorGL.blue, colorGL.alpha);

                // update ui across jni
                colorGL = ColorGL.makeColor(mBeatListColor);
                mSpectrumController.setZoomableSpectrumBeatListColor(mJniRendererId, colorGL.red, colorGL.green,
                        colorGL.blue, colorGL.alpha);

                // update ui across jni
                colorGL = ColorGL.makeColor(mBeatListSequenceColor);
                mSpectrumController.setZoomableSpectrumBeatListSequenceColor(mJniRendererId, colorGL.red, colorGL.green,
                        colorGL.blue, colorGL.alpha);

                // update ui across jni
                colorGL = ColorGL.makeColor(mSleepPositionColor);
                mSpectrumController.setZoomableSpectrumSleepPositionColor(mJniRendererId, colorGL.red, colorGL.green,
                        colorGL.blue, colorGL.alpha);

                // update ui across jni
                colorGL = ColorGL.makeColor(mRollColor);
                mSpectrumController.setZoomableSpectrumRollColor(mJniRendererId, colorGL.red, colorGL.green,
                        colorGL.blue, colorGL.alpha);

                // update ui across jni
                colorGL = ColorGL.makeColor(mSeekLineColor);
                mSpectrumController.setZoomableSpectrumSeekLineColor(mJniRendererId, colorGL.red, colorGL.green,
                        colorGL.blue, colorGL.alpha);

                // update ui across jni
                colorGL = ColorGL.makeColor(mEndOfTrackColor);
                mSpectrumController.setZoomableSpectrumEndOfTrackColor(mJniRendererId, colorGL.red, colorGL.green,
                        colorGL.blue, colorGL.alpha);

                // update ui across jni
                colorGL = ColorGL.makeColor(mRepereColor);
                mSpectrumController.setZoomableSpectrumReadPositionColor(mJniRendererId, colorGL.red, colorGL.green,
                        colorGL.blue, colorGL.alpha);

                // update ui across jni
                colorGL = ColorGL.makeColor(mRemainingColor);
                mSpectrumController.setZoomableSpectrumRemainingColor(mJniRendererId, colorGL.red, colorGL.green,
                        colorGL.blue, colorGL.alpha);

                // update ui across jni
                colorGL = ColorGL.makeColor(mBackgroundColor);
                mSpectrumController.setZoomableSpectrumBackgroundColor(mJniRendererId, colorGL.red, colorGL.green,
                        colorGL.blue, colorGL.alpha);

            }

        }

        @Override
        public void onDrawFrame(GL10 gl) {
            // Covers the case where onSurfaceCreated ran while creation could not complete.
            if (!mIsSuccessfullyCreated) {
                onSurfaceCreatedMethod();
            }

            if (getHolder().getSurface().isValid()
                    && mJniRendererId != INVALID_RENDERER_ID) {
                if (mConfiguration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    return;
                }
                // The deck state is polled on every frame, so mode follows scratch, loop and roll
                // even when no change callback arrives.
                boolean isScratchActive = mSsDeckController.isScratchActive();
                boolean isLoopActive = mSsDeckController.isLoopActive();
                boolean isRollActive = mSsDeckController.isRollActive();
                // Zoom is sent only when both the Java-side mode and the native mode are standard.
                // For example, when a loop starts, the next frame calls setMode(MODE_ZOOM), and
                // when loop, roll and scratch are all off, setMode(MODE_STANDARD).
                if ((isScratchActive || isLoopActive || isRollActive)
                        && (mMode == MODE_STANDARD)
                        && (mSpectrumController.getZoomableSpectrumMode(mJniRendererId) == MODE_STANDARD)) {
                    setMode(MODE_ZOOM);
                } else if (!(isLoopActive || isRollActive || isScratchActive) && (mMode != MODE_STANDARD)) {
                    setMode(MODE_STANDARD);
                }

                // Lets the native renderer advance and draw one frame.
                mSpectrumController.updateZoomablespectrumRenderer(mJniRendererId);
            }
        }

        /**
         * Creates and configures one native renderer, storing its id in the outer view. Callers
         * destroy any earlier id first when replacing it.
         */
        private void onSurfaceCreatedMethod() {
            if (mConfiguration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                return;
            }
            // The lock is static, so native renderer creation is serialized across every instance
            // of this view, not only within one.
            synchronized (sSurfaceCreatedLock) {
                // Passes the deck id, the seconds to display and the measured width, not the width
                // given to onSurfaceChanged, so a view that was never measured passes 0.
                mJniRendererId = mSpectrumController.initNewZoomableSpectrumRenderer(mDeckId, getDisplaySecond(), mWidth, 8.0f);

                // Every cue color is sent by its array index, which is the index the native side
                // uses for that cue.
                int size = mCueColorsGL.length;
                for (int i = 0; i < size; i++) {
                    mSpectrumController.setZoomableSpectrumCueColorForIndex(mJniRendererId, i,
                            mCueColorsGL[i].red, mCueColorsGL[i].green,
                            mCueColorsGL[i].blue, mCueColorsGL[i].alpha);
                }

                // Only the three frequency colors and the background are applied at creation; the
                // other colors wait for onSurfaceChanged.
                ColorGL colorGL = ColorGL.makeColor(mLowFreqColor);
                mSpectrumController.setZoomableSpectrumLowFreqColor(mJniRendererId, colorGL.red, colorGL.green,
                        colorGL.blue, colorGL.alpha);
                colorGL = ColorGL.makeColor(mMedFreqColor);
                mSpectrumController.setZoomableSpectrumMedFreqColor(mJniRendererId, colorGL.red, colorGL.green,
                        colorGL.blue, colorGL.alpha);
                colorGL = ColorGL.makeColor(mHighFreqColor);
                mSpectrumController.setZoomableSpectrumHighFreqColor(mJniRendererId, colorGL.red, colorGL.green,
                        colorGL.blue, colorGL.alpha);
                colorGL = ColorGL.makeColor(mBackgroundColor);
                mSpectrumController.setZoomableSpectrumBackgroundColor(mJniRendererId, colorGL.red, colorGL.green,
                        colorGL.blue, colorGL.alpha);

                boolean isScratchActive = mSsDeckController.isScratchActive();
                boolean isLoopActive = mSsDeckController.isLoopActive();
                boolean isRollActive = mSsDeckController.isRollActive();
                // Unlike onDrawFrame, this ignores mMode: a new native renderer that reports
                // standard while scratch, loop or roll is active is set to zoom even if the view
                // already holds MODE_ZOOM.
                if ((isScratchActive || isLoopActive || isRollActive) && (mSpectrumController.getZoomableSpectrumMode(mJniRendererId) == MODE_STANDARD)) {
                    setMode(MODE_ZOOM);
                } else if (!(isLoopActive || isRollActive || isScratchActive) && (mMode != MODE_STANDARD)) {
                    setMode(MODE_STANDARD);
                }
                // Set last, so an exception during configuration leaves the flag false and
                // creation is retried on the next callback.
                mIsSuccessfullyCreated = true;
            }
        }

        /**
         * The index must lie inside the cue array, or the write throws
         * ArrayIndexOutOfBoundsException. Nothing is stored or sent without a valid surface and
         * native id.
         */
        void setCueColorForIndex(ColorGL c, int index) {
            if (getHolder().getSurface().isValid()
                    && mJniRendererId != INVALID_RENDERER_ID) {
                mCueColorsGL[index] = c;
                mSpectrumController.setZoomableSpectrumCueColorForIndex(mJniRendererId, index,
                        mCueColorsGL[index].red, mCueColorsGL[index].green,
                        mCueColorsGL[index].blue, mCueColorsGL[index].alpha);
            }
        }
    }

    /**
     * Lock serializing the creation of native renderers
     **/
    private static final Object sSurfaceCreatedLock = new Object();

    /**
     * Fits in the byte mJniRendererId; every native call site compares against it first.
     */
    private static final int INVALID_RENDERER_ID = -1;
    /**
     * These values are passed unchanged to setZoomableSpectrumMode and compared with the result of
     * getZoomableSpectrumMode, so they must match the native side's numbering.
     */
    public static final int MODE_STANDARD = 1;
    public static final int MODE_ZOOM = 2;

    private SpectrumController mSpectrumController;

    /**
     * Null until initWithDeckId; code that dereferences it runs only once a native id exists, and
     * only this renderer sets one.
     */
    private SpectrumRenderer mRenderer = null;

    /** Full turn in radians */
    private static final float DOUBLE_PI = (float) Math.PI * 2.0f;
    /** SPEED */
    private static final float SECOND_BY_TURN = 0.55f;
    /**
     * Written on the GL thread by onSurfaceCreatedMethod and reset on the main thread by the
     * surfaceDestroyed runnable.
     */
    private byte mJniRendererId = INVALID_RENDERER_ID;

    /** Measured width of the view */
    private int mWidth;
    /**
     * Seconds of track shown across the view; read from the displaySecondes attribute and passed
     * to each new native renderer.
     */
    private float mDisplaySecond = 4.0f;
    /**
     * -1 means no deck; onTouch skips the delayed time notification while it holds -1.
     */
    private int mDeckId = -1;
    /**
     * Null until initWithDeckId; the touch handlers check for null before using it.
     */
    private SSDeckController mSsDeckController;
    /**
     * Bound to the main looper so surfaceDestroyed can hand native teardown to the main thread.
     */
    private final Handler mUiHandler = new Handler(Looper.getMainLooper());

    // Default spectrum colors
    private int mLowFreqColor = 0xff37383c;
    private int mMedFreqColor = 0xfffaa644;
    private int mHighFreqColor = 0xfffa9144;
    private int mBackgroundColor = 0xff18181b;
    /**
     * These and the later defaults are ARGB ints that no XML attribute overrides; only their
     * setters change them.
     */
    private int mBeatListColor = 0xff303032;
    private int mBeatListSequenceColor = 0xffbebebe;
    private int mSleepPositionColor = 0xffbebebe;
    private int mLoopBorderColor = 0xfffd9c55;
    private int mLoopRectColor = 0x4dfd9c55;
    private int mRollColor = 0x59ffffff;
    private int mSeekLineColor = 0xffff0000;
    private int mEndOfTrackColor = 0x4dff0000;
    private int mRepereColor = 0xffff0000;
    private int mRemainingColor = 0xff74767d;
    /**
     * Sized from whichever cue color resource array the constructor loads, which fixes the number
     * of cue indices.
     */
    private ColorGL[] mCueColors = null;

    /**
     * Java-side copy of the mode. While it is MODE_ZOOM, touch seeking is ignored.
     */
    private int mMode = MODE_STANDARD;

    /** OnCurrentTimeOnTrackListener*/
    private SSCurrentTimeOnTrackListener mCurrentTimeOnTrackListener = null;

    /**
     * Kept for resource lookups in the XML constructor and in initWithDeckId.
     */
    private Context mContext;

    // ------------------------------------------------------------------------
    // [ CONSTRUCTORS ]
    // ------------------------------------------------------------------------

    /**
     * Defines if render is zoom or static one
     */
    @Retention (RetentionPolicy.SOURCE)
    @IntDef ({MODE_STANDARD, MODE_ZOOM})
    public @interface ZoomableSpectrumMode {

    }

    /**
     * Creates basic SpectrumGlSurfaceView programmatically.  a call to {@link #initWithDeckId(int)} needs to be done
     * to associated this view to a deck.
     *
     * @param context : The context of this view
     * @see #initWithDeckId(int)
     */
    public ZoomableSpectrumGlSurfaceView(Context context) {
        // No attributes are read here. Default cue colors are loaded, and the EGL setup, touch
        // listener, context and controller are set as in the XML constructor.
        super(context);
        mContext = context;
        TypedArray cueColorArray = context.getResources().obtainTypedArray(R.array.soundSystemDefaultCueColors);
        mCueColors = new ColorGL[cueColorArray.length()];
        for (int i = 0; i < cueColorArray.length(); i++) {
            // An entry that cannot be read as a color becomes R.color.soundsystem_cue_default_1.
            this.mCueColors[i] = ColorGL.makeColor(cueColorArray.getInt(i, ContextCompat.getColor(context, R.color.soundsystem_cue_default_1)));
        }
        cueColorArray.recycle();

        setEGLContextFactory(new GLContextFactory());
        setEGLConfigChooser(new GLConfigChooser(8, 8, 8, 8, 16, 8));
        // Asks GLSurfaceView to keep the EGL context across pause, so that pausing alone need not
        // destroy the GL state.
        setPreserveEGLContextOnPause(true);

        // The view handles its own touches through onTouch.
        setOnTouchListener(this);
        mSpectrumController = SpectrumController.getInstance();
    }

    /**
     * Creates the SpectrumGlSurfaceView from an XML attribute list
     *
     * @param context The context of this view
     * @param attrs The attribute list of the view
     */
    public ZoomableSpectrumGlSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        TypedArray attrArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ZoomableSpectrumGlSurfaceView, 0, 0);
        try {
            // Reading deckId from XML stores the id only; the deck controller and renderer still
            // come from initWithDeckId.
            this.mDeckId = attrArray.getInteger(R.styleable.ZoomableSpectrumGlSurfaceView_deckId, -1);
            this.mDisplaySecond = attrArray.getFloat(R.styleable.ZoomableSpectrumGlSurfaceView_displaySecondes, 4.0f);
            this.mLowFreqColor = attrArray.getColor(R.styleable.ZoomableSpectrumGlSurfaceView_zoomableSpectrumLowFrequencyColor, ContextCompat.getColor(context, R.color.soundsystem_zoomable_spectrum_freq_low));
            this.mMedFreqColor = attrArray.getColor(R.styleable.ZoomableSpectrumGlSurfaceView_zoomableSpectrumMedFrequencyColor, ContextCompat.getColor(context, R.color.soundsystem_zoomable_spectrum_freq_med));
            this.mHighFreqColor = attrArray.getColor(R.styleable.ZoomableSpectrumGlSurfaceView_zoomableSpectrumHighFrequencyColor, ContextCompat.getColor(context, R.color.soundsystem_zoomable_spectrum_freq_high));
            this.mBackgroundColor = attrArray.getColor(R.styleable.ZoomableSpectrumGlSurfaceView_zoomableSpectrumBackgroundColor, ContextCompat.getColor(context, R.color.soundsystem_zoomable_spectrum_background_color));
            String strCueColor = attrArray.getString(R.styleable.ZoomableSpectrumGlSurfaceView_cueColors);
            // The attribute holds a resource reference such as "@<id>". When it is absent, the id
            // of R.array.soundSystemDefaultCueColors is used as text instead. A value that is not numeric after removing '@'
            // makes parseInt throw NumberFormatException.
            strCueColor = strCueColor != null ? strCueColor : String.valueOf(R.array.soundSystemDefaultCueColors);
            TypedArray cueColorArray = mContext.getResources().obtainTypedArray(Integer.parseInt(strCueColor.replaceAll("@", "")));
            mCueColors = new ColorGL[cueColorArray.length()];
            for (int i = 0; i < cueColorArray.length(); i++) {
                // Entries that do not resolve to a color fall back to R.color.soundsystem_cue_default_1.
                this.mCueColors[i] = ColorGL.makeColor(cueColorArray.getInt(i, ContextCompat.getColor(context, R.color.soundsystem_cue_default_1)));
            }
            cueColorArray.recycle();
        } finally {
            // Recycled in finally, so a NumberFormatException from the cue attribute still
            // releases the styled attributes.
            attrArray.recycle();
        }

        setEGLContextFactory(new GLContextFactory());
        setEGLConfigChooser(new GLConfigChooser(8, 8, 8, 8, 16, 8));
        setPreserveEGLContextOnPause(true);

        setOnTouchListener(this);
        mSpectrumController = SpectrumController.getInstance();
    }

    private float getDisplaySecond() {
        return mDisplaySecond;
    }

    // ------------------------------------------------------------------------
    // [ SURFACE VIEW ]
    // ------------------------------------------------------------------------
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Cached for the touch-to-ratio mapping, angleFromX and native renderer creation.
        mWidth = getMeasuredWidth();

    }

    /**
     * Intercept the event on touch to seek if audio frame is touch
     *
     * @param v    v
     * @param event event
     * @return true if event  catched
     */
    @SuppressLint ("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // getAction is not masked, so pointer-down and pointer-up events of extra fingers carry
        // index bits, match no case, and return false.
        int action = event.getAction();

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                onTouchDown(event.getX());
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                onTouchMove(event.getX());
                return true;
            }
            case MotionEvent.ACTION_UP: {
                onTouchUp(event.getX());
                if (mDeckId != -1) {
                    if (mCurrentTimeOnTrackListener != null) {
                        // Without beats, 1000 ms is used.
                        int delay = 1000;
                        if (mSsDeckController.getBeatList().length != 0) {
                            // The delay is one beat: a 240000 ms track with 480 beats gives 500
                            // ms. Integer division drops the remainder.
                            delay = mSsDeckController.getDurationMilliseconds() / mSsDeckController.getBeatList().length;
                        }
                        postDelayed(new Runnable() {
                            @Override public void run() {
                                // The listener is read when the runnable runs, so clearing it
                                // during the delay suppresses the notification.
                                SSCurrentTimeOnTrackListener listener = mCurrentTimeOnTrackListener;
                                if (listener != null)
                                    listener.onTimeChangedOnTrack(mDeckId, mSsDeckController.getCurrentTime());
                            }
                        }, delay);
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Starts a seek gesture: shows the seek position on the native side without moving the deck
     * yet.
     */
    private void onTouchDown(float x) {
        if (mMode == MODE_ZOOM) {
            return;
        }
        if (getHolder().getSurface().isValid() && mJniRendererId != INVALID_RENDERER_ID && mSsDeckController != null) {
            // A width of 0 would divide by zero, so the press is ignored until the view has been
            // measured.
            if (mWidth != 0) {
                // Clamped to 0..1: with a width of 1080, x = 540 gives 0.5, and x = -20 gives 0.
                float ratio = Math.min(1f, Math.max(0f, (x) / (mWidth)));
                mSpectrumController.setZoomableCurrentSeekRatio(mJniRendererId, ratio);
                // Seeking mode stays on until onTouchUp clears it.
                mSpectrumController.setZoomableSpectrumSeeking(mJniRendererId, true);
            }
        }
    }

    private void onTouchMove(float x) {
        if (mMode == MODE_ZOOM) {
            return;
        }
        if (getHolder().getSurface().isValid() && mJniRendererId != INVALID_RENDERER_ID) {
            if (mSsDeckController == null) {
                return;
            }

            // Unlike onTouchDown, there is no guard here for a zero width.
            float ratio = Math.min(1f, Math.max(0f, (x) / (mWidth)));
            // A ratio of exactly 0, from a touch at or left of the left edge, is not sent, so the
            // seek line keeps its last position there.
            if (mJniRendererId != INVALID_RENDERER_ID && ratio != 0.0f) {
                mSpectrumController.setZoomableCurrentSeekRatio(mJniRendererId, ratio);
            }
        }

    }

    /**
     * Ends the gesture by seeking the deck itself to the release position.
     */
    private void onTouchUp(float x) {
        if (mMode == MODE_ZOOM) {
            return;
        }
        if (getHolder().getSurface().isValid() && mJniRendererId != INVALID_RENDERER_ID) {
            if (mSsDeckController == null) {
                return;
            }
            float ratio = Math.min(1f, Math.max(0f, (x) / (mWidth)));
            // The ratio scales the track's frame count: a ratio of 0.25 on 4,000,000 frames seeks
            // to frame 1,000,000.
            float frame = ratio * mSsDeckController.getTotalNumberFrames();
            mSsDeckController.seekToFrame(frame);
            // Seeking is switched off only after seekToFrame, in the same call.
            mSpectrumController.setZoomableSpectrumSeeking(mJniRendererId, false);
        }
    }

    /**
     * Measures x from the right edge: px = mWidth gives 0 and px = 0 gives ratio. Scaling by 0.55
     * turns per second and 2π gives radians, so px = 0, ratio 1, sign 1 yields about 3.456.
     */
    protected float angleFromX(float px, float ratio, float sign) {
        float x = (1.0f - px / mWidth) * ratio;
        return x * SECOND_BY_TURN * sign * DOUBLE_PI;
    }

    // // ------------------------------------------------------------------------
    // [ SETTERS ]
    // ------------------------------------------------------------------------

    public void setLowFreqColor(@ColorInt int lowFreqColor) {
        // Storing before the surface check means the value is not lost while no renderer exists:
        // onSurfaceCreatedMethod applies the stored low, medium and high frequency colors and the
        // background to each new renderer. The other setters follow the same pattern, and
        // onSurfaceChanged applies the rest.
        this.mLowFreqColor = lowFreqColor;
        if (getHolder().getSurface().isValid()
                && mJniRendererId != INVALID_RENDERER_ID) {
            ColorGL colorGL = ColorGL.makeColor(mLowFreqColor);
            mSpectrumController.setZoomableSpectrumLowFreqColor(mJniRendererId, colorGL.red, colorGL.green, colorGL.blue,
                    colorGL.alpha);
        }
    }

    public void setMedFreqColor(@ColorInt int medFreqColor) {
        this.mMedFreqColor = medFreqColor;
        if (getHolder().getSurface().isValid()
                && mJniRendererId != INVALID_RENDERER_ID) {
            ColorGL colorGL = ColorGL.makeColor(mMedFreqColor);
            mSpectrumController.setZoomableSpectrumMedFreqColor(mJniRendererId, colorGL.red, colorGL.green, colorGL.blue, colorGL.alpha);
        }
    }

    public void setHighFreqColor(@ColorInt int highFreqColor) {
        this.mHighFreqColor = highFreqColor;
        if (getHolder().getSurface().isValid()
                && mJniRendererId != INVALID_RENDERER_ID) {
            ColorGL colorGL = ColorGL.makeColor(mHighFreqColor);
            mSpectrumController.setZoomableSpectrumHighFreqColor(mJniRendererId, colorGL.red, colorGL.green, colorGL.blue,
                    colorGL.alpha);
        }
    }

    public void setSpectrumBackgroundColor(@ColorInt int spectrumBackgroundColor) {
        this.mBackgroundColor = spectrumBackgroundColor;
        if (getHolder().getSurface().isValid()
                && mJniRendererId != INVALID_RENDERER_ID) {
            ColorGL colorGL = ColorGL.makeColor(mBackgroundColor);
            mSpectrumController.setZoomableSpectrumBackgroundColor(mJniRendererId, colorGL.red, colorGL.green, colorGL.blue,
                    colorGL.alpha);
        }
    }

    /**
     * Unlike the other setters, nothing is stored while no native renderer exists, so a cue color
     * set earlier is dropped. indexCue must lie inside mCueColors.
     */
    public void setCueColorForIndex(@ColorInt int cueColor, int indexCue) {
        if (getHolder().getSurface().isValid()
                && mJniRendererId != INVALID_RENDERER_ID) {
            mCueColors[indexCue] = ColorGL.makeColor(cueColor);
            // mCueColors and the renderer's array are the same array, so the renderer writes the
            // same slot again before sending it.
            mRenderer.setCueColorForIndex(mCueColors[indexCue], indexCue);
        }
    }

    public void setLoopBorderColor(@ColorInt int color) {
        mLoopBorderColor = color;
        if (getHolder().getSurface().isValid()
                && mJniRendererId != INVALID_RENDERER_ID) {
            ColorGL colorGL = ColorGL.makeColor(mLoopBorderColor);
            mSpectrumController.setZoomableSpectrumLoopBorderColor(mJniRendererId, colorGL.red, colorGL.green, colorGL.blue,
                    colorGL.alpha);
        }
    }

    public void setLoopRectColor(@ColorInt int color) {
        mLoopRectColor = color;
        if (getHolder().getSurface().isValid()
                && mJniRendererId != INVALID_RENDERER_ID) {
            ColorGL colorGL = ColorGL.makeColor(mLoopRectColor);
            mSpectrumController.setZoomableSpectrumLoopRectColor(mJniRendererId, colorGL.red, colorGL.green, colorGL.blue,
                    colorGL.alpha);
        }
    }

    public void setSleepPositionColor(@ColorInt int color) {
        mSleepPositionColor = color;
        if (getHolder().getSurface().isValid()
                && mJniRendererId != INVALID_RENDERER_ID) {
            ColorGL colorGL = ColorGL.makeColor(mSleepPositionColor);
            mSpectrumController.setZoomableSpectrumSleepPositionColor(mJniRendererId, colorGL.red, colorGL.green, colorGL.blue,
                    colorGL.alpha);
        }
    }

    public void setBeatListColor(@ColorInt int color) {
        mBeatListColor = color;
        if (getHolder().getSurface().isValid()
                && mJniRendererId != INVALID_RENDERER_ID) {
            ColorGL colorGL = ColorGL.makeColor(mBeatListColor);
            mSpectrumController.setZoomableSpectrumBeatListColor(mJniRendererId, colorGL.red, colorGL.green, colorGL.blue,
                    colorGL.alpha);
        }
    }

    public void setBeatListSequenceColor(@ColorInt int color) {
        mBeatListSequenceColor = color;
        if (getHolder().getSurface().isValid()
                && mJniRendererId != INVALID_RENDERER_ID) {
            ColorGL colorGL = ColorGL.makeColor(mBeatListSequenceColor);
            mSpectrumController.setZoomableSpectrumBeatListSequenceColor(mJniRendererId, colorGL.red, colorGL.green,
                    colorGL.blue, colorGL.alpha);
        }
    }

    public void setRollColor(@ColorInt int color) {
        mRollColor = color;
        if (getHolder().getSurface().isValid()
                && mJniRendererId != INVALID_RENDERER_ID) {
            ColorGL colorGL = ColorGL.makeColor(mRollColor);
            mSpectrumController.setZoomableSpectrumRollColor(mJniRendererId, colorGL.red, colorGL.green,
                    colorGL.blue, colorGL.alpha);
        }
    }

    public void setSeekLineColor(@ColorInt int color) {
        mSeekLineColor = color;
        if (getHolder().getSurface().isValid()
                && mJniRendererId != INVALID_RENDERER_ID) {
            ColorGL colorGL = ColorGL.makeColor(mSeekLineColor);
            mSpectrumController.setZoomableSpectrumSeekLineColor(mJniRendererId, colorGL.red, colorGL.green, colorGL.blue,
                    colorGL.alpha);
        }
    }

    public void setEndOfTrackColor(@ColorInt int color) {
        mEndOfTrackColor = color;
        if (getHolder().getSurface().isValid()
                && mJniRendererId != INVALID_RENDERER_ID) {
            ColorGL colorGL = ColorGL.makeColor(mEndOfTrackColor);
            mSpectrumController.setZoomableSpectrumEndOfTrackColor(mJniRendererId, colorGL.red, colorGL.green, colorGL.blue,
                    colorGL.alpha);
        }
    }

    /**
     * This color is sent to the native side as the read-position color.
     */
    public void setRepereColor(@ColorInt int color) {
        mRepereColor = color;
        if (getHolder().getSurface().isValid()
                && mJniRendererId != INVALID_RENDERER_ID) {
            ColorGL colorGL = ColorGL.makeColor(mRepereColor);
            mSpectrumController.setZoomableSpectrumReadPositionColor(mJniRendererId, colorGL.red, colorGL.green, colorGL.blue,
                    colorGL.alpha);
        }
    }

    public void setRemainingColor(@ColorInt int color) {
        mRemainingColor = color;
        if (getHolder().getSurface().isValid()
                && mJniRendererId != INVALID_RENDERER_ID) {
            ColorGL colorGL = ColorGL.makeColor(mRemainingColor);
            mSpectrumController.setZoomableSpectrumRemainingColor(mJniRendererId, colorGL.red, colorGL.green, colorGL.blue,
                    colorGL.alpha);
        }
    }

    // // ------------------------------------------------------------------------
    // [ OTHER ]
    // ------------------------------------------------------------------------

    public void initWithDeckId(int deckId) {
        // Must run before the view's GL thread is needed: setRenderer starts rendering, and
        // GLSurfaceView accepts it only once per view, so a second call throws
        // IllegalStateException.
        mDeckId = deckId;
        // Uses the first controller returned for this deck id.
        mSsDeckController = SSDeck.getInstance().getDeckControllersForId(mDeckId).get(0);
        // The orientation is captured here, and the renderer shares mCueColors with the view.
        setRenderer(mRenderer = new SpectrumRenderer(mContext.getResources().getConfiguration(), mCueColors));
    }

    /**
     * mMode is updated even with no renderer. The native side gets the mode immediately when it
     * exists; otherwise onSurfaceCreatedMethod and onDrawFrame reconcile it later.
     */
    public void setMode(@ZoomableSpectrumMode int mode) {
        this.mMode = mode;
        // update ui across jni
        if (getHolder().getSurface().isValid()
                && mJniRendererId != INVALID_RENDERER_ID) {
            mSpectrumController.setZoomableSpectrumMode(mJniRendererId, mode);
        }
    }

    public void setOnCurrentTimeOnTrackListener(SSCurrentTimeOnTrackListener currentTimeOnTrackListener) {
        this.mCurrentTimeOnTrackListener = currentTimeOnTrackListener;
    }

    /**
     * Zooms when a loop starts in standard mode. It returns to standard only when the given
     * controller reports loop, roll and scratch all inactive, so ending a loop during a roll keeps
     * zoom.
     */
    public void onLoopActiveChanged(boolean active, SSDeckController deckController) {
        if (active && mMode == MODE_STANDARD) {
            setMode(MODE_ZOOM);
        } else if (!deckController.isLoopActive() && !deckController.isRollActive() && !deckController.isScratchActive() && mMode != MODE_STANDARD) {
            setMode(MODE_STANDARD);
        }
    }

    /**
     * Same rule as onLoopActiveChanged, triggered by roll changes.
     */
    public void onRollActiveChanged(boolean active, SSDeckController deckController) {
        if (active && mMode == MODE_STANDARD) {
            setMode(MODE_ZOOM);
        } else if (!deckController.isLoopActive() && !deckController.isRollActive() && !deckController.isScratchActive() && mMode != MODE_STANDARD) {
            setMode(MODE_STANDARD);
        }
    }

    /**
     * Dropped when no native renderer exists; a renderer built later checks isComputationComplete
     * in onSurfaceChanged instead.
     */
    public void onComputationComplete() {
        if (getHolder().getSurface().isValid()
                && mJniRendererId != INVALID_RENDERER_ID) {
            mSpectrumController.onZoomableSpectrumComputationComplete(mJniRendererId);
        }
    }

    // ------------------------------------------------------------------------
    // [ SURFACE VIEW ]
    // ------------------------------------------------------------------------

    @Override
    public void surfaceDestroyed(final SurfaceHolder holder) {
        // Native teardown is posted to the main thread rather than run inline, so it happens after
        // this callback has started super.surfaceDestroyed.
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                // The id check prevents a second destroy when the id was already reset.
                if (mJniRendererId != INVALID_RENDERER_ID) {
                    mSpectrumController.destroyZoomableSpectrumRenderer(mJniRendererId);
                    mJniRendererId = INVALID_RENDERER_ID;
                }
                // Clearing the flag makes the next onSurfaceChanged or onDrawFrame create a new
                // native renderer.
                mRenderer.mIsSuccessfullyCreated = false;
            }
        });

        super.surfaceDestroyed(holder);
    }

}
