/*
 * Shows a compact waveform of one deck's track on an OpenGL surface, drawn by a native renderer
 * reached through SpectrumController, and lets the user seek by touching it. Colors live in fields
 * filled from constructor defaults or XML attributes; the renderer pushes all of them to the
 * native side whenever the surface size changes, and each setter also pushes its color at once
 * when a native renderer id exists. initWithDeckId binds the deck controller and installs
 * SpectrumRenderer, whose surface callbacks obtain the native renderer id; surfaceDestroyed
 * releases it on the main thread. A touch's x position becomes a 0..1 ratio: it moves a seek line
 * while dragging and seeks the deck on release.
 */
package com.belberio.android.sdk.soundsystem.library.ui.spectrums;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import androidx.annotation.IntDef;
import androidx.annotation.IntRange;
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

/**
 * This class displays the little waveform of a music track, rendered with OpenGL.
 */
public class LittleSpectrumGlSurfaceView extends GLSurfaceView implements View.OnTouchListener {
    private static final String TAG = "LittleSpectrumGlSurface";
    /**
     * Standard little spectrum display mode.
     *
     * @see #MODE_HALF
     */
    public static final int MODE_STANDARD = 1;
    /**
     * Half little spectrum display mode.
     *
     * @see #MODE_STANDARD
     */
    public static final int MODE_HALF = 2;
    /**
     * Cue colors.
     */
    private ColorGL[] mCueColors;
    /**
     * Background color.
     */
    private int mBackgroundColor;
    /**
     * Wave form color.
     */
    private int mWaveFormColor;
    /**
     * End of track color.
     */
    private int mEndOfTrackColor;
    /**
     * Progress bar color.
     */
    private int mProgressBarColor;

    /**
     * Sent to the native renderer on each surface change and by setSeekLineColor.
     */
    private int mSeekLineColor;

    private int mRemainingColor;

    /**
     * Left unset by both constructors; initWithDeckId gives it the waveform color.
     */
    private int mProgressLimitColor;

    /**
     * Passed to the native renderer only when a renderer is created, so a later change needs a new
     * surface to take effect.
     */
    private int mMode;
    /**
     * Deck Id.
     */
    @IntRange(from = 0,to = 4)
    private int mDeckId = 0;
    /**
     * Jni native library renderer id.
     */
    private byte mJniRendererId = -1;
    /**
     * Deck controller.
     */
    private SSDeckController mDeck;

    /**
     * May be null, in which case the delayed post-seek report is dropped.
     */
    private SSCurrentTimeOnTrackListener mCurrentTimeOnTrackListener = null;

    /**
     * Bound to the main looper so surfaceDestroyed can release the native renderer off the GL
     * thread.
     */
    private final Handler mUiHandler;

    /**
     * Create a little spectrum.
     *
     * @param context Context used.
     */
    public LittleSpectrumGlSurfaceView(Context context) {
        // Unlike the attribute constructor, this one installs no touch listener, context factory
        // or config chooser, and leaves the waveform color at 0 until initWithDeckId sets it.
        super(context);
        mSeekLineColor = 0xffff0000;
        mEndOfTrackColor = 0x4dff0000;
        mProgressBarColor = 0x80000000;
        mRemainingColor = 0xff74767d;
        mBackgroundColor =  Color.TRANSPARENT;
        mUiHandler = new Handler(Looper.getMainLooper());
        mMode = MODE_STANDARD;
        TypedArray gCueTypeArray = context.getResources().obtainTypedArray(R.array.soundSystemDefaultCueColors);
        mCueColors = new ColorGL[gCueTypeArray.length()];
        for (int i = 0; i < mCueColors.length; i++) {
            // Each array entry that holds no value falls back to the first default cue color, so
            // the array length always matches the resource array.
            mCueColors[i] = ColorGL.makeColor(gCueTypeArray.getInt(i, ContextCompat.getColor(context, R.color.soundsystem_cue_default_1)));
        }
        gCueTypeArray.recycle();
    }

