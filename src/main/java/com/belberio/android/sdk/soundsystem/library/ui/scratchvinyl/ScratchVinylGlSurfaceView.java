package com.belberio.android.sdk.soundsystem.library.ui.scratchvinyl;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.annotation.IntRange;
import androidx.annotation.RawRes;

import com.belberio.android.sdk.library.R;
import com.belberio.android.sdk.soundsystem.library.deck.SSDeck;
import com.belberio.android.sdk.soundsystem.library.deck.SSDeckController;
import com.belberio.android.sdk.soundsystem.library.event.SSCurrentTimeOnTrackListener;
import com.belberio.android.sdk.soundsystem.library.ui.SpectrumController;
import com.belberio.android.sdk.soundsystem.library.ui.utils.ColorGL;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * OpenGL vinyl view.<br/>
 * <ul>
 * <li> 1 vinyl view per deck</li>
 * <li> only 1 spectrum per vinyl, corresponding to the deck on which the vinyl is assigned</li>
 * </ul>
 */
public class ScratchVinylGlSurfaceView extends GLSurfaceView implements View.OnTouchListener {

    /**
     * The smartphone mode
     */
    public static final int MODE_SMARTPHONE = 1;
    /**
     * The tablet mode
     */
    public static final int MODE_TABLET = 2;
    /**
     * The first slot for a OpenGLES renderer
     */
    public static final int SLOT_0 = 0;
    /**
     * The second slot for a OpenGLES renderer
     */
    public static final int SLOT_1 = 1;
    /**
     * The third slot for a OpenGLES renderer
     */
    public static final int SLOT_2 = 2;
    /**
     * The fourth slot for a OpenGLES renderer
     */
    public static final int SLOT_3 = 3;
    /**
     * The fifth slot for a OpenGLES renderer
     */
    public static final int SLOT_4 = 4;
    /**
     * The sixth slot for a OpenGLES renderer
     */
    public static final int SLOT_5 = 5;
    /**
     * The seventh slot for a OpenGLES renderer
     */
    public static final int SLOT_6 = 6;
    /**
     * The TAG for log
     */
    private static final String TAG = "ScratchVinylTextureView";
    /**
     * Static, so one lock is shared by every vinyl view. Each GLSurfaceView has its own GL thread,
     * and this lock keeps those threads from creating native renderers at the same time.
     */
    private static final Object sSurfaceCreatedLock = new Object();
    /**
     * The invalid renderer id
     */
    private static final int INVALID_RENDERER_ID = -1;
    /**
     * Fallbacks used when the layout does not set the beat or second attributes.
     */
    private static float DEFAULT_BEAT_TO_DISPLAY = 4f;
    private static float DEFAULT_SECONDE_TO_DISPLAY = 0.909090909090909090909090909090f;
    /**
     * The texture coordinates passed to the native vinyl renderer
     */
    private static final float TEX_Y0 = 255, TEX_Y1 = 448, TEX_H = 1024;
    /**
     * The conversion ratio of rad to degree
     */
    private static float RAD_TO_DEG_RATIO = (float) (360 / (2 * Math.PI));
    /**
     * Array of colors
     */
    private ColorGL[] mFreqColors;
    /**
     * Marker colors as float arrays, built by ColorGL.makeColorArray and handed to MarkerElement.
     */
    private float[] mMarkerDeckA;
    private float[] mMarkerDeckB;
    /**
     * The offset of the texture view in percent
     */
    private float mLeftOffset;
    /**
     * The NDK class that does the magic.
     */
    private SpectrumController mSpectrumController;
    /**
     * The renderer id
     */
    private byte mNativeRendererId = INVALID_RENDERER_ID;
    /**
     * The id of the deck
     */
    private int mDeckId = -1;
    /**
     * The number of seconds to display
     */
    private float mDisplaySeconde = 0.0f;
    /**
     * The number of beat to display
     */
    private float mDisplayBeats = 0.0f;

