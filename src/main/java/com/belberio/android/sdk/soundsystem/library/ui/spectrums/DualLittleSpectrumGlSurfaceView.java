/*
 * Shows the waveforms of two decks in one OpenGL view, top half and bottom half, while the drawing
 * itself is done by a native renderer reached through SpectrumController by a byte handle. The
 * constructor reads deck ids and colors from XML, and initWithDeckId must then bind the two deck
 * controllers and install the inner renderer. On the GL thread the renderer creates the native
 * renderer, re-creates it whenever the surface size changes and sends every stored color again.
 * Touches pick a deck by half of the view, drag a seek ratio and seek that deck on release, after
 * which a listener hears the new time. The color setters store each value and send it at once only
 * while a native renderer exists.
 */
package com.belberio.android.sdk.soundsystem.library.ui.spectrums;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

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
 * Keeps every color on the Java side, so the native renderer can be rebuilt at any time and get
 * its full state back.
 */
public class DualLittleSpectrumGlSurfaceView extends GLSurfaceView implements View.OnTouchListener {

     /**
      * The mode values are stored in mMode and passed unchanged to
      * initNewDualLittleSpectrumRenderer.
      */
     public static final int MODE_STANDARD = 1;
     public static final int MODE_HALF = 2;

     /**
      * Marks int fields and parameters that hold a display mode; with SOURCE retention the mark is
      * gone after compilation.
      */
     @Retention(RetentionPolicy.SOURCE)
     public @interface DualLittleSpectrumMode {
     }

     /**
      * Used by surfaceDestroyed so that the native teardown runs on the main thread.
      */
     private final Handler mUiHandler = new Handler(Looper.getMainLooper());
     /**
      * Deck ids come from XML, default to -1 when the attribute is absent, and are replaced by
      * initWithDeckId.
      */
     private int mTopDeckId = -1;
     private int mBottomDeckId = -1;
     /**
      * Handle of the native renderer, or -1 when there is none; the int constant fits a byte, and
      * a byte -1 widens back to -1 in comparisons. It is set on the GL thread by
      * onSurfaceCreatedMethod and cleared on the main thread by surfaceDestroyed, so every setter
      * and touch handler checks it together with surface validity.
      */
     private byte mJniRendererId = INVALID_RENDERER_ID;

     /**
      * ARGB color values; onSurfaceChanged resends all of these after rebuilding the native
      * renderer, which is why the setters store them even when nothing can be sent.
      */
     private int mTopWaveFormColor = 0xFFFAA644;
     private int mTopSeekLineColor = 0xFFFF0000;//Color.RED
     private int mTopEndOfTrackColor = 0x4DFF0000;
     private int mTopProgressLimitColor = 0xFFFF0000;//Color.RED
     private int mTopProgressBarOpacityColor = 0xB3000000;//Color.parseColor("#B3000000")
     private int mTopRemainingColor = 0xFFFAA644;
     private int mBottomWaveFormColor = 0xFFFFFFFF;//Color.WHITE
     private int mBottomSeekLineColor = 0xFFFF0000;//Color.RED
     private int mBottomEndOfTrackColor = 0x4DFF0000;
     private int mBottomProgressLimitColor = 0xFFFF0000;//Color.RED
     private int mBottomProgressBarOpacityColor = 0xB3000000;//Color.parseColor("#B3000000")
     private int mBottomRemainingColor = 0xFFFFFFFF;//Color.WHITE
     private int mTopLoopBorderColor = 0xFFFD9C55;
     private int mTopLoopRectColor = 0x4DFD9C55;
     private int mBottomLoopBorderColor = 0xFFFFFFFF;
     private int mBottomLoopRectColor = 0x4DFFFFFF;
     private int mBackgroundColor = 0xFF18181B;

     /**
      * Filled from an array resource in the constructor; the same array object is handed to the
      * renderer, so both sides see one set of cue colors.
      */
     private ColorGL[] mCueColors = null;

     private SpectrumController mSpectrumController;

     private static final int INVALID_RENDERER_ID = -1;

     /**
      * Index 0 holds the top deck and index 1 the bottom deck; it stays null until initWithDeckId
      * runs.
      */
     private SSDeckController[] mDecks;
     private DualSpectrumRenderer mDualSpectrumRenderer = null;
     @DualLittleSpectrumMode
     private int mMode = MODE_HALF;