    /**
     * Create a little spectrum.
     *
     * @param context    Context used.
     * @param attributes Attributes.
     * @throws Exception Throws a exception when you try to load a bad color.
     */
    public LittleSpectrumGlSurfaceView(Context context, AttributeSet attributes) throws Exception {
        super(context, attributes);
        mSeekLineColor = 0xffff0000;
        mEndOfTrackColor = 0x4dff0000;
        mProgressBarColor = 0x80000000;
        mRemainingColor = 0xff74767d;
        mBackgroundColor =  Color.TRANSPARENT;
        mUiHandler = new Handler(Looper.getMainLooper());
        mMode = MODE_STANDARD;
        // Attribute values are read inside try so the styled array is recycled even if parsing the
        // cue color reference throws.
        TypedArray attrArray = context.getTheme().obtainStyledAttributes(attributes, R.styleable.LittleSpectrumGlSurfaceView, 0, 0);
        try {
            mDeckId = attrArray.getInteger(R.styleable.LittleSpectrumGlSurfaceView_deckId, 0);
            mWaveFormColor = attrArray.getColor(R.styleable.LittleSpectrumGlSurfaceView_littleSpectrumWaveFormColor, ContextCompat.getColor(context, R.color.soundsystem_little_spectrum_waveform_color));
            mBackgroundColor = attrArray.getColor(R.styleable.LittleSpectrumGlSurfaceView_littleSpectrumBackgroundColor, ContextCompat.getColor(context, R.color.soundsystem_little_spectrum_background_color));
            // The cue colors attribute is read as text; when absent, the default array's id is
            // turned into text so both cases share the parse below.
            String cueColorsRef = attrArray.getString(R.styleable.LittleSpectrumGlSurfaceView_cueColors);
            if (cueColorsRef == null) {
                cueColorsRef = String.valueOf(R.array.soundSystemDefaultCueColors);
            }
            // Every '@' is stripped and the rest parsed as a resource id; text that is not a
            // number then makes parseInt throw NumberFormatException, which leaves through the
            // constructor's throws clause.
            TypedArray gCueTypeArray = context.getResources().obtainTypedArray(Integer.parseInt(cueColorsRef.replaceAll("@", "")));
            int cueColorCount = gCueTypeArray.length();
            mCueColors = new ColorGL[cueColorCount];
            for (int i = 0; i < cueColorCount; i++) {
                mCueColors[i] = ColorGL.makeColor(gCueTypeArray.getInt(i, ContextCompat.getColor(context, R.color.soundsystem_cue_default_1)));
            }
            gCueTypeArray.recycle();
        } finally {
            attrArray.recycle();
        }
        // These must run before setRenderer, which initWithDeckId calls, because GLSurfaceView
        // throws IllegalStateException if they are set after a renderer.
        this.setEGLContextFactory(new GLContextFactory());
        this.setEGLConfigChooser(new GLConfigChooser(8,8,8,8 ,16, 8));
        this.setOnTouchListener(this);
    }