    /**
     * When null, releasing a touch schedules no delayed time report.
     */
    private SSCurrentTimeOnTrackListener mCurrentTimeOnTrackListener = null;
    /**
     * The mode in which this texturview will work (while scrolling)
     */
    private int mMode = MODE_TABLET;
    /**
     * Colors of the vinyl
     */
    private int mLowFreqColor = 0xff37383c;
    private int mMedFreqColor = 0xfffaa644;
    private int mHighFreqColor = 0xfffa9144;
    private int mBackgroundColor = 0xff18181b;
    /**
     * These three colors are read from no attribute and change only through their setters.
     * onSurfaceChanged pushes them to the native renderer.
     */
    private int mLoopBorderColor = 0xfffd9c55;
    private int mLoopRectColor = 0x4dfd9c55;
    private int mRollColor = 0x59ffffff;
    private int mMarkerColorDeckA = 0xfffea25f;
    private int mMarkerColorDeckB = 0xffffffff;
    /**
     * The resource id of the background sprite
     */
    @DrawableRes
    private int mBackgroundResourceId;
    /**
     * The resource id of the center sprite
     */
    @DrawableRes
    private int mCenterResourceId;
    /**
     * The resource id of the grain sprite
     */
    @DrawableRes
    private int mGrainResourceId;
    /**
     * The resource id of the cover for deck A
     */
    @DrawableRes
    private int mCoverAResourceId;
    /**
     * The resource id of the cover for deck B
     */
    @DrawableRes
    private int mCoverBResourceId;
    /**
     * The raw resource of the native compressed background texture
     */
    @RawRes
    private int mBackgroundPKMResourceId;


    /**
     * The background element
     */
    private BackgroundElement mBackgroundElement;
    /**
     * The center element
     */
    private CenterElement mCenterElement;
    /**
     * The grain element
     */
    private GrainyElement mGrainyElement;
    /**
     * The cover element for the deck A
     */
    private CoverElement mCoverAElement;
    /**
     * The cover element for the deck B
     */
    private CoverElement mCoverBElement;
    /**
     * The marker element
     */
    private MarkerElement mMarkerElement;

    /**
     * The radius of the vinyl
     */
    private float mRadius;
    /**
     * The deck controller corresponding to the deck id
     */
    private SSDeckController mSSDeckController = null;
    /**
     * Computed once, on the first ACTION_DOWN, and never reset. A size change after that keeps the
     * old centre.
     */
    protected PointF mCentre = null;
    private Context mContext;
    private ColorGL[] mCueColors;
    /**
     * Passed to the native renderer in onSurfaceChanged. A later change takes effect only on the
     * next surface change.
     */
    private int mNbVisibleCues;
    /**
     * Idicates if a scratch has been started
     */
    protected boolean mIsStartTouchScratch = false;

    /**
     * The constructor
     *
     * @param context The context
     */
    public ScratchVinylGlSurfaceView(Context context) {
        super(context);
        mContext = context;

        //Colors
        mFreqColors = new ColorGL[4];
        TypedArray ar = mContext.getResources().obtainTypedArray(R.array.soundSystemDefaultCueColors);
        mCueColors = new ColorGL[ar.length()];
        for (int i = 0; i < ar.length(); i++) {
            mCueColors[i] = ColorGL.makeColor(ar.getInt(i, getResources().getColor(R.color.soundsystem_cue_default_1)));
        }
        ar.recycle();

        setEGLContextClientVersion(2);
        setOnTouchListener(this);
        mSpectrumController = SpectrumController.getInstance();
    }