     /**
      * Deck chosen by ACTION_DOWN and read by move and up. It keeps its value after ACTION_UP
      * until the next accepted ACTION_DOWN overwrites it.
      */
     private static final int INVALID_SEEKING_DECKID = -1;
     private int mSeekingDeckId = INVALID_SEEKING_DECKID;


     /**
      * Measured width in pixels; it is both the divisor that turns a touch x into a ratio and the
      * width given to the native renderer.
      */
     private int mWidth;

     private SSCurrentTimeOnTrackListener mCurrentTimeOnTrackListener = null;

     // ===========================================================
     // Constructors
     // ===========================================================

     public DualLittleSpectrumGlSurfaceView(Context context, AttributeSet attrs) throws Exception {
          // The TypedArray is recycled in the finally block even if color or cue parsing throws.
          super(context, attrs);

          Resources.Theme theme = context.getTheme();
          TypedArray t = theme.obtainStyledAttributes(attrs, R.styleable.DualLittleSpectrumGlSurfaceView, 0, 0);
          try {
               // When the attribute is absent, the deck id is -1.
               mTopDeckId = t.getInteger(R.styleable.DualLittleSpectrumGlSurfaceView_topDeckId, INVALID_RENDERER_ID);

               mBottomDeckId = t.getInteger(R.styleable.DualLittleSpectrumGlSurfaceView_bottomDeckId, INVALID_RENDERER_ID);

               mTopWaveFormColor = t.getColor(R.styleable.DualLittleSpectrumGlSurfaceView_topSpectrumWaveFormColor,
                       getResources().getColor(R.color.soundsystem_dual_spectrum_top_freq_med));

               mBottomWaveFormColor = t.getColor(R.styleable.DualLittleSpectrumGlSurfaceView_bottomSpectrumWaveFormColor,
                       getResources().getColor(R.color.soundsystem_dual_spectrum_bottom_freq_med));

               mBackgroundColor = t.getColor(R.styleable.DualLittleSpectrumGlSurfaceView_dualLittleSpectrumBackgroundColor,
                       getResources().getColor(R.color.soundsystem_dual_spectrum_background_color));

               // The attribute is read as a string so that a reference in the form "@<id>" can be
               // turned back into a resource id.
               String cueColors = t.getString(R.styleable.DualLittleSpectrumGlSurfaceView_cueColors);

               if (cueColors == null) {
                    // With no attribute, the default cue array id is written as a decimal string
                    // so that it takes the same parse path as an XML value.
                    cueColors = String.valueOf(R.array.soundSystemDefaultCueColors);
               }
               // The attribute holds an array resource reference, possibly prefixed with '@'
               int idResCueColors = Integer.parseInt(cueColors.replaceAll("@", ""));
               // A string that is not an integer makes parseInt throw NumberFormatException, and
               // an unknown id makes obtainTypedArray throw, so the constructor fails in both
               // cases.
               final TypedArray a = context.getResources().obtainTypedArray(idResCueColors);
               final int n = a.length();
               // An empty array resource gives zero cue colors, and then the renderer's cue loop
               // sends nothing.
               mCueColors = new ColorGL[n];
               for (int i = 0; i < n; i++) {
                    // R.color.soundsystem_cue_default_1 is used for any entry that has no value.
                    mCueColors[i] = ColorGL.makeColor(a.getInt(i, getResources().getColor(R.color.soundsystem_cue_default_1)));
               }
               a.recycle();
          } finally {
               t.recycle();
          }

          // Setup GLSurfaceView
          setEGLContextFactory(new GLContextFactory());
          setEGLConfigChooser(new GLConfigChooser(8, 8, 8, 8, 8, 8));
          // Asks GLSurfaceView to keep the EGL context across onPause where the device allows it,
          // so GL state need not be rebuilt after every pause.
          setPreserveEGLContextOnPause(true);
          setOnTouchListener(this);
          mSpectrumController = SpectrumController.getInstance();
     }

