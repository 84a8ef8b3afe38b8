/*
 * Shows one deck's large waveform on an OpenGL surface and turns touches on it into scratching or
 * cue presses. The attribute constructor reads the deck, time window and colours. initWithDeckId
 * must then be called to bind the deck controller and install the nested renderer. That renderer
 * creates a native renderer, identified by a byte id, on the GL thread and only when the
 * orientation is not portrait. Most view methods forward to that id through JNISpectrumInterface
 * only while the surface is valid and the id is not -1. On pause and on surface destruction, the
 * mode and freeze position are copied to the deck controller.
 */
package com.belberio.android.sdk.soundsystem.library.ui.spectrums;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import com.belberio.android.sdk.e.b_2;
import com.belberio.android.sdk.e.c;
import com.belberio.android.sdk.e.f;
import com.belberio.android.sdk.soundsystem.library.SSDeckController;
import com.belberio.android.sdk.soundsystem.library.SSDefaultDeckController;
import com.belberio.android.sdk.soundsystem.library.SSInterface;
import com.belberio.android.sdk.soundsystem.library.SSTurntableInterface;
import com.belberio.android.sdk.soundsystem.library.event.SSCurrentTimeOnTrackListener;
import com.belberio.android.sdk.soundsystem.library.ui.GLConfigChooser;
import com.belberio.android.sdk.soundsystem.library.ui.GLContextFactory;
import com.belberio.android.sdk.soundsystem.library.ui.JNISpectrumInterface;
import com.belberio.android.sdk.soundsystem.library.ui.LargeSpectrumMode;
import com.belberio.android.sdk.soundsystem.library.utils.SoundSystemVinylMode;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * This class manage an OpenGL Surface to display the top large wave display.
 *
 */