    /**
     * The constructor
     *
     * @param context The context
     * @param attrs   The attributes
     */
    public ScratchVinylGlSurfaceView(Context context, AttributeSet attrs) throws Exception {
        super(context, attrs);
        mContext = context;

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ScratchVinylGlSurfaceView, 0, 0);
        try {
            // Stays -1 when the attribute is absent.
            mDeckId = a.getInteger(R.styleable.ScratchVinylGlSurfaceView_deckId, -1);

            mDisplaySeconde = a.getFloat(R.styleable.ScratchVinylGlSurfaceView_displaySecondes, DEFAULT_SECONDE_TO_DISPLAY);
            mDisplayBeats = a.getFloat(R.styleable.ScratchVinylGlSurfaceView_displayBeats, DEFAULT_BEAT_TO_DISPLAY);

            // getDimension returns pixels. initWithDeckId replaces this value with its leftOffset
            // argument, which the centre and radius math multiplies by the width.
            mLeftOffset = a.getDimension(R.styleable.ScratchVinylGlSurfaceView_leftOffset, 0.0f);

            mMarkerColorDeckA = a.getColor(R.styleable.ScratchVinylGlSurfaceView_markerColorDeckA, getResources().getColor(R.color.soundsystem_vinyl_marker_deck_a));
            mMarkerColorDeckB = a.getColor(R.styleable.ScratchVinylGlSurfaceView_markerColorDeckB, getResources().getColor(R.color.soundsystem_vinyl_marker_deck_b));

            mLowFreqColor = a.getColor(R.styleable.ScratchVinylGlSurfaceView_vinylSpectrumLowFrequencyColor, getResources().getColor(R.color.soundsystem_large_spectrum_freq_low_orange));
            mMedFreqColor = a.getColor(R.styleable.ScratchVinylGlSurfaceView_vinylSpectrumMedFrequencyColor, getResources().getColor(R.color.soundsystem_large_spectrum_freq_med_orange));
            mHighFreqColor = a.getColor(R.styleable.ScratchVinylGlSurfaceView_vinylSpectrumHighFrequencyColor, getResources().getColor(R.color.soundsystem_large_spectrum_freq_high_orange));
            mBackgroundColor = a.getColor(R.styleable.ScratchVinylGlSurfaceView_vinylSpectrumBackgroundColor, getResources().getColor(R.color.soundsystem_large_spectrum_background_color));
            // Four visible cues unless the attribute says otherwise.
            mNbVisibleCues = a.getInt(R.styleable.ScratchVinylGlSurfaceView_nbVisibleCues, 4);

            //Colors
            mFreqColors = new ColorGL[4];
            mFreqColors[0] = ColorGL.makeColor(mLowFreqColor);
            mFreqColors[1] = ColorGL.makeColor(mMedFreqColor);
            mFreqColors[2] = ColorGL.makeColor(mHighFreqColor);
            mFreqColors[3] = ColorGL.makeColor(mBackgroundColor);

            mMarkerDeckA = ColorGL.makeColorArray(mMarkerColorDeckA);
            mMarkerDeckB = ColorGL.makeColorArray(mMarkerColorDeckB);

            String arrayCue = a.getString(R.styleable.ScratchVinylGlSurfaceView_cueColors);

            // The cue attribute is parsed as a decimal resource id, with any '@' removed. Any
            // other text throws NumberFormatException, which this constructor passes on.
            if (arrayCue == null) arrayCue = String.valueOf(R.array.soundSystemDefaultCueColors);

            TypedArray ar = mContext.getResources().obtainTypedArray(Integer.parseInt(arrayCue.replaceAll("@", "")));
            mCueColors = new ColorGL[ar.length()];

            for (int i = 0; i < ar.length(); i++) {
                // An entry that is not a color falls back to R.color.soundsystem_cue_default_1.
                mCueColors[i] = ColorGL.makeColor(ar.getInt(i, getResources().getColor(R.color.soundsystem_cue_default_1)));
            }
            ar.recycle();
        } finally {
            a.recycle();
        }

        // Asks to keep the EGL context across onPause so textures and the native renderer id
        // survive. If the platform still drops the context, onSurfaceCreated runs again and gets a
        // new renderer id.
        setPreserveEGLContextOnPause(true);
        ActivityManager am =
                (ActivityManager) mContext.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        am.getDeviceConfigurationInfo();
        // GLSurfaceView requires this before setRenderer. setRenderer is called in initWithDeckId
        // and may be called only once per view, so initWithDeckId must run at most once.
        setEGLContextClientVersion(2);

        setOnTouchListener(this);