     /**
      * Must be called before the surface appears, because it installs the renderer; GLSurfaceView
      * allows setRenderer only once, so a second call throws IllegalStateException. realWidth is
      * later sent as the data count in onSurfaceChanged.
      */
     public void initWithDeckId(int topDeckId, int bottomDeckId, short realWidth, @DualLittleSpectrumMode int displayMode) {
          mTopDeckId = topDeckId;
          mBottomDeckId = bottomDeckId;
          mMode = displayMode;
          mDecks = new SSDeckController[2];
          // The first controller registered for each id is used: the top deck goes to slot 0 and
          // the bottom deck to slot 1.
          mDecks[0] = SSDeck.getInstance().getDeckControllersForId(mTopDeckId).get(0);
          mDecks[1] = SSDeck.getInstance().getDeckControllersForId(mBottomDeckId).get(0);
          // The renderer gets the cue color array itself and a fixed copy of the background as it
          // is now.
          mDualSpectrumRenderer = new DualSpectrumRenderer(mCueColors, ColorGL.makeColor(mBackgroundColor), realWidth);
          setRenderer(mDualSpectrumRenderer);
     }

     @Override
     protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
          super.onMeasure(widthMeasureSpec, heightMeasureSpec);
          // Cached here because the touch handlers run outside layout and need the width as a
          // float divisor.
          mWidth = getMeasuredWidth();
     }

     @Override
     public boolean onTouch(View v, MotionEvent event) {
          // getAction also carries pointer index bits, so secondary pointer events fall to default
          // and are not consumed.
          switch (event.getAction()) {
          case MotionEvent.ACTION_DOWN:
               onTouchDown(event.getX(), event.getY());
               break;
          case MotionEvent.ACTION_MOVE:
               onTouchMove(event.getX());
               break;
          case MotionEvent.ACTION_UP:
               // onTouchUp performs the seek and returns -1 when nothing was seeked, so the
               // listener is only scheduled after a real seek.
               final int deckId = onTouchUp(event.getX());
               if (deckId != INVALID_SEEKING_DECKID) {
                    if (mCurrentTimeOnTrackListener != null) {
                         // mDecks is filled by position (0 top, 1 bottom), so the deck is looked
                         // up by its id, as in onTouchMove and onTouchUp.
                         final SSDeckController deck = getDeckForId(deckId);
                         // One beat length is used as the delay, by integer division: a track of
                         // 180000 ms with 360 beats waits 500 ms, and an empty beat list waits
                         // 1000 ms.
                         final int currentBeatLength = deck.getBeatList().length != 0 ? deck.getDurationMilliseconds() / deck.getBeatList().length : 1000;
                         // View.postDelayed runs on the main thread. The listener field is read
                         // again when the runnable runs, so clearing it in the meantime stops the
                         // notification.
                         postDelayed(new Runnable() {
                              @Override
                              public void run() {
                                   SSCurrentTimeOnTrackListener listener = mCurrentTimeOnTrackListener;
                                   if (listener != null)
                                        listener.onTimeChangedOnTrack(deckId, deck.getCurrentTime());
                              }
                         }, currentBeatLength);
                    }
               }
               break;
          default:
               return false;
          }
          // Returning true for DOWN makes the view receive the following MOVE and UP events of the
          // gesture.
          return true;
     }

     private void onTouchDown(float x, float y) {
          // Without a valid surface and a live native handle the touch is ignored, so no seeking
          // deck is chosen.
          if (getHolder().getSurface().isValid() && mJniRendererId != INVALID_RENDERER_ID) {
               SSDeckController ssDeckController = null;
               float height = getMeasuredHeight();
               float width = mWidth;
               // The half that was touched chooses the deck: with a height of 200, y = 120 is at
               // or below 100 and picks the bottom deck. A y outside 0..height picks none and
               // returns early.
               if (y < height / 2 && y >= 0) {
                    ssDeckController = mDecks[0]; // top Deck
               } else if (y >= height / 2 && y <= height) {
                    ssDeckController = mDecks[1]; //Bottom deck
               }
               if (ssDeckController == null)
                    return;
               mSeekingDeckId = ssDeckController.getDeckId();
               // Get the percentage according the width : clamps the value between 0 and 1
               final float pos = Math.min(1, Math.max(0, x / width));
               // The ratio is sent before seeking is switched on, so the first seeking frame
               // already has the touched position.
               mSpectrumController.setDualLittleCurrentSeekRatio(mJniRendererId, mSeekingDeckId, pos);
               mSpectrumController.setDualLittleSeeking(mJniRendererId, mSeekingDeckId, true);
          }
     }

     private void onTouchMove(float x) {
          if (getHolder().getSurface().isValid() && mJniRendererId != INVALID_RENDERER_ID) {
               // Follows the deck chosen at ACTION_DOWN, whatever half the finger is now over.
               final SSDeckController ssDeckController = getDeckForId(mSeekingDeckId);
               if (ssDeckController == null)
                    return;
               final float pos = Math.min(1, Math.max(0, x / mWidth));
               // A ratio of exactly 0 is not sent, so dragging to or past the left edge leaves the
               // last nonzero ratio on screen.
               if (mJniRendererId != INVALID_RENDERER_ID && pos != 0) {
                    mSpectrumController.setDualLittleCurrentSeekRatio(mJniRendererId, ssDeckController.getDeckId(), pos);
               }
          }
     }

     /**
      * Returns the id of the seeked deck, or -1 when the guard fails or no deck was chosen.
      */
     private int onTouchUp(float x) {
          int deckId = INVALID_SEEKING_DECKID;
          if (getHolder().getSurface().isValid() && mJniRendererId != INVALID_RENDERER_ID) {
               final SSDeckController ssDeckController = getDeckForId(mSeekingDeckId);
               if (ssDeckController == null)
                    return deckId;
               deckId = ssDeckController.getDeckId();
               final float pos = Math.min(1, Math.max(0, x / mWidth));
               // The ratio scales the total frame count: 441000 frames at 0.5 seeks to frame
               // 220500.
               ssDeckController.seekToFrame(ssDeckController.getTotalNumberFrames() * pos);
               // Seeking is switched off only after the deck has moved, so the display goes from
               // the drag position to the new playback position.
               mSpectrumController.setDualLittleSeeking(mJniRendererId, mSeekingDeckId, false);
          }
          return deckId;

     }

     /**
      * Returns null for -1; any other id that is not the top deck's is mapped to the bottom deck.
      */
     private SSDeckController getDeckForId(int deckId) {
          if (deckId == INVALID_SEEKING_DECKID)
               return null;
          return mDecks[0].getDeckId() == deckId ? mDecks[0] : mDecks[1];
     }

     @Override
     public void surfaceDestroyed(SurfaceHolder holder) {
          // The teardown is posted, so it runs on the main thread after this callback returns.
          // Resetting mIsSuccessfullyCreated makes the next onDrawFrame or onSurfaceChanged create
          // a new native renderer.
          mUiHandler.post(new Runnable() {
               @Override
               public void run() {
                    if (mJniRendererId != INVALID_RENDERER_ID) {
                         mSpectrumController.destroyDualLittleSpectrumRenderer(mJniRendererId);
                         mJniRendererId = INVALID_RENDERER_ID;
                    }
                    mDualSpectrumRenderer.mIsSuccessfullyCreated = false;
               }
          });
          super.surfaceDestroyed(holder);
     }

     /**
      * Only applies while a native renderer exists; otherwise nothing is stored and the earlier
      * cue color stays. An idx outside the array throws ArrayIndexOutOfBoundsException.
      */
     public void setCueColorForIndex(int cueColor, final int idx) {
          if (getHolder().getSurface().isValid() && mJniRendererId != INVALID_RENDERER_ID) {
               mCueColors[idx] = ColorGL.makeColor(cueColor);
               // The renderer holds the same array, so this writes the same slot again and then
               // sends it to native code.
               mDualSpectrumRenderer.setCueColorForIndex(mCueColors[idx], idx);
          }
     }

     public void setOnCurrentTimeOnTrackListener(SSCurrentTimeOnTrackListener listener) {
          mCurrentTimeOnTrackListener = listener;
     }

     /**
      * Each color setter stores first, so onSurfaceChanged resends the new value after any
      * rebuild; sending right away needs a valid surface and a live handle.
      */
     public void setSpectrumBackgroundColor(int color) {
          mBackgroundColor = color;
          if (getHolder().getSurface().isValid() && mJniRendererId != INVALID_RENDERER_ID) {
               ColorGL colorGL = ColorGL.makeColor(color);
               mSpectrumController.setDualLittleSpectrumBackgroundColor(mJniRendererId, colorGL.red, colorGL.green, colorGL.blue, colorGL.alpha);
          }
     }

     public void setBottomEndOfTrackColor(int color) {
          mBottomEndOfTrackColor = color;
          if (getHolder().getSurface().isValid() && mJniRendererId != INVALID_RENDERER_ID) {
               ColorGL colorGL = ColorGL.makeColor(color);
               mSpectrumController.setDualLittleSpectrumBottomEndOfTrackColor(mJniRendererId, colorGL.red, colorGL.green, colorGL.blue, colorGL.alpha);
          }
     }

     public void setBottomLoopBorderColor(int color) {
          mBottomLoopBorderColor = color;
          if (getHolder().getSurface().isValid() && mJniRendererId != INVALID_RENDERER_ID) {
               ColorGL colorGL = ColorGL.makeColor(color);
               mSpectrumController.setDualLittleSpectrumBottomLoopBorderColor(mJniRendererId, colorGL.red, colorGL.green, colorGL.blue, colorGL.alpha);
          }
     }

     public void setBottomLoopRectColor(int color) {
          mBottomLoopRectColor = color;
          if (getHolder().getSurface().isValid() && mJniRendererId != INVALID_RENDERER_ID) {
               ColorGL colorGL = ColorGL.makeColor(color);
               mSpectrumController.setDualLittleSpectrumBottomLoopRectColor(mJniRendererId, colorGL.red, colorGL.green, colorGL.blue, colorGL.alpha);
          }
     }

     public void setBottomProgressBarOpacityColor(int color) {
          mBottomProgressBarOpacityColor = color;
          if (getHolder().getSurface().isValid() && mJniRendererId != INVALID_RENDERER_ID) {
               ColorGL colorGL = ColorGL.makeColor(color);
               mSpectrumController.setDualLittleSpectrumBottomProgressBarOpacityColor(mJniRendererId, colorGL.red, colorGL.green, colorGL.blue, colorGL.alpha);
          }
     }

     public void setBottomProgressLimitColor(int color) {
          mBottomProgressLimitColor = color;
          if (getHolder().getSurface().isValid() && mJniRendererId != INVALID_RENDERER_ID) {
               ColorGL colorGL = ColorGL.makeColor(color);
               mSpectrumController.setDualLittleSpectrumBottomProgressLimitColor(mJniRendererId, colorGL.red, colorGL.green, colorGL.blue, colorGL.alpha);
          }
     }

     public void setBottomRemainingColor(int color) {
          mBottomRemainingColor = color;
          if (getHolder().getSurface().isValid() && mJniRendererId != INVALID_RENDERER_ID) {
               ColorGL colorGL = ColorGL.makeColor(color);
               mSpectrumController.setDualLittleSpectrumBottomRemainingColor(mJniRendererId, colorGL.red, colorGL.green, colorGL.blue, colorGL.alpha);
          }
     }

     public void setBottomSeekLineColor(int color) {
          mBottomSeekLineColor = color;
          if (getHolder().getSurface().isValid() && mJniRendererId != INVALID_RENDERER_ID) {
               ColorGL colorGL = ColorGL.makeColor(color);
               mSpectrumController.setDualLittleSpectrumBottomSeekLineColor(mJniRendererId, colorGL.red, colorGL.green, colorGL.blue, colorGL.alpha);
          }
     }

     /**
      * Waveform colors are resent by onSurfaceCreatedMethod, not by the list in onSurfaceChanged,
      * and it runs on every rebuild.
      */
     public void setBottomWaveFormColor(int color) {
          mBottomWaveFormColor = color;
          if (getHolder().getSurface().isValid() && mJniRendererId != INVALID_RENDERER_ID) {
               ColorGL colorGL = ColorGL.makeColor(color);
               mSpectrumController.setDualLittleSpectrumBottomWaveFormColor(mJniRendererId, colorGL.red, colorGL.green, colorGL.blue, colorGL.alpha);
          }
     }

     public void setTopEndOfTrackColor(int color) {
          mTopEndOfTrackColor = color;
          if (getHolder().getSurface().isValid() && mJniRendererId != INVALID_RENDERER_ID) {
               ColorGL colorGL = ColorGL.makeColor(color);
               mSpectrumController.setDualLittleSpectrumTopEndOfTrackColor(mJniRendererId, colorGL.red, colorGL.green, colorGL.blue, colorGL.alpha);
          }
     }

     public void setTopLoopBorderColor(int color) {
          mTopLoopBorderColor = color;
          if (getHolder().getSurface().isValid() && mJniRendererId != INVALID_RENDERER_ID) {
               ColorGL colorGL = ColorGL.makeColor(color);
               mSpectrumController.setDualLittleSpectrumTopLoopBorderColor(mJniRendererId, colorGL.red, colorGL.green, colorGL.blue, colorGL.alpha);
          }
     }

     public void setTopLoopRectColor(int color) {
          mTopLoopRectColor = color;
          if (getHolder().getSurface().isValid() && mJniRendererId != INVALID_RENDERER_ID) {
               ColorGL colorGL = ColorGL.makeColor(color);
               mSpectrumController.setDualLittleSpectrumTopLoopRectColor(mJniRendererId, colorGL.red, colorGL.green, colorGL.blue, colorGL.alpha);
          }
     }

     public void setTopProgressBarOpacityColor(int color) {
          mTopProgressBarOpacityColor = color;
          if (getHolder().getSurface().isValid() && mJniRendererId != INVALID_RENDERER_ID) {
               ColorGL colorGL = ColorGL.makeColor(color);
               mSpectrumController.setDualLittleSpectrumTopProgressBarOpacityColor(mJniRendererId, colorGL.red, colorGL.green, colorGL.blue, colorGL.alpha);
          }
     }

     public void setTopProgressLimitColor(int color) {
          mTopProgressLimitColor = color;
          if (getHolder().getSurface().isValid() && mJniRendererId != INVALID_RENDERER_ID) {
               ColorGL colorGL = ColorGL.makeColor(color);
               mSpectrumController.setDualLittleSpectrumTopProgressLimitColor(mJniRendererId, colorGL.red, colorGL.green, colorGL.blue, colorGL.alpha);
          }
     }

     public void setTopRemainingColor(int color) {
          mTopRemainingColor = color;
          if (getHolder().getSurface().isValid() && mJniRendererId != INVALID_RENDERER_ID) {
               ColorGL colorGL = ColorGL.makeColor(color);
               mSpectrumController.setDualLittleSpectrumTopRemainingColor(mJniRendererId, colorGL.red, colorGL.green, colorGL.blue, colorGL.alpha);
          }
     }

     public void setTopSeekLineColor(int color) {
          mTopSeekLineColor = color;
          if (getHolder().getSurface().isValid() && mJniRendererId != INVALID_RENDERER_ID) {
               ColorGL colorGL = ColorGL.makeColor(color);
               mSpectrumController.setDualLittleSpectrumTopSeekLineColor(mJniRendererId, colorGL.red, colorGL.green, colorGL.blue, colorGL.alpha);
          }
     }

     /**
      * Like the bottom waveform color, this value is sent again each time onSurfaceCreatedMethod
      * rebuilds the native renderer.
      */
     public void setTopWaveFormColor(int color) {
          mTopWaveFormColor = color;
          if (getHolder().getSurface().isValid() && mJniRendererId != INVALID_RENDERER_ID) {
               ColorGL colorGL = ColorGL.makeColor(color);
               mSpectrumController.setDualLittleSpectrumTopWaveFormColor(mJniRendererId, colorGL.red, colorGL.green, colorGL.blue, colorGL.alpha);
          }
     }

     /**
      * Its callbacks run on the GL thread, and it reads and writes the outer view's fields,
      * including the native handle.
      */
     private class DualSpectrumRenderer implements Renderer {
          private ColorGL[] mCueColorsGL;
          private ColorGL mBackgroundColor;
          /**
           * False until a native renderer has been set up, and set back to false by
           * surfaceDestroyed so that the next callback sets one up again.
           */
          private boolean mIsSuccessfullyCreated;
          /**
           * Data count forwarded to native code in onSurfaceChanged; it is separate from the
           * measured pixel width.
           */
          private short mRealWidth;

          DualSpectrumRenderer(ColorGL[] cueColors, ColorGL backgroundColor, short realWidth) {
               mCueColorsGL = cueColors;
               mBackgroundColor = backgroundColor;
               mIsSuccessfullyCreated = false;
               mRealWidth = realWidth;
          }

          @Override
          public void onDrawFrame(GL10 gl) {
               // Sets the native renderer up again lazily if it was torn down while the GL thread
               // kept drawing.
               if (!mIsSuccessfullyCreated)
                    onSurfaceCreatedMethod();

               // Each frame asks native code to update and draw; without a handle, the frame draws
               // nothing from this class.
               if (getHolder().getSurface().isValid() && mJniRendererId != INVALID_RENDERER_ID)
                    mSpectrumController.updateDualLittleSpectrumRenderer(mJniRendererId);
          }

          @Override
          public void onSurfaceChanged(GL10 gl, int width, int height) {
               // Makes sure a handle exists, so that the rebuild below can run even on the first
               // size change.
               if (!mIsSuccessfullyCreated)
                    onSurfaceCreatedMethod();

               if (getHolder().getSurface().isValid() && mJniRendererId != INVALID_RENDERER_ID) {
                    ColorGL colorGL;

                    gl.glViewport(0, 0, width, height);
                    // The old native renderer is destroyed and a new one is made, so it starts
                    // from the current mWidth; the new handle replaces the old one.
                    mSpectrumController.destroyDualLittleSpectrumRenderer(mJniRendererId);

                    onSurfaceCreatedMethod();
                    // After the rebuild, the data count and all stored colors are sent, because
                    // the new native renderer has only the waveform, cue and initial background
                    // colors from onSurfaceCreatedMethod.
                    mSpectrumController.setDualLittleSpectrumNbData(mJniRendererId, mRealWidth);
                    colorGL = ColorGL.makeColor(mTopSeekLineColor);
                    mSpectrumController.setDualLittleSpectrumTopSeekLineColor(mJniRendererId, colorGL.red, colorGL.green, colorGL.blue, colorGL.alpha);
                    colorGL = ColorGL.makeColor(mTopEndOfTrackColor);
                    mSpectrumController.setDualLittleSpectrumTopEndOfTrackColor(mJniRendererId, colorGL.red, colorGL.green, colorGL.blue, colorGL.alpha);
                    colorGL = ColorGL.makeColor(mTopProgressLimitColor);
                    mSpectrumController.setDualLittleSpectrumTopProgressLimitColor(mJniRendererId, colorGL.red, colorGL.green, colorGL.blue, colorGL.alpha);
                    colorGL = ColorGL.makeColor(mTopProgressBarOpacityColor);
                    mSpectrumController.setDualLittleSpectrumTopProgressBarOpacityColor(mJniRendererId, colorGL.red, colorGL.green, colorGL.blue, colorGL.alpha);
                    colorGL = ColorGL.makeColor(mTopRemainingColor);
                    mSpectrumController.setDualLittleSpectrumTopRemainingColor(mJniRendererId, colorGL.red, colorGL.green, colorGL.blue, colorGL.alpha);
                    colorGL = ColorGL.makeColor(mTopLoopBorderColor);
                    mSpectrumController.setDualLittleSpectrumTopLoopBorderColor(mJniRendererId, colorGL.red, colorGL.green, colorGL.blue, colorGL.alpha);
                    colorGL = ColorGL.makeColor(mTopLoopRectColor);
                    mSpectrumController.setDualLittleSpectrumTopLoopRectColor(mJniRendererId, colorGL.red, colorGL.green, colorGL.blue, colorGL.alpha);
                    colorGL = ColorGL.makeColor(mBottomSeekLineColor);
                    mSpectrumController.setDualLittleSpectrumBottomSeekLineColor(mJniRendererId, colorGL.red, colorGL.green, colorGL.blue, colorGL.alpha);
                    colorGL = ColorGL.makeColor(mBottomEndOfTrackColor);
                    mSpectrumController.setDualLittleSpectrumBottomEndOfTrackColor(mJniRendererId, colorGL.red, colorGL.green, colorGL.blue, colorGL.alpha);
                    colorGL = ColorGL.makeColor(mBottomProgressLimitColor);
                    mSpectrumController.setDualLittleSpectrumBottomProgressLimitColor(mJniRendererId, colorGL.red, colorGL.green, colorGL.blue, colorGL.alpha);
                    colorGL = ColorGL.makeColor(mBottomProgressBarOpacityColor);
                    mSpectrumController.setDualLittleSpectrumBottomProgressBarOpacityColor(mJniRendererId, colorGL.red, colorGL.green, colorGL.blue, colorGL.alpha);
                    colorGL = ColorGL.makeColor(mBottomRemainingColor);
                    mSpectrumController.setDualLittleSpectrumBottomRemainingColor(mJniRendererId, colorGL.red, colorGL.green, colorGL.blue, colorGL.alpha);
                    colorGL = ColorGL.makeColor(mBottomLoopBorderColor);
                    mSpectrumController.setDualLittleSpectrumBottomLoopBorderColor(mJniRendererId, colorGL.red, colorGL.green, colorGL.blue, colorGL.alpha);
                    colorGL = ColorGL.makeColor(mBottomLoopRectColor);
                    mSpectrumController.setDualLittleSpectrumBottomLoopRectColor(mJniRendererId, colorGL.red, colorGL.green, colorGL.blue, colorGL.alpha);
                    // The view's mBackgroundColor is named explicitly, because the renderer's own
                    // field of the same name shadows it.
                    colorGL = ColorGL.makeColor(DualLittleSpectrumGlSurfaceView.this.mBackgroundColor);
                    mSpectrumController.setDualLittleSpectrumBackgroundColor(mJniRendererId, colorGL.red, colorGL.green, colorGL.blue, colorGL.alpha);
               }
          }

          @Override
          public void onSurfaceCreated(GL10 gl10, EGLConfig eglConfig) {
               // Sets up the native renderer as soon as the GL context exists; onSurfaceChanged
               // later rebuilds it at the final size.
               onSurfaceCreatedMethod();
          }

          private void onSurfaceCreatedMethod() {
               // Reads the outer deck ids, width and mode at call time, so mWidth must have been
               // measured for the native renderer to get the real width.
               mJniRendererId = mSpectrumController.initNewDualLittleSpectrumRenderer(mTopDeckId, mBottomDeckId, mWidth, mMode);
               // Sends every cue color by its index; an array of length zero sends none.
               for (int i = 0; i < mCueColorsGL.length; ++i) {
                    mSpectrumController.setDualLittleSpectrumCueColorForIndex(mJniRendererId, i, mCueColorsGL[i].red, mCueColorsGL[i].green, mCueColorsGL[i].blue, mCueColorsGL[i].alpha);
               }
               ColorGL colorGL = ColorGL.makeColor(mTopWaveFormColor);
               mSpectrumController.setDualLittleSpectrumTopWaveFormColor(mJniRendererId, colorGL.red, colorGL.green, colorGL.blue, colorGL.alpha);

               colorGL = ColorGL.makeColor(mBottomWaveFormColor);
               mSpectrumController.setDualLittleSpectrumBottomWaveFormColor(mJniRendererId, colorGL.red, colorGL.green, colorGL.blue, colorGL.alpha);

               // Uses the renderer's own background fixed at construction; onSurfaceChanged then
               // sends the view's current background over it.
               mSpectrumController.setDualLittleSpectrumBackgroundColor(mJniRendererId, mBackgroundColor.red, mBackgroundColor.green, mBackgroundColor.blue, mBackgroundColor.alpha);

               // Set last, so that an exception thrown above leaves the flag false and the next
               // callback tries again.
               mIsSuccessfullyCreated = true;
          }

          /**
           * Writes to the array shared with the view, then sends the color only while a native
           * renderer exists.
           */
          void setCueColorForIndex(final ColorGL colorGL, final int idx) {
               if (getHolder().getSurface().isValid() && mJniRendererId != INVALID_RENDERER_ID) {
                    mCueColorsGL[idx] = colorGL;
                    mSpectrumController.setDualLittleSpectrumCueColorForIndex(mJniRendererId, idx, mCueColorsGL[idx].red, mCueColorsGL[idx].green, mCueColorsGL[idx].blue, mCueColorsGL[idx].alpha);
               }
          }
     }
}
