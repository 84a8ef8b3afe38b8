/*
 * Draws a BPM-edit spectrum for one deck on a GL surface, using a native renderer that
 * SpectrumController creates and drives by a byte id. Colours come from XML attributes or
 * initWithDeckId and sit in a four-slot array (low, mid, high, background) that the GL renderer
 * pushes to the native side when the surface is created. Touch drags become pan events and pinch
 * gestures become scale events, each sent with the renderer id. The id is assigned on the GL
 * thread in onSurfaceCreated and reset in surfaceDestroyed, and every UI-side forward is skipped
 * while it is -1.
 */
package com.belberio.android.sdk.soundsystem.library.ui.spectrums;

import android.content.Context;
import android.content.res.TypedArray;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.belberio.android.sdk.library.R;
import com.belberio.android.sdk.soundsystem.library.ui.GLConfigChooser;
import com.belberio.android.sdk.soundsystem.library.ui.GLContextFactory;
import com.belberio.android.sdk.soundsystem.library.ui.SpectrumController;
import com.belberio.android.sdk.soundsystem.library.ui.utils.ColorGL;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class BpmEditSpectrumGlSurfaceView extends GLSurfaceView implements View.OnTouchListener {

    /**
     * Static, so these locks are shared by every instance: surface creation and per-frame updates
     * of different views on their own GL threads run one at a time against the controller.
     */
    private static final Object sSurfaceCreatedLock = new Object();
    private static final Object sDrawFrameLock = new Object();

    private int mDeckId = -1;
    /**
     * Written on the GL thread and read on the UI thread, hence volatile; -1 means no native
     * renderer exists yet or it has been destroyed.
     */
    private volatile byte mJniRendererId = -1;

    private ScaleGestureDetector mScaleDetector;
    /**
     * Running pinch scale, multiplied by each detector step, clamped in onScale and reset to 1
     * when a gesture ends.
     */
    private float mScaleFactor = 1.f;

    /**
     * Slots 0 to 3 hold the low, mid, high and background colours; SpectrumRenderer keeps this
     * same array, so later writes to a slot reach the next onSurfaceCreated.
     */
    private ColorGL[] mFreqColors = new ColorGL[4];

    /**
     * Installs no EGL factory, scale detector or touch listener, and leaves the deck id at -1 with
     * empty colour slots until initWithDeckId fills them.
     */
    public BpmEditSpectrumGlSurfaceView(Context context) {
        super(context);
    }

    public byte getRendererId() {
        return mJniRendererId;
    }

    public BpmEditSpectrumGlSurfaceView(Context context, AttributeSet attrs) throws
            Exception {
        super(context, attrs);

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.BpmEditSpectrumGlSurfaceView, 0,
                0);
        try {
            // Stays -1 when the attribute is not set.
            mDeckId = a.getInteger(R.styleable.BpmEditSpectrumGlSurfaceView_deckId, -1);

            int colorDefaultLow = ContextCompat.getColor(context, R.color.soundsystem_bpmedit_spectrum_freq_low_orange);
            int colorDefaultMid = ContextCompat.getColor(context, R.color.soundsystem_bpmedit_spectrum_freq_med_orange);
            int colorDefaultHigh = ContextCompat.getColor(context, R.color.soundsystem_bpmedit_spectrum_freq_high_orange);
            int colorDefaultBg = ContextCompat.getColor(context, R.color.soundsystem_bpmedit_spectrum_background_color);

            int colorLow = a.getColor(R.styleable.BpmEditSpectrumGlSurfaceView_bpmEditSpectrumLowFrequencyColor, colorDefaultLow);
            int colorMid = a.getColor(R.styleable.BpmEditSpectrumGlSurfaceView_bpmEditSpectrumMedFrequencyColor, colorDefaultMid);
            int colorHigh = a.getColor(R.styleable.BpmEditSpectrumGlSurfaceView_bpmEditSpectrumHighFrequencyColor, colorDefaultHigh);
            int colorBg = a.getColor(R.styleable.BpmEditSpectrumGlSurfaceView_bpmEditSpectrumBackgroundColor, colorDefaultBg);

            mFreqColors = new ColorGL[4];
            mFreqColors[0] = ColorGL.makeColor(colorLow);
            mFreqColors[1] = ColorGL.makeColor(colorMid);
            mFreqColors[2] = ColorGL.makeColor(colorHigh);
            mFreqColors[3] = ColorGL.makeColor(colorBg);

        } finally {
            // Recycled in finally so the TypedArray is released even if a colour lookup throws.
            a.recycle();
        }

        // The EGL factory and config chooser are set here because GLSurfaceView accepts them only
        // before setRenderer, which runs later in initWithDeckId.
        setEGLContextFactory(new GLContextFactory());
        setEGLConfigChooser(new GLConfigChooser(8, 8, 8, 8, 8, 8));

        // Receives every touch in onTouch; its isInProgress state is what suppresses pan events
        // during a pinch.
        mScaleDetector = new ScaleGestureDetector(getContext(), new ScaleListener());
        setOnTouchListener(this);
    }

    /**
     * Overwrites the colour slots in place and installs the renderer; the colours reach the native
     * side only once the GL thread creates the surface.
     */
    public void initWithDeckId(int deckId, int colorLow, int colorMid, int colorHigh, int colorBg) {
        mDeckId = deckId;
        mFreqColors[0] = ColorGL.makeColor(colorLow);
        mFreqColors[1] = ColorGL.makeColor(colorMid);
        mFreqColors[2] = ColorGL.makeColor(colorHigh);
        mFreqColors[3] = ColorGL.makeColor(colorBg);
        setRenderer(new SpectrumRenderer(mFreqColors));
    }

    /**
     * The -1 guard drops the event when no native renderer exists, which is the case before the
     * first surface creation or after destruction.
     */
    public void onComputationComplete() {
        if (mJniRendererId != -1) {
            SpectrumController.getInstance().onEditBpmSpectrumComputationComplete(mJniRendererId);
        }
    }

    public void onDivisionButtonClick() {
        if (mJniRendererId != -1) {
            SpectrumController.getInstance().onBpmEditSpectrumDivisionButtonClick(mJniRendererId);
        }
    }

    public void onMultiplicationButtonClick() {
        if (mJniRendererId != -1) {
            SpectrumController.getInstance().onBpmEditSpectrumMultiplicationButtonClick
                    (mJniRendererId);
        }
    }

    public void onPan(float x, int type) {
        if (mJniRendererId != -1) {
            SpectrumController.getInstance().onBpmEditSpectrumPan(mJniRendererId, x, type);
        }
    }

    public void onPinch(float scale, int type) {
        if (mJniRendererId != -1) {
            SpectrumController.getInstance().onBpmEditSpectrumPinch(mJniRendererId, scale, type);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The detector is fed first so isInProgress already reflects this event when the pan
        // checks below run.
        mScaleDetector.onTouchEvent(event);
        // Handling touches; pan type is 0 = down, 1 = move, 2 = up
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!mScaleDetector.isInProgress()) {
                    // Only the x coordinate is forwarded; vertical movement has no effect.
                    onPan(event.getX(), 0);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mScaleDetector.isInProgress()) {
                    onPan(event.getX(), 1);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!mScaleDetector.isInProgress()) {
                    onPan(event.getX(), 2);
                }
                return true;
            // Other actions are compared unmasked, so multi-touch pointer actions also land here
            // and report the event as unhandled.
            default:
                return false;
        }
    }

    /**
     * The colour is stored even with no renderer, so a renderer created later still gets it from
     * slot 3.
     */
    public void setSpectrumBackgroundColor(int color) {
        ColorGL colorGl = ColorGL.makeColor(color);
        mFreqColors[3] = colorGl;
        if (mJniRendererId != -1) {
            SpectrumController.getInstance().setBpmEditSpectrumBackgroundColor(mJniRendererId,
                    colorGl.red,
                    colorGl.green, colorGl.blue, colorGl.alpha);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The GL thread is stopped first; the native renderer is then released, only if one was
        // created, and its id is reset.
        super.surfaceDestroyed(holder);
        if (mJniRendererId != -1) {
            SpectrumController.getInstance().destroyBpmEditSpectrumRenderer(mJniRendererId);
            mJniRendererId = -1;
        }
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Example: a running factor of 4.5 times a step of 1.2 gives 5.4, which the next line
            // clamps to 5.0.
            mScaleFactor *= detector.getScaleFactor();

            // Don't let the object get too small or too large.
            mScaleFactor = Math.max(0.1f, Math.min(mScaleFactor, 5.0f));

            onPinch(mScaleFactor, 1);
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Types 0, 1 and 2 mark begin, change and end, the same coding the pan events use.
            mScaleFactor *= detector.getScaleFactor();
            onPinch(mScaleFactor, 0);
            return super.onScaleBegin(detector);
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            mScaleFactor *= detector.getScaleFactor();
            onPinch(mScaleFactor, 2);
            // Reset so the next gesture scales from 1 rather than from where the last one stopped.
            mScaleFactor = 1.f;
            super.onScaleEnd(detector);
        }

    }

    class SpectrumRenderer implements GLSurfaceView.Renderer {

        /**
         * Refers to the outer view's array, not a copy.
         */
        private ColorGL[] mFreqColors;

        SpectrumRenderer(ColorGL[] freqColors) {
            this.mFreqColors = freqColors;
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            // Runs once per frame on the GL thread and reads the outer view's current renderer id.
            synchronized (sDrawFrameLock) {
                SpectrumController.getInstance().updateBpmEditSpectrumRenderer(mJniRendererId);
            }
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            gl.glViewport(0, 0, width, height);

            // The surface width in pixels is passed as the data count, narrowed to short.
            SpectrumController.getInstance().setBpmEditSpectrumNbData(mJniRendererId, (short)
                    width);
        }

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            synchronized (sSurfaceCreatedLock) {
                // Runs on every surface creation, including after surfaceDestroyed has reset the
                // id, so a fresh native renderer is made for the deck and all four stored colours
                // are pushed to it.
                mJniRendererId = SpectrumController.getInstance().initNewBpmEditSpectrumRenderer
                        (mDeckId);
                SpectrumController.getInstance().setBpmEditSpectrumLowFreqColor(mJniRendererId,
                        mFreqColors[0].red, mFreqColors[0].green, mFreqColors[0].blue, mFreqColors[0]
                                .alpha);
                SpectrumController.getInstance().setBpmEditSpectrumMedFreqColor(mJniRendererId,
                        mFreqColors[1].red, mFreqColors[1].green, mFreqColors[1].blue, mFreqColors[1]
                                .alpha);
                SpectrumController.getInstance().setBpmEditSpectrumHighFreqColor(mJniRendererId,
                        mFreqColors[2].red, mFreqColors[2].green, mFreqColors[2].blue, mFreqColors[2]
                                .alpha);
                SpectrumController.getInstance().setBpmEditSpectrumBackgroundColor
                        (mJniRendererId, mFreqColors[3].red, mFreqColors[3].green,
                        mFreqColors[3].blue,
                        mFreqColors[3].alpha);
            }
        }

    }
}