        // A single controller shared by all vinyl views. Each view is told apart only by
        // mNativeRendererId.
        mSpectrumController = SpectrumController.getInstance();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /*
     * Lifecycle
     */

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Ask to dispatch touch events <br/>
     * please statisfy the touch only if the event is inside the vinyl view!
     *
     * @param v     - Vinyl view
     * @param event - Touch event
     * @return true if the touch is accepted. false otherwise
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        // Touch handling assumes initWithDeckId has set mSSDeckController. ACTION_DOWN is taken
        // only inside the ring, and moves only after a scratch has started.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (this.isInsideVinyl(x, y)) {
                    onTouchStart(x, y);
                    return true;
                } else {
                    return false;
                }
            case MotionEvent.ACTION_MOVE:
                if (mIsStartTouchScratch) {
                    onTouchMove(x, y);
                    return true;
                } else {
                    return false;
                }
            case MotionEvent.ACTION_CANCEL:
                if (mIsStartTouchScratch) {
                    onTouchEnd();
                }
                return false;
            case MotionEvent.ACTION_UP:
                // Runs on every ACTION_UP, even when no scratch was started, and always turns
                // inertia back on.
                onTouchEnd();

                if (mCurrentTimeOnTrackListener != null) {
                    final SSDeckController deck = SSDeck.getInstance().getDeckControllersForId(mDeckId).get(0);

                    // average duration of one beat (in milliseconds)
                    int delay = 1000;
                    if (deck.getBeatList().length != 0) {
                        delay = deck.getDurationMilliseconds() / deck.getBeatList().length;
                    }

                    // The deck is captured at release time. Its current time is read only when the
                    // runnable fires.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            SSCurrentTimeOnTrackListener listener = mCurrentTimeOnTrackListener;
                            if (listener != null) {
                                listener.onTimeChangedOnTrack(mDeckId, deck.getCurrentTime());
                            }
                        }
                    }, delay);
                }
                return true;

        }
        return false;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        super.surfaceDestroyed(holder);
    }

    /**
     * Does nothing.
     */
    public void updateVinylAngle(float angle) {
    }

    /**
     * Returns an angle in [0, 2π). Screen y grows downward, so the angle increases clockwise on
     * screen.
     */
    private float coordToAngle(float x, float y) {
        // On calcule l'angle de la position du toucher par rapport à l'axe des X
        float dx = x - mCentre.x;
        float dy = y - mCentre.y;

        float cos = dx / (float) Math.sqrt(dx * dx + dy * dy);
        float angle = (float) (Math.acos(cos));

        // Dans la partie basse, on n'a pas l'angle trigo, il faut donc le prendre à l'envers et le décaler de 360°
        if (dy < 0) {
            angle = (float) Math.PI * 2 - angle;
        }

        return angle;
    }

    private boolean isInsideVinyl(float x, float y) {
        // On calcule le centre du vinyl
        if (mCentre == null) {
            mCentre = new PointF();
            // The centre sits on the right edge in tablet mode, so only the left half of the disc
            // is on screen. In smartphone mode it is pushed further right by leftOffset × width;
            // for example, width 400 and offset 0.1 give x = 440.
            if (mMode == MODE_TABLET) {
                mCentre.x = getMeasuredWidth();
                mCentre.y = getMeasuredHeight() / 2.0f;
            } else {
                mCentre.x = getMeasuredWidth() + (mLeftOffset * getMeasuredWidth());
                mCentre.y = getMeasuredHeight() / 2.0f;
            }
        }

        // On calcule le vecteur
        float dx = x - mCentre.x;
        float dy = y - mCentre.y;

        // mRadius is 0 until onSurfaceChanged runs with a valid renderer id. Until then r*r is 0,
        // and every ACTION_DOWN is rejected.
        int r = (int) mRadius;
        int r2 = 0;
        if (mMode == MODE_SMARTPHONE) {
            // The inner radius uses the same ratio that is given to the cover and center elements.
            // For example, width 400 gives 99.6, truncated to 99. In tablet mode r2 is 0.
            r2 = (int) (getMeasuredWidth() * 0.249023438f);
        }

        // Le toucher doit être entre le rayon intérieur et le rayon du vinyl
        return (dx * dx + dy * dy) < r * r && (dx * dx + dy * dy) > r2 * r2;
    }

    private void onTouchEnd() {
        // Si le toucher se termine, on stoppe la roulette
        mIsStartTouchScratch = false;
        this.startScratchInertia();
    }

    private void onTouchMove(float x, float y) {
        float angle = this.coordToAngle(x, y);
        this.mSSDeckController.setScratchAngle(angle);
    }

    private void onTouchStart(float x, float y) {
        // Inertia is turned off before the new start angle is set. onTouchEnd turns it back on.
        this.stopScratchInertia();

        // On calcule l'angle de la position du toucher
        float angle = this.coordToAngle(x, y);
        // Mise a jour dans la classe interactive pour faire une inertie
        this.mSSDeckController.setScratchStart(angle);

        mIsStartTouchScratch = true;
    }

    private void startScratchInertia() {
        this.mSSDeckController.setInertiaActive(true);
    }

    private void stopScratchInertia() {
        this.mSSDeckController.setInertiaActive(false);
    }

    /**
     * Get the number of seconds to display
     *
     * @return the number of seconds to display
     */
    public float getDisplaySecond() {
        return mDisplaySeconde;
    }

    /**
     * Get the inertia factor of the deck controller of this view
     *
     * @return the inertia factor
     */
    public float getInertiaFactor() {
        // The factor getters return 0 before initWithDeckId has set a controller.
        if (this.mSSDeckController != null) {
            return this.mSSDeckController.getInertiaFactor();
        }
        return 0.0f;
    }

    /**
     * Get the offset of the texture view in percent
     *
     * @return the left offset in percent of the texture view
     */
    public float getLeftOffset() {
        return mLeftOffset;
    }

    /**
     * Get the mode in which this texturview will work (while scrolling)
     *
     * @return The mode of this view
     */
    public int getMode() {
        return mMode;
    }

    /**
     * Get the quick start factor of the deck controller of this view
     *
     * @return the quick start factor
     */
    public float getQuickStartFactor() {
        if (this.mSSDeckController != null) {
            return this.mSSDeckController.getQuickStartFactor();
        }
        return 0.0f;
    }

    /**
     * Get the radius of the vinyl
     *
     * @return the radius
     */
    public float getRadius() {
        return mRadius;
    }

    /**
     * Get the smoothness factor of the deck controller of this view
     *
     * @return the smoothness factor
     */
    public float getSmoothnessFactor() {
        if (this.mSSDeckController != null) {
            return this.mSSDeckController.getScratchSmoothnessFactor();
        }
        return 0.0f;
    }

    /**
     * Get the vinyl mode of the deck controller of this view
     *
     * @return the vinyl mode
     */
    public int getVinylMode() {
        // No null check here, unlike the other getters, so this needs initWithDeckId first.
        return this.mSSDeckController.getVinylMode();
    }

    /*
     * Init
     */

    /**
     * Initialize the vinyl with the deck Id
     *
     * @param deckId          The deck id
     * @param lowFreqColor    The low requency color
     * @param medFreqColor    The medium requency color
     * @param highFreqColor   The high requency color
     * @param backgroundColor The background color of the spectrum
     * @param mode            The mode of this surface view
     * @param leftOffset      The left offset of the surface
     * @param backgroundRes   The id of the background sprite
     * @param centerRes       The id of the center sprite
     * @param grainRes        The id of the grain sprite
     */
    public void initWithDeckId(int deckId, int lowFreqColor, int medFreqColor, int highFreqColor, int backgroundColor, int mode, float leftOffset,
                               int backgroundRes, int centerRes, int grainRes, int coverARes,
                               int coverBRes, int backgroundPKMResourceId,
                               int markerDeckAColor, int markerDeckBColor, int nbVisibleCues) {
        this.mDeckId = deckId;
        mMode = mode;

        mBackgroundResourceId = backgroundRes;
        mGrainResourceId = grainRes;
        mCenterResourceId = centerRes;
        mCoverAResourceId = coverARes;
        mCoverBResourceId = coverBRes;
        mBackgroundPKMResourceId = backgroundPKMResourceId;

        mMarkerColorDeckA = markerDeckAColor;
        mMarkerColorDeckB = markerDeckBColor;

        // Any mode other than smartphone or tablet keeps the previous mLeftOffset.
        if (this.mMode == MODE_SMARTPHONE) {
            mLeftOffset = leftOffset;
        } else if (this.mMode == MODE_TABLET) {
            mLeftOffset = leftOffset;
        }

        mLowFreqColor = lowFreqColor;
        mMedFreqColor = medFreqColor;
        mHighFreqColor = highFreqColor;
        mBackgroundColor = backgroundColor;

        //Colors
        mFreqColors[0] = ColorGL.makeColor(mLowFreqColor);
        mFreqColors[1] = ColorGL.makeColor(mMedFreqColor);
        mFreqColors[2] = ColorGL.makeColor(mHighFreqColor);
        mFreqColors[3] = ColorGL.makeColor(mBackgroundColor);

        mMarkerDeckA = ColorGL.makeColorArray(mMarkerColorDeckA);
        mMarkerDeckB = ColorGL.makeColorArray(mMarkerColorDeckB);

        //Background element
        mBackgroundElement = new BackgroundElement(
                mContext,
                mBackgroundResourceId,
                mBackgroundPKMResourceId,
                mMode,
                mLeftOffset,
                SLOT_3);

        // Grainy element
        mGrainyElement = new
                GrainyElement(
                mContext,
                mGrainResourceId,
                mMode,
                mDeckId,
                mLeftOffset,
                0.35f,
                SLOT_0);

        //Cover element
        if (this.mMode == MODE_TABLET)
            mCoverAElement = new CoverElement(
                    mContext,
                    mDeckId,
                    mCoverAResourceId,
                    0.249023438f, //=> has to be same as center
                    mLeftOffset,
                    SLOT_1
            );

        // Cover and center elements exist only in tablet mode. Every later use is guarded by the
        // same mode test.
        if (this.mMode == MODE_TABLET)
            mCoverBElement = new CoverElement(
                    mContext,
                    mDeckId,
                    mCoverBResourceId,
                    0.249023438f, //=> has to be same as center
                    mLeftOffset,
                    SLOT_5
            );

        // Center element
        if (this.mMode == MODE_TABLET)
            mCenterElement = new CenterElement(
                    mContext,
                    mDeckId,
                    mCenterResourceId,
                    0.249023438f,
                    mLeftOffset,
                    SLOT_4
            );


        // Marker element
        mMarkerElement = new MarkerElement(
                mDeckId,
                mLeftOffset,
                mMode,
                mMarkerDeckA,
                mMarkerDeckB
        );

        // The SDK deck
        this.mSSDeckController = SSDeck.getInstance().getDeckControllersForId(deckId).get(0);

        this.mNbVisibleCues = nbVisibleCues;

        // Renderer
        setRenderer(new VinylRenderer(mCueColors));
    }


    //==============================================================================================
    // Code - Setters
    //==============================================================================================

    public void setDeckId(@IntRange(from = 0, to = 1) int deckId) {
        // Requires initWithDeckId first, because the elements are used without null checks.
        this.mDeckId = deckId;
        this.mSSDeckController = SSDeck.getInstance().getDeckControllersForId(deckId).get(0);

        mBackgroundElement.setDeckId(deckId);
        mGrainyElement.setDeckId(deckId);

        if (this.mMode == MODE_TABLET) {
            mCoverAElement.setDeckId(deckId);
            mCoverBElement.setDeckId(deckId);
        }

        mMarkerElement.setDeckId(deckId);

        mSpectrumController.setVinylDeckId(this.mNativeRendererId, deckId);
    }

    /**
     * Set the high frequency color
     *
     * @param color The high frequency color
     */
    public void setHighFreqColor(int color) {
        this.mHighFreqColor = color;
        // The value is always stored. onSurfaceCreated reapplies it to a new renderer, and it is
        // pushed now only when a native renderer already exists.
        if (mNativeRendererId != INVALID_RENDERER_ID) {
            ColorGL c = ColorGL.makeColor(color);
            mSpectrumController.setVinylSpectrumHighFreqColor(mNativeRendererId, c.red, c.green, c.blue, c.alpha);
        }
    }

    /**
     * Set the mode in which this texturview will work (while scrolling)
     *
     * @param mode The mode of this surface view
     * @see #MODE_SMARTPHONE
     * @see #MODE_TABLET
     */
    public void setMode(int mode) {
        // Only stores the mode. Elements are built for the mode in force at initWithDeckId, so
        // switching to tablet afterwards leaves the cover and center elements null while render
        // paths use them.
        mMode = mode;
    }

    /**
     * Set the inertia factor of the deck controller of this view.
     *
     * @param inertiaFactor the inertia factor
     */
    public void setInertiaFactor(float inertiaFactor) {
        // A no-op before initWithDeckId has set the controller.
        if (this.mSSDeckController != null) {
            this.mSSDeckController.setInertiaFactor(inertiaFactor);
        }
    }

    public void setOnCurrentTimeOnTrackListener(SSCurrentTimeOnTrackListener callback) {
        mCurrentTimeOnTrackListener = callback;
    }

    /**
     * Set the quick start factor of the deck controller of this view.
     *
     * @param quickStartFactor the quick start factor
     */
    public void setQuickStartFactor(float quickStartFactor) {
        if (this.mSSDeckController != null) {
            this.mSSDeckController.setQuickStartFactor(quickStartFactor);
        }
    }

    /**
     * Set the smoothness factor of the deck controller of this view.
     *
     * @param smoothnessFactor the smoothness factor
     */
    public void setSmoothnessFactor(float smoothnessFactor) {
        if (this.mSSDeckController != null) {
            this.mSSDeckController.setScratchSmoothnessFactor(smoothnessFactor);
        }
    }

    /**
     * Set the background color for the spectrum
     *
     * @param color The background color
     */
    public void setSpectrumBackgroundColor(int color) {
        this.mBackgroundColor = color;
        if (mNativeRendererId != INVALID_RENDERER_ID) {
            ColorGL c = ColorGL.makeColor(color);
            mSpectrumController.setVinylSpectrumBackgroundColor(mNativeRendererId, c.red, c.green, c.blue, c.alpha);
        }
    }

    /**
     * Set the vinyl mode of the deck controller of this view.
     *
     * @param mode the vinyl mode
     */
    public void setVinylMode(@ScratchVinylMode int mode) {
        if (this.mSSDeckController != null) {
            this.mSSDeckController.setVinylMode(mode);
        }
    }

    /**
     * Set the rollColor
     *
     * @param color The rollColor
     */
    public void setRollColor(int color) {
        // The stored value is reapplied in onSurfaceChanged, so it survives a surface change.
        this.mRollColor = color;
        if (mNativeRendererId != INVALID_RENDERER_ID) {
            ColorGL c = ColorGL.makeColor(color);
            mSpectrumController.setVinylSpectrumRollColor(mNativeRendererId, c.red, c.green, c.blue, c.alpha);
        }
    }

    /**
     * Set the loopBorderColor
     *
     * @param color The loopBorderColor
     */
    public void setLoopBorderColor(int color) {
        this.mLoopBorderColor = color;
        if (mNativeRendererId != INVALID_RENDERER_ID) {
            ColorGL c = ColorGL.makeColor(color);
            mSpectrumController.setVinylSpectrumLoopBorderColor(mNativeRendererId, c.red, c.green, c.blue, c.alpha);
        }
    }

    /**
     * Set the loopRectColor
     *
     * @param color The loopRectColor
     */
    public void setLoopRectColor(int color) {
        this.mLoopRectColor = color;
        if (mNativeRendererId != INVALID_RENDERER_ID) {
            ColorGL c = ColorGL.makeColor(color);
            mSpectrumController.setVinylSpectrumLoopRectColor(mNativeRendererId, c.red, c.green, c.blue, c.alpha);
        }
    }

    /**
     * Set the low freq color
     *
     * @param color The low freq color
     */
    public void setLowFreqColor(int color) {
        this.mLowFreqColor = color;
        if (mNativeRendererId != INVALID_RENDERER_ID) {
            ColorGL c = ColorGL.makeColor(color);
            mSpectrumController.setVinylSpectrumLowFreqColor(mNativeRendererId, c.red, c.green, c.blue, c.alpha);
        }
    }

    /**
     * Set the medium freq color
     *
     * @param color The medium freq color
     */
    public void setMedFreqColor(int color) {
        this.mMedFreqColor = color;
        if (mNativeRendererId != INVALID_RENDERER_ID) {
            ColorGL c = ColorGL.makeColor(color);
            mSpectrumController.setVinylSpectrumMedFreqColor(mNativeRendererId, c.red, c.green, c.blue, c.alpha);
        }
    }


    /**
     * The renderer
     */
    private class VinylRenderer implements Renderer {

        /**
         * The same array as mCueColors, which onSurfaceCreatedMethod relies on when it loops over
         * mCueColors.length.
         */
        private ColorGL[] _cueColorsGL;
        long lastRenderTime;

        public VinylRenderer(ColorGL[] colors) {
            _cueColorsGL = colors;
            lastRenderTime = System.currentTimeMillis();
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            // Nothing is drawn, not even the clear, until onSurfaceCreated has obtained a native
            // renderer id.
            if (mNativeRendererId != INVALID_RENDERER_ID) {
                gl.glClear(GLES20.GL_COLOR_BUFFER_BIT);

                // Fond
                mBackgroundElement.render();
                //Grainy element
                mGrainyElement.render();

                // Draw order sets the layering: background, grain, spectrum, cover, center, then
                // marker on top.
                mSpectrumController.updateVinylRenderer(mNativeRendererId);

                // Cover (if needed);
                if (mMode == MODE_TABLET) {
                    // Only deck ids 0 and 1 draw a cover. Any other id draws none.
                    if (mDeckId == 0)
                        mCoverAElement.render();

                    if (mDeckId == 1)
                        mCoverBElement.render();
                }

                // Center (if needed);
                if (mMode == MODE_TABLET) {
                    mCenterElement.render();
                }

                // Marker element
                mMarkerElement.render();
            }
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            // The elements get the new size even without a renderer id. The viewport and native
            // setup below need one.
            mBackgroundElement.onSurfaceChanged(width, height);
            mGrainyElement.onSurfaceChanged(width, height);
            mMarkerElement.onSurfaceChanged(width, height);

            if (mMode == MODE_TABLET) {
                mCoverAElement.onSurfaceChanged(width, height);
                mCoverBElement.onSurfaceChanged(width, height);
            }

            if (mMode == MODE_TABLET) {
                mCenterElement.onSurfaceChanged(width, height);
            }

            if (mNativeRendererId != INVALID_RENDERER_ID) {
                gl.glViewport(0, 0, width, height);

                // The radius is the full width in smartphone mode,
                // the width minus the left offset otherwise
                if (mMode == MODE_SMARTPHONE) {
                    // For example, width 800 in tablet mode with leftOffset 0.25 gives a radius of
                    // 600.
                    mRadius = width;
                } else {
                    mRadius = width - (mLeftOffset * width);
                }

                // The cast to short happens before dividing by 4. For example, max(1080, 540)
                // gives 270 data points.
                short nb = (short) ((short) Math.max(width, height) / 4);
                mSpectrumController.setVinylNbData(mNativeRendererId, nb, width, height, mLeftOffset * width, mRadius, mNbVisibleCues);

                // These four colors are resent on every size change so the native renderer keeps
                // the stored values.
                ColorGL c = ColorGL.makeColor(mLoopBorderColor);
                mSpectrumController.setVinylSpectrumLoopBorderColor(mNativeRendererId, c.red, c.green, c.blue, c.alpha);

                ColorGL c1 = ColorGL.makeColor(mLoopRectColor);
                mSpectrumController.setVinylSpectrumLoopRectColor(mNativeRendererId, c1.red, c1.green, c1.blue, c1.alpha);

                ColorGL c2 = ColorGL.makeColor(mRollColor);
                mSpectrumController.setVinylSpectrumRollColor(mNativeRendererId, c2.red, c2.green, c2.blue, c2.alpha);

                ColorGL c3 = ColorGL.makeColor(mBackgroundColor);
                mSpectrumController.setVinylSpectrumBackgroundColor(mNativeRendererId, c3.red, c3.green, c3.blue, c3.alpha);
            }
        }

        @TargetApi(18)
        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            // Clears to opaque black.
            gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);

            mBackgroundElement.onSurfaceCreated();
            mGrainyElement.onSurfaceCreated();
            mMarkerElement.onSurfaceCreated();

            if (mMode == MODE_TABLET) {
                mCoverAElement.onSurfaceCreated();
                mCoverBElement.onSurfaceCreated();
            }

            if (mMode == MODE_TABLET) {
                mCenterElement.onSurfaceCreated();
            }

            // Runs after every element has had onSurfaceCreated. It creates a new native renderer
            // id each time the surface is created.
            onSurfaceCreatedMethod();
        }

        private void onSurfaceCreatedMethod() {
            synchronized (ScratchVinylGlSurfaceView.sSurfaceCreatedLock) {
                mNativeRendererId = mSpectrumController.initNewVinylRenderer(mDeckId, mDisplaySeconde, mDisplayBeats, TEX_H, TEX_Y0, TEX_Y1);

                // Cue colors are sent by index, in the order of the cue color array.
                for (int j = 0; j < mCueColors.length; j++) {
                    mSpectrumController.setVinylSpectrumCueColorForIndex(mNativeRendererId, j, _cueColorsGL[j].red, _cueColorsGL[j].green, _cueColorsGL[j].blue, _cueColorsGL[j].alpha);
                }

                // Sets Spectrum's colors
                ColorGL c = ColorGL.makeColor(mLowFreqColor);
                mSpectrumController.setVinylSpectrumLowFreqColor(mNativeRendererId, c.red, c.green, c.blue, c.alpha);

                ColorGL c1 = ColorGL.makeColor(mMedFreqColor);
                mSpectrumController.setVinylSpectrumMedFreqColor(mNativeRendererId, c1.red, c1.green, c1.blue, c1.alpha);

                ColorGL c2 = ColorGL.makeColor(mHighFreqColor);
                mSpectrumController.setVinylSpectrumHighFreqColor(mNativeRendererId, c2.red, c2.green, c2.blue, c2.alpha);

                ColorGL c3 = ColorGL.makeColor(mBackgroundColor);
                mSpectrumController.setVinylSpectrumBackgroundColor(mNativeRendererId, c3.red, c3.green, c3.blue, c3.alpha);
            }
        }
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface TextureUnitSlot {
    }


    @Retention(RetentionPolicy.SOURCE)
    public @interface ScratchVinylMode {
    }

}