public class LargeSpectumGlSurfaceView extends GLSurfaceView implements
		View.OnTouchListener {
	/**
	 * The lock is static, so every instance shares it. It orders creation and destruction of
	 * native renderers on the GL thread against crossfader alpha updates from other threads.
	 */
	final static Object sSurfaceCreatedLock = new Object();
	private static final int INVALID_RENDERER_ID = -1;

	SSDefaultDeckController mSSDeckController;

	private SpectrumRenderer _renderer = null;
	int _deckId = -1;
	/**
	 * The id is -1 until the renderer's surface callbacks create a native renderer. The id is
	 * reset to -1 when the surface is destroyed.
	 */
	byte _jniRendererId = -1;

	/**
	 * Both window lengths default to 4 seconds and 8 beats and are passed to the native renderer
	 * when it is created. The seconds value also scales the touch-to-angle conversion.
	 */
	float _displaySeconde = 0.0f;
	float _displayBeats = 0.0f;
	private int _lowFreqColor = 0;
	private int _medFreqColor = 0;
	private int _highFreqColor = 0;
	private int _backgroundColor = 0;
	private String _cueColorsArrayId;
	/**
	 * The four slots are low, medium and high frequency, then background. The renderer reads them
	 * in that order when it sets the native colours.
	 */
	private ColorGL[] _freqColors;
	ColorGL[] _cueColors;
	/**
	 * Holds the cue index chosen on touch down, so the release on touch up addresses the same cue
	 * even if the finger has moved.
	 */
	private int _currentCueFreezeIndex = 32;

	Context _context;

	SSCurrentTimeOnTrackListener _currentTimeOnTrackListener = null;

	/**
	 * Instantiates a new LargeSpectumGlSurfaceView.
	 * 
	 * @param context
	 */
	public LargeSpectumGlSurfaceView(final Context context) {
		super(context);
	}

	/**
	 * Instantiates a new LargeSpectumGlSurfaceView.
	 * 
	 * @param context
	 * @param attrs
	 */
	public LargeSpectumGlSurfaceView(final Context context,
			final AttributeSet attrs) {
		super(context, attrs);

		_context = context;

		// Every attribute falls back to a default: -1 for the deck, fixed window lengths, and
		// colour resources for the four spectrum colours.
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
				f.LargeSpectumGlSurfaceView, 0, 0);
		try {
			_deckId = a.getInteger(
					f.LargeSpectumGlSurfaceView_deckId, -1);

			_displaySeconde = a
					.getFloat(f.LargeSpectumGlSurfaceView_displaySecondes,
							4.0f);

			_displayBeats = a.getFloat(
					f.LargeSpectumGlSurfaceView_displayBeats, 8.0f);

			_lowFreqColor = a
					.getColor(f.LargeSpectumGlSurfaceView_largeSpectrumLowFrequencyColor,
							getResources()
									.getColor(
											c.soundsystem_large_spectrum_freq_low_orange));

			_medFreqColor = a
					.getColor(f.LargeSpectumGlSurfaceView_largeSpectrumMedFrequencyColor,
							getResources()
									.getColor(
											c.soundsystem_large_spectrum_freq_med_orange));

			_highFreqColor = a
					.getColor(f.LargeSpectumGlSurfaceView_largeSpectrumHighFrequencyColor,
							getResources()
									.getColor(
											c.soundsystem_large_spectrum_freq_high_orange));

			_backgroundColor = a
					.getColor(f.LargeSpectumGlSurfaceView_largeSpectrumBackgroundColor,
							getResources()
									.getColor(
											c.soundsystem_large_spectrum_background_color));

			// This array is only allocated here, so initWithDeckId, which overwrites its slots,
			// needs a view built through this constructor.
			_freqColors = new ColorGL[4];
			_freqColors[0] = makeColor(_lowFreqColor);
			_freqColors[1] = makeColor(_medFreqColor);
			_freqColors[2] = makeColor(_highFreqColor);
			_freqColors[3] = makeColor(_backgroundColor);

			// The attribute is read as a string holding a resource reference. When it is absent,
			// the default cue colour array id is converted to its decimal text so that both cases
			// share the parsing below.
			_cueColorsArrayId = a
					.getString(f.LargeSpectumGlSurfaceView_cueColors);
			if (_cueColorsArrayId == null) {
				_cueColorsArrayId = String
						.valueOf(b_2.soundSystemDefaultCueColors);
			}

			// Removing "@" leaves only the digits of the resource id. Text that is not a plain
			// integer makes parseInt throw, and the finally block still recycles the attributes.
			int arrayId = Integer.parseInt(_cueColorsArrayId.replaceAll("@",
					""));
			// Get colors array:
			TypedArray resources = context.getResources().obtainTypedArray(
					arrayId);

			// define cue colors array:
			_cueColors = new ColorGL[resources.length()];

			// Entries that are not colours take the first default cue colour, so the cue array
			// always has one slot per resource entry.
			for (int i = 0; i < resources.length(); i++) {
				_cueColors[i] = makeColor(resources.getInt(i, getResources()
						.getColor(c.soundsystem_cue_default_1)));
			}

			// recycle typed array
			resources.recycle();

		} finally {
			a.recycle();
		}

		// The EGL setup must be done before a renderer is set, which happens later in
		// initWithDeckId. Keeping the context on pause avoids rebuilding GL state on every resume.
		setEGLContextFactory(new GLContextFactory());

		setEGLConfigChooser(new GLConfigChooser(8, 8, 8, 8, 8, 8));

		setPreserveEGLContextOnPause(true);

		setOnTouchListener(this);
	}

	/**
	 * Splits a packed ARGB int into floats between 0 and 1 by dividing each channel by 255. For
	 * example, 0x80FF0000 gives red 1.0, green 0, blue 0 and alpha 128/255 ≈ 0.502.
	 */
	private ColorGL makeColor(int color) {
		float r = Color.red(color) / 255.0f;
		float g = Color.green(color) / 255.0f;
		float b = Color.blue(color) / 255.0f;
		float alpha = Color.alpha(color) / 255.0f;

		return new ColorGL(r, g, b, alpha);
	}

	public float getDisplaySecond() {
		return this._displaySeconde;
	}

	public void setOnCurrentTimeOnTrackListener(
			SSCurrentTimeOnTrackListener currentTimeOnTrackListener) {
		this._currentTimeOnTrackListener = currentTimeOnTrackListener;
	}

	/**
	 * Returns null when there is no valid surface or no native renderer. Otherwise any native
	 * value other than the freeze value maps to standard.
	 */
	public LargeSpectrumMode getMode() {
		if (getHolder().getSurface().isValid()) {
			if (_jniRendererId != INVALID_RENDERER_ID) {
				int index = JNISpectrumInterface
						.getLargeSpectrumMode(_jniRendererId);
				if (index == LargeSpectrumMode.LARGE_SPECTRUM_MODE_FREEZE
						.getValue()) {
					return LargeSpectrumMode.LARGE_SPECTRUM_MODE_FREEZE;
				} else {
					return LargeSpectrumMode.LARGE_SPECTRUM_MODE_STANDARD;
				}
			}
		}

		return null;
	}

	private int getIndexOfCueFreeze(float x) {
		return JNISpectrumInterface.getIndexOfCueFreeze(_jniRendererId, x);
	}

	private void setFreezeTouchIndicatorAlpha(float alpha) {
		JNISpectrumInterface
				.setFreezeTouchIndicatorAlpha(_jniRendererId, alpha);
	}

	/**
	 * In freeze mode, a touch picks the cue under x through the native renderer, presses it on the
	 * deck and shows the touch indicator fully opaque.
	 */
	public void onTouchStart(float x, SSDeckController deckController) {
		_currentCueFreezeIndex = getIndexOfCueFreeze(x);

		deckController.setCuePress(true, _currentCueFreezeIndex);

		setFreezeTouchIndicatorAlpha(1.0f);
	}

	/**
	 * Releases the cue stored by onTouchStart. It does not look up x again.
	 */
	public void onTouchEnd(SSDeckController deckController) {
		deckController.setCuePress(false, _currentCueFreezeIndex);
	}

	/**
	 * Forwards only to a live native renderer. onSurfaceChanged replays this notification when the
	 * deck has already finished computing.
	 */
	public void onComputationComplete() {
		if (getHolder().getSurface().isValid()) {
			if (_jniRendererId != INVALID_RENDERER_ID) {
				JNISpectrumInterface
						.onLargeSpectrumComputationComplete(_jniRendererId);
			}
		}
	}

	public void setMode(LargeSpectrumMode mode) {
		if (getHolder().getSurface().isValid()) {
			if (_jniRendererId != INVALID_RENDERER_ID) {
				JNISpectrumInterface.setLargeSpectrumMode(_jniRendererId,
						mode.getValue());
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.opengl.GLSurfaceView#onPause()
	 */
	@Override
	public void onPause() {
		// Both mode and freeze position are read from the native renderer before super.onPause
		// stops the GL thread.
		if (getHolder().getSurface().isValid()) {
			if (_jniRendererId != INVALID_RENDERER_ID) {
				LargeSpectrumMode mode = getMode();
				mSSDeckController.setLargeSpectrumMode(mode);
				if (mode == LargeSpectrumMode.LARGE_SPECTRUM_MODE_FREEZE) {
					mSSDeckController
							.setFreezeReadPosition((float) JNISpectrumInterface
									.getFreezePosition(_jniRendererId));
				}
			}
		}
		super.onPause();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.opengl.GLSurfaceView#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * The colours passed here replace those read from XML. The renderer keeps references to the
	 * same arrays, so the native renderer receives these values when the surface is created.
	 */
	public void initWithDeckId(int deckId, int lowFreqColor, int midFreqColor,
			int highFreqColor, int backgroundColor) {

		_deckId = deckId;
		// Binds to the first controller listed for the deck. An empty list would throw here.
		mSSDeckController = (SSDefaultDeckController) SSInterface.getInstance()
				.getDeckControllersForId(_deckId).get(0);

		_freqColors[0] = makeColor(lowFreqColor);
		_freqColors[1] = makeColor(midFreqColor);
		_freqColors[2] = makeColor(highFreqColor);
		_freqColors[3] = makeColor(backgroundColor);

		// setRenderer must be called only once per view, so this method is meant to be called
		// once.
		_renderer = new SpectrumRenderer(this, _cueColors, _freqColors);
		this.setRenderer(_renderer);
	}

	public void setSpectrumBackgroundColor(int backgroundColor) {
		if (getHolder().getSurface().isValid()) {
			if (_jniRendererId != INVALID_RENDERER_ID) {
				ColorGL bg = makeColor(backgroundColor);
				JNISpectrumInterface.setLargeSpectrumBackgroundColor(_jniRendererId,
						bg.red, bg.green, bg.blue, bg.alpha);
			}
		}
	}

	/**
	 * For renderer 0, alpha is 1 up to 0.5 and falls linearly to 0.25 at 1.0. For renderer 1, it
	 * rises from 0.25 at 0 to 1 at 0.5 and stays there. Both are 1 at the midpoint, because 1.75 −
	 * 0.75 = 0.25 + 0.75 = 1. Other ids keep alpha 1.
	 */
	public void onCrossFaderValueDidChanged(float crossFaderValue) {
		synchronized (sSurfaceCreatedLock) {
		if (_jniRendererId != INVALID_RENDERER_ID) {
			float alpha = 1.0f;
			if (_jniRendererId == 0) {
				alpha = (float) ((crossFaderValue <= 0.5f) ? 1.0
						: 1.75 - crossFaderValue * 1.5);
			}
			if (_jniRendererId == 1) {
				alpha = (float) ((crossFaderValue >= 0.5f) ? 1.0
						: 0.25 + crossFaderValue * 1.5);
			}
			JNISpectrumInterface.setLargeSpectrumAlpha(_jniRendererId, alpha);
		}
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The id is captured only when a live renderer exists. super.surfaceDestroyed then returns
		// after the GL thread has released the surface, and only after that is the captured id
		// freed under the lock.
		byte rendererId = INVALID_RENDERER_ID;
		if (holder.getSurface().isValid()) {
			if (getHolder().getSurface().isValid()) {
				if (_jniRendererId != INVALID_RENDERER_ID) {
					// The same state is saved as in onPause, then the native renderer is destroyed
					// once the superclass has stopped the GL thread using the surface.
					mSSDeckController.setLargeSpectrumMode(getMode());
					if (getMode() == LargeSpectrumMode.LARGE_SPECTRUM_MODE_FREEZE) {
						mSSDeckController
								.setFreezeReadPosition((float) JNISpectrumInterface
										.getFreezePosition(_jniRendererId));
					}
					rendererId = _jniRendererId;
				}
			}
		}

		super.surfaceDestroyed(holder);

		if (rendererId != INVALID_RENDERER_ID) {
			synchronized (sSurfaceCreatedLock) {
				_jniRendererId = INVALID_RENDERER_ID;
				JNISpectrumInterface.destroyLargeTimeSpectrumRenderer(rendererId);
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		float x = event.getX();
		float y = event.getY();

		// Only down, move and up are consumed. Other actions, such as cancel, return false and
		// leave scratch or cue state as set by the last handled event.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			onTouchDown(x, y);
			return true;
		}
		case MotionEvent.ACTION_MOVE: {
			onTouchMove(x, y);
			return true;
		}
		case MotionEvent.ACTION_UP: {
			onTouchUp(x, y);
			if (_currentTimeOnTrackListener != null) {
				// The delay defaults to one second. With beats, it is the track duration divided
				// by the beat count; for example, 180000 ms over 360 beats gives 500 ms.
				int delayMilliseconds = 1000;
				if (mSSDeckController.getBeatList().length != 0) {
					delayMilliseconds = mSSDeckController
							.getDurationMilliseconds()
							/ mSSDeckController.getBeatList().length;
				}
				
				// The listener is read when the runnable runs, so a listener cleared in the
				// meantime would be dereferenced as null.
				postDelayed(new Runnable() {
					
					@Override
					public void run() {
						_currentTimeOnTrackListener.onTimeChangedOnTrack(_deckId,
								mSSDeckController.getCurrentTime());
					}
				}, delayMilliseconds);
			}
			return true;
		}
		}

		return false;
	}

	private void onTouchDown(float x, float y) {

		// The mode is queried on every event. In freeze mode a touch presses a cue; otherwise it
		// starts a scratch at the touched angle after any running inertia is stopped.
		if (getMode() == LargeSpectrumMode.LARGE_SPECTRUM_MODE_FREEZE) {
			onTouchStart(x, mSSDeckController);
		} else {
			stopScratchInertia();

			float angle = angleFromX(x, getDisplaySecond(),
					mSSDeckController.getPitch());

			mSSDeckController.setScratchStart(angle);
		}
	}

	/**
	 * Moves are ignored in freeze mode, because there the cue was already chosen on touch down.
	 */
	private void onTouchMove(float x, float y) {
		if (getMode() != LargeSpectrumMode.LARGE_SPECTRUM_MODE_FREEZE) {
			float angle = angleFromX(x, getDisplaySecond(),
					mSSDeckController.getPitch());
			mSSDeckController.setScratchAngle(angle);
		}
	}

	private void onTouchUp(float x, float y) {
		if (getMode() == LargeSpectrumMode.LARGE_SPECTRUM_MODE_FREEZE) {
			onTouchEnd(mSSDeckController);
		} else {
			startScratchInertia();
		}
	}

	/**
	 * The right edge maps to angle 0 and the left edge to the whole window. For example, x = 0
	 * with 4 seconds and pitch 1 gives r = 2.2 and an angle of 2.2·2π ≈ 13.82 rad. A width of 0
	 * divides by zero.
	 */
	protected float angleFromX(float x, float displaySeconds, float pitchFactor) {
		float duration = (1 - x / getMeasuredWidth()) * displaySeconds;
		float r = duration * (330f / 600f); // 33 tours par minute
		float angle = r * pitchFactor * (float) Math.PI * 2; // en rad
		return angle;
	}

	private void startScratchInertia() {
		if (mSSDeckController != null) {
			mSSDeckController.setInertiaActive(true);
		}
	}

	private void stopScratchInertia() {
		if (mSSDeckController != null) {
			mSSDeckController.setInertiaActive(false);
		}
	}

	public void setVinylMode(SoundSystemVinylMode mode) {
		if (mSSDeckController != null) {
			mSSDeckController.setVinylMode(mode);
		}
	}

	public SoundSystemVinylMode getVinylMode() {
		return mSSDeckController.getVinylMode();
	}

	/**
	 * These scratch settings forward to the deck controller when one is bound. Before
	 * initWithDeckId, setters do nothing and getters return 0.
	 */
	public void setSmoothnessFactor(float factor) {
		if (mSSDeckController != null) {
			mSSDeckController.setScratchSmoothnessFactor(factor);
		}
	}

	public float getSmoothnessFactor() {
		if (mSSDeckController != null) {
			return mSSDeckController.getScratchSmoothnessFactor();
		} else {
			return 0.0f;
		}
	}

	public void setInertiaFactor(float factor) {
		if (mSSDeckController != null) {
			mSSDeckController.setInertiaFactor(factor);
		}
	}

	public float getInertiaFactor() {
		if (mSSDeckController != null) {
			return mSSDeckController.getInertiaFactor();
		} else {
			return 0.0f;
		}
	}

	public void setQuickStartFactor(float factor) {
		if (mSSDeckController != null) {
			mSSDeckController.setQuickStartFactor(factor);
		}
	}

	public float getQuickStartFactor() {
		if (mSSDeckController != null) {
			return mSSDeckController.getQuickStartFactor();
		} else {
			return 0.0f;
		}
	}

	/**
	 * Holds one colour as floats between 0 and 1, in the form the JNI colour setters take.
	 */
	class ColorGL {
		float red;
		float green;
		float blue;
		float alpha;

		public ColorGL(float red, float green, float blue, float alpha) {
			this.red = red;
			this.green = green;
			this.blue = blue;
			this.alpha = alpha;
		}
	}

	/**
	 * Runs on the GL thread. It creates the native renderer when the surface is created or
	 * resized, and advances it once per frame. It reads the view's fields directly, so the id it
	 * writes is the one the view's methods forward to.
	 */
	static class SpectrumRenderer implements GLSurfaceView.Renderer {
		final LargeSpectumGlSurfaceView surfaceView;
		int frames;
		long startTime;
		private ColorGL[] _cueColorsGL;
		private ColorGL[] _freqColors;

		public SpectrumRenderer(LargeSpectumGlSurfaceView surfaceView_,
				ColorGL[] cueColors, ColorGL[] freqColors) {
			this.surfaceView = surfaceView_;
			this.frames = 0;
			_cueColorsGL = cueColors;
			_freqColors = freqColors;
			startTime = System.nanoTime();
		}

		/**
		 * Portrait orientation skips creation entirely, leaving the id at -1. The whole setup runs
		 * under the shared lock, so a crossfader update cannot apply to a half-configured
		 * renderer.
		 */
		private void onSurfaceCreatedMethod() {
			if (surfaceView._context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
				synchronized (LargeSpectumGlSurfaceView.sSurfaceCreatedLock) {
					surfaceView._jniRendererId = JNISpectrumInterface
							.initNewLargeTimeSpectrumRenderer(surfaceView._deckId,
									surfaceView._displaySeconde,
									surfaceView.getMeasuredWidth(),
									surfaceView._displayBeats);

					// The first turntable controller supplies the current crossfader position. The
					// alpha below repeats the formula in onCrossFaderValueDidChanged, so a new
					// renderer starts with the faded value.
					SSTurntableInterface turntableController = (SSTurntableInterface) SSInterface
							.getInstance().getTurntableControllers().get(0);

					// set cue colors
					for (int i = 0; i < surfaceView._cueColors.length; i++) {
						// The loop bound comes from the view's cue array, while the colours come
						// from the renderer's copy. These are the same array, because
						// initWithDeckId passes it in.
						JNISpectrumInterface.setLargeSpectrumCueColorForIndex(
								surfaceView._jniRendererId, i, _cueColorsGL[i].red,
								_cueColorsGL[i].green, _cueColorsGL[i].blue,
								_cueColorsGL[i].alpha);
					}

					JNISpectrumInterface.setLargeSpectrumLowFreqColor(
							surfaceView._jniRendererId, _freqColors[0].red,
							_freqColors[0].green, _freqColors[0].blue, _freqColors[0].alpha);
					JNISpectrumInterface.setLargeSpectrumMedFreqColor(
							surfaceView._jniRendererId, _freqColors[1].red,
							_freqColors[1].green, _freqColors[1].blue, _freqColors[1].alpha);
					JNISpectrumInterface.setLargeSpectrumHighFreqColor(
							surfaceView._jniRendererId, _freqColors[2].red,
							_freqColors[2].green, _freqColors[2].blue, _freqColors[2].alpha);

					JNISpectrumInterface.setLargeSpectrumBackgroundColor(
							surfaceView._jniRendererId, _freqColors[3].red,
							_freqColors[3].green, _freqColors[3].blue, _freqColors[3].alpha);

					float crossFaderValue = turntableController.getCrossFader();
					float alpha = 1.0f;
					if (surfaceView._jniRendererId == 0) {
						alpha = (float) ((crossFaderValue <= 0.5f) ? 1.0
								: 1.75 - crossFaderValue * 1.5);
					}
					if (surfaceView._jniRendererId == 1) {
						alpha = (float) ((crossFaderValue >= 0.5f) ? 1.0
								: 0.25 + crossFaderValue * 1.5);
					}
					JNISpectrumInterface.setLargeSpectrumAlpha(
							surfaceView._jniRendererId, alpha);
				}
			}
		}

		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			onSurfaceCreatedMethod();
		}

		/**
		 * The viewport is set when a renderer exists or the orientation is not portrait. In
		 * portrait with an existing renderer, only the viewport changes.
		 */
		public void onSurfaceChanged(GL10 gl, int w, int h) {
			if (surfaceView.getHolder().getSurface().isValid()) {
				if (surfaceView._jniRendererId != INVALID_RENDERER_ID
						|| surfaceView._context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
					gl.glViewport(0, 0, w, h);

					// This also runs after surfaceDestroyed released the renderer. Any old native
					// renderer must be destroyed before a new one replaces the id, or it would no
					// longer be reachable.
					if (surfaceView._context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
						// Recreate the native renderer for the new surface size.
						synchronized (LargeSpectumGlSurfaceView.sSurfaceCreatedLock) {
							if (surfaceView._jniRendererId != INVALID_RENDERER_ID) {
								JNISpectrumInterface
										.destroyLargeTimeSpectrumRenderer(surfaceView._jniRendererId);
								surfaceView._jniRendererId = INVALID_RENDERER_ID;
							}

							onSurfaceCreatedMethod();
						}

						// The data count is the longer side of the surface; for example, 1920×1080
						// gives 1920. The value is narrowed to short, so sides above 32767 wrap.
						JNISpectrumInterface.setLargeTimeSpectrumNbData(
								surfaceView._jniRendererId, (short) Math.max(w, h));

						// This one update is posted to the UI thread's queue instead of waiting
						// for the next GL frame.
						surfaceView.post(new Runnable() {

							@Override
							public void run() {
								JNISpectrumInterface
										.updateLargeTimeSpectrumRenderer(surfaceView._jniRendererId);
							}
						});

						// A deck that finished computing before this renderer existed is reported
						// now, because the earlier notification reached no renderer.
						if (surfaceView.mSSDeckController
								.getIsComputationComplete()) {
							JNISpectrumInterface
									.onLargeSpectrumComputationComplete(surfaceView._jniRendererId);
						}
					}
				}
			}
		}

		/**
		 * Each frame advances the native renderer only when the surface is valid, the id is live
		 * and the orientation is not portrait.
		 */
		public void onDrawFrame(GL10 gl) {
			if (surfaceView.getHolder().getSurface().isValid()) {
				if (surfaceView._jniRendererId != INVALID_RENDERER_ID) {
					if (surfaceView._context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
						JNISpectrumInterface
								.updateLargeTimeSpectrumRenderer(surfaceView._jniRendererId);
					}

				}
			}
		}
	}
}