    /**
     * Initialise the little spectrum component.
     *
     * @param deckId       Deck id where the spectrum is from.
     * @param waveFormColor Color of the waveform, also used as progress limit color.
     * @param waveFormSampleCount Number of data points of the waveform.
     * @param mode         {@link LittleSpectrumMode Display mode}. {@link #MODE_STANDARD} or {@link #MODE_HALF}.
     * @param hasTransparentBackground Define if the background of the surface view has to be transparent.
     */
    public void initWithDeckId(
            @IntRange(from = 0, to = 4) int deckId,
            int waveFormColor,
            int waveFormSampleCount,
            @LittleSpectrumMode int mode,
            boolean hasTransparentBackground
    ) {
        // Must be called before the view renders or is touched: mDeck, used on touch release, is
        // only assigned here, and only the first controller listed for the deck id is used.
        mDeckId = deckId;
        mDeck = SSDeck.getInstance().getDeckControllersForId(mDeckId).get(0);
        mWaveFormColor = waveFormColor;
        // Overwrites any progress limit color set earlier through setProgressLimitColor.
        mProgressLimitColor = waveFormColor;
        mMode = mode;

        // Placing the surface on top with an RGBA_8888 format gives it an alpha channel, so a
        // translucent background color lets the window behind show through.
        if (hasTransparentBackground) {
            setZOrderOnTop(true);
            getHolder().setFormat(PixelFormat.RGBA_8888);
        }

        // GLSurfaceView allows setRenderer only once per view, so a second call to this method
        // throws. The renderer keeps the same cue color array as this view.
        setRenderer(new SpectrumRenderer(mCueColors, waveFormSampleCount));
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The action is not masked, so multi-pointer actions fall to the default branch and are
        // not consumed.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
                onTouchUp(event.getX());

                // The report waits one beat length, else 1000 ms with no beats; for a 240000 ms
                // track with 480 beats, 240000 / 480 = 500 ms. Integer division gives 0 when beats
                // outnumber milliseconds.
                int updateDelay = 1000;
                if (mDeck.getBeatList().length != 0) {
                    updateDelay = mDeck.getDurationMilliseconds() / mDeck.getBeatList().length;
                }

                // Runs on the UI thread and reads the deck's current time when it fires, not at
                // release; the listener is checked then too, so one cleared during the delay gets
                // no call.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mCurrentTimeOnTrackListener != null) {
                            mCurrentTimeOnTrackListener.onTimeChangedOnTrack(mDeckId, mDeck.getCurrentTime());
                        }
                    }
                }, updateDelay);

                return true;
            case MotionEvent.ACTION_MOVE:
                onTouchMove(event.getX());
                return true;
            default:
                return false;
        }
    }

    /**
     * Set the end of track color.
     *
     * @param endOfTrackColor End of track color {@link Color} representation.
     */
    public void setEndOfTrackColor(int endOfTrackColor) {
        // The field is always stored so the next onSurfaceChanged applies it; the native push
        // happens now only when the surface is valid and a renderer id exists.
        mEndOfTrackColor = endOfTrackColor;
        if (getHolder().getSurface().isValid() && mJniRendererId != -1) {
            ColorGL colorGL = ColorGL.makeColor(endOfTrackColor);
            SpectrumController.getInstance().setLittleSpectrumEndOfTrackColor(mJniRendererId, colorGL.red, colorGL.green, colorGL.blue, colorGL.alpha);
        }
    }

    /**
     * Set the on current time on track listener.
     *
     * @param listener Listener.
     */
    public void setOnCurrentTimeOnTrackListener(SSCurrentTimeOnTrackListener listener) {
        // Passing null stops the delayed reports after seeks.
        mCurrentTimeOnTrackListener = listener;

    }

    /**
     * Set the progress bar color.
     *
     * @param progressBarColor Progress bar color {@link Color} representation.
     */
    public void setProgressBarColor(int progressBarColor) {
        // Stored always and pushed at once only when a native renderer exists, as in
        // setEndOfTrackColor.
        mProgressBarColor = progressBarColor;
        if (getHolder().getSurface().isValid() && mJniRendererId != -1) {
            ColorGL colorGL = ColorGL.makeColor(progressBarColor);
            SpectrumController.getInstance().setLittleSpectrumProgressBarColor(mJniRendererId, colorGL.red, colorGL.green, colorGL.blue, colorGL.alpha);
        }
    }

    /**
     * A value set before initWithDeckId is replaced there by the waveform color.
     */
    public void setProgressLimitColor(int progressLimitColor) {
        mProgressLimitColor = progressLimitColor;
        if (getHolder().getSurface().isValid() && mJniRendererId != -1) {
            ColorGL colorGL = ColorGL.makeColor(mProgressLimitColor);
            SpectrumController.getInstance().setLittleSpectrumProgressLimitColor(mJniRendererId, colorGL.red, colorGL.green, colorGL.blue, colorGL.alpha);
        }
    }

    /**
     * Same store-then-push pattern as the other color setters.
     */
    public void setRemainingColor(int remainingColor) {
        mRemainingColor = remainingColor;
        if (getHolder().getSurface().isValid() && mJniRendererId != -1) {
            ColorGL colorGL = ColorGL.makeColor(remainingColor);
            SpectrumController.getInstance().setLittleSpectrumRemainingColor(mJniRendererId, colorGL.red, colorGL.green, colorGL.blue, colorGL.alpha);
        }
    }

    /**
     * Set the seek line color.
     *
     * @param seekLineColor Seek line color {@link Color} representation.
     */
    public void setSeekLineColor(int seekLineColor) {
        // Pushed now only when a renderer exists; otherwise applied on the next surface change.
        this.mSeekLineColor = seekLineColor;
        if (getHolder().getSurface().isValid() && mJniRendererId != -1) {
            ColorGL colorGL = ColorGL.makeColor(seekLineColor);
            SpectrumController.getInstance().setLittleSpectrumSeekLineColor(mJniRendererId, colorGL.red, colorGL.green, colorGL.blue, colorGL.alpha);
        }
    }

    /**
     * Set the spectrum's background color.
     *
     * @param backgroundColor Background color {@link Color} representation.
     */
    public void setSpectrumBackgroundColor(int backgroundColor) {
        // Visible through the window only when initWithDeckId asked for a transparent background,
        // since only then does the surface carry alpha.
        mBackgroundColor = backgroundColor;
        if (getHolder().getSurface().isValid() && mJniRendererId != -1) {
            ColorGL backgroundColorGl = ColorGL.makeColor(backgroundColor);
            SpectrumController.getInstance().setLittleSpectrumBackgroundColor(mJniRendererId, backgroundColorGl.red, backgroundColorGl.green, backgroundColorGl.blue, backgroundColorGl.alpha);
        }
    }

    /**
     * Set the wave form color.
     *
     * @param waveFormColor Wave form color.
     */
    public void setWaveFormColor(int waveFormColor) {
        // initWithDeckId also writes this field, so a color set before that call is replaced.
        mWaveFormColor = waveFormColor;
        if (getHolder().getSurface().isValid() && mJniRendererId != -1) {
            ColorGL waveFormColorGl = ColorGL.makeColor(waveFormColor);
            SpectrumController.getInstance().setLittleSpectrumWaveFormColor(mJniRendererId, waveFormColorGl.red, waveFormColorGl.green, waveFormColorGl.blue, waveFormColorGl.alpha);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The id is captured now because the renderer may create a new id before the posted task
        // runs. If id 3 is captured and onSurfaceCreated has since stored 4, renderer 3 is
        // destroyed but the field keeps 4.
        final byte rendererId = mJniRendererId;
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (rendererId != -1) {
                    SpectrumController.getInstance().destroyLittleTimeSpectrumRenderer(rendererId);
                    if (mJniRendererId == rendererId) {
                        mJniRendererId = -1;
                    }
                }
            }
        });
        // Called after posting so the GL thread is stopped by the superclass while the native
        // release waits on the main thread.
        super.surfaceDestroyed(holder);
    }

    /**
     * Clamps x to the view width as a ratio: with width 400, x = 500 gives 1.25, clamped to 1, and
     * x = -10 gives 0. The ratio is shown as the seek line and seeking mode is turned on.
     */
    private void onTouchDown(float x) {
        float ratio = Math.min(1, Math.max(0, x / getMeasuredWidth()));
        SpectrumController.getInstance().setLittleCurrentSeekRatio(mJniRendererId, ratio);
        SpectrumController.getInstance().setLittleSeeking(mJniRendererId, true);
    }

    /**
     * Only the displayed ratio changes; seeking mode stays on from the touch-down.
     */
    private void onTouchMove(float x) {
        float ratio = Math.min(1, Math.max(0, x / getMeasuredWidth()));
        SpectrumController.getInstance().setLittleCurrentSeekRatio(mJniRendererId, ratio);

    }

    /**
     * The deck is seeked before seeking mode is cleared, so the seek line hands over to the deck's
     * new position. With 1000000 total frames and ratio 0.25 the target is 250000.
     */
    private void onTouchUp(float x) {
        float ratio = Math.min(1, Math.max(0, x / getMeasuredWidth()));
        float targetFrame = (mDeck.getTotalNumberFrames() * ratio);

        mDeck.seekToFrame(targetFrame);
        SpectrumController.getInstance().setLittleSeeking(mJniRendererId, false);
    }

    /**
     * Define the mode with which the little spectrum should display the waveform.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({
            // Source retention only: lint checks the mode arguments, nothing is kept at runtime.
            MODE_STANDARD,
            MODE_HALF
    })
    public @interface LittleSpectrumMode {}

    /**
     * Renderer to use with little spectrum view.
     */
    class SpectrumRenderer implements GLSurfaceView.Renderer {
        /**
         * Runs on the GL thread and reads and writes the outer view's fields, including
         * mJniRendererId, which surfaceDestroyed's task also changes on the main thread.
         */
        private boolean mIsSuccessfullyCreated = false;
        private ColorGL[] mCueColorsGL;
        private int mWaveFormSampleCount;

        /**
         * Cue colors are held as the very array the view owns, so the loop in onSurfaceChanged can
         * bound on the view's array and index this one.
         */
        SpectrumRenderer(ColorGL[] cues, int waveFormSampleCount) {
            mCueColorsGL = cues;
            mWaveFormSampleCount = waveFormSampleCount;
            mIsSuccessfullyCreated  = false;
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            // The native side draws the frame; drawing is skipped while no renderer exists or the
            // surface is gone.
            if (mJniRendererId != -1 && getHolder().getSurface().isValid()) {
                SpectrumController.getInstance().updateLittleTimeSpectrumRenderer(mJniRendererId);
            }
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            SpectrumController spectrumController = SpectrumController.getInstance();
            // Fallback so a renderer id exists even if onSurfaceChanged runs without
            // onSurfaceCreated having set one, or after surfaceDestroyed released it.
            if (!mIsSuccessfullyCreated || mJniRendererId == -1) {
                // The renderer width is the view's measured width, not the width argument, which
                // only sets the viewport below.
                mJniRendererId = spectrumController.initNewLittleTimeSpectrumRenderer(mDeckId, getMeasuredWidth(), mMode);
                mIsSuccessfullyCreated = true;
            }
            gl.glViewport(0, 0, width, height);
            ColorGL waveFormColorGl = ColorGL.makeColor(mWaveFormColor);
            spectrumController.setLittleSpectrumWaveFormColor(mJniRendererId, waveFormColorGl.red, waveFormColorGl.green,  waveFormColorGl.blue,  waveFormColorGl.alpha);
            // The sample count from initWithDeckId sets how many data points the native waveform
            // uses.
            spectrumController.setLittleTimeSpectrumNbData(mJniRendererId, mWaveFormSampleCount);

            // Every cue index is pushed on each surface change, because a newly created native
            // renderer starts without them.
            for (int i = 0; i < mCueColors.length; i++) {
                spectrumController.setLittleSpectrumCueColorForIndex(mJniRendererId, i, mCueColorsGL[i].red, mCueColorsGL[i].green, mCueColorsGL[i].blue, mCueColorsGL[i].alpha);
            }

            // All stored colors are pushed again here, so values set while no renderer existed
            // take effect once the surface has a size.
            ColorGL backgroundColorGl = ColorGL.makeColor(mBackgroundColor);
            spectrumController.setLittleSpectrumBackgroundColor(mJniRendererId, backgroundColorGl.red, backgroundColorGl.green, backgroundColorGl.blue, backgroundColorGl.alpha);
            ColorGL colorGL = ColorGL.makeColor(mWaveFormColor);
            spectrumController.setLittleSpectrumWaveFormColor(mJniRendererId, colorGL.red, colorGL.green, colorGL.blue, colorGL.alpha);
            colorGL = ColorGL.makeColor(mSeekLineColor);
            spectrumController.setLittleSpectrumSeekLineColor(mJniRendererId, colorGL.red, colorGL.green, colorGL.blue, colorGL.alpha);
            colorGL = ColorGL.makeColor(mEndOfTrackColor);
            spectrumController.setLittleSpectrumEndOfTrackColor(mJniRendererId, colorGL.red, colorGL.green, colorGL.blue, colorGL.alpha);
            colorGL = ColorGL.makeColor(mProgressLimitColor);
            spectrumController.setLittleSpectrumProgressLimitColor(mJniRendererId, colorGL.red, colorGL.green, colorGL.blue, colorGL.alpha);
            colorGL = ColorGL.makeColor(mProgressBarColor);
            spectrumController.setLittleSpectrumProgressBarColor(mJniRendererId, colorGL.red, colorGL.green, colorGL.blue, colorGL.alpha);
            colorGL = ColorGL.makeColor(mRemainingColor);
            spectrumController.setLittleSpectrumRemainingColor(mJniRendererId, colorGL.red, colorGL.green, colorGL.blue, colorGL.alpha);
        }

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            // A new native renderer is created with every GL context; the previous id is released
            // only through surfaceDestroyed.
            mJniRendererId = SpectrumController.getInstance().initNewLittleTimeSpectrumRenderer(mDeckId, getMeasuredWidth(), mMode);
            mIsSuccessfullyCreated = true;
        }
    }
}
