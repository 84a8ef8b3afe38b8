/*
 * Shows one deck's track title, artist, elapsed time and total duration next to a small OpenGL
 * spectrum view. Elapsed time comes from two sources: the spectrum's time callback, and a timer
 * broadcast receiver that only updates while the deck is playing. The spectrum, the timer and the
 * track-load observer are started in onShow and stopped in onHide. Tapping the page opens the
 * library for this deck.
 */
package com.renvoza.edjingexpert.ui.platine.mvc.pages.platines.header.menu.smartphone;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.belberio.android.sdk.soundsystem.library.deck.SSDeck;
import com.belberio.android.sdk.soundsystem.library.deck.SSDeckController;
import com.belberio.android.sdk.soundsystem.library.event.SSCurrentTimeOnTrackListener;
import com.belberio.android.sdk.soundsystem.library.event.SSLoadTrackObserver;
import com.belberio.android.sdk.soundsystem.library.ui.spectrums.LittleSpectrumGlSurfaceView;
import com.belberio.apps.renvoza.expert.le.R;
import com.renvoza.core.CoreState;
import com.renvoza.core.receivers.TimerReceiver;
import com.renvoza.core.util.CoreUtils;
import com.renvoza.edjingexpert.activities.PlatineActivity;
import com.renvoza.edjingexpert.library.ExpertLibraryActivity;

public class SpectrumMenuPage extends AbstractMenuPage implements SSLoadTrackObserver, View.OnClickListener {

	private TextView titleView;
	private TextView artistView;
	private TextView timeToEndView;
	private TextView timeFromBeginningView;
	private LittleSpectrumGlSurfaceView spectrum;
	TimerReceiver timer;
	private Handler handler = new Handler();

	private String artistName = "";
	private String titleName = "";
	private SSDeckController deckController;

	public SpectrumMenuPage(Context ctx, int deckId, final int resolution) {
		super("MenuSpectrum", ctx, deckId);

		deckController = SSDeck.getInstance().getDeckControllersForId(deckId).get(0);

		Resources resources = context.getResources();

		// The page returns true for every touch, so touches do not reach views beneath it.
		pageView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Consume every touch on the page
				return true;
			}
		});

		timeToEndView = (TextView) pageView.findViewById(R.id.platineSpectrumTimeToEnd);
		timeFromBeginningView = (TextView) pageView.findViewById(R.id.platineSpectrumTimeFromBeginning);
		TextView deckHeaderView = (TextView) pageView.findViewById(R.id.platineDeckInfo);
		deckHeaderView.setText(deckIndex == 0 ? "A" : "B");
		titleView = (TextView) pageView.findViewById(R.id.platineSpectrumSmallTitle);
		titleView.setText(titleName);
		artistView = (TextView) pageView.findViewById(R.id.platineSpectrumSmallArtist);
		artistView.setText(artistName);

		// Ignores ticks for the other deck and ticks that arrive while this deck is paused.
		timer = new TimerReceiver(timeToEndView.getContext()) {
			@Override
			public void onUpdateTimeDeck(int ms, int deck) {
				super.onUpdateTimeDeck(ms, deck);

				if (deck == deckIndex && deckController.isPlaying()) {
					setElapsedTime(ms);
				}
			}
		};

		spectrum = (LittleSpectrumGlSurfaceView) pageView.findViewById(R.id.littleSpectrum);

		if (!(context instanceof Activity)) {
			throw new IllegalStateException("Context must be an Activity");
		}

		// Deck 0 gets an orange spectrum; deck 1 gets a white one plus white or deck-B text
		// colors. For any other index the spectrum is left uninitialised.
		if (deckIndex == 0) {
			spectrum.initWithDeckId(deckIndex, resources.getColor(R.color.soundsystem_little_spectrum_elapse_central_orange),
					resolution, 1, false);
			spectrum.setSpectrumBackgroundColor(resources.getColor(R.color.spectrum_background));
		} else if (deckIndex == 1) {
			spectrum.initWithDeckId(deckIndex, resources.getColor(R.color.soundsystem_little_spectrum_elapse_central_white),
					resolution, 1, false);
			spectrum.setSpectrumBackgroundColor(resources.getColor(R.color.spectrum_background));
			titleView.setTextColor(resources.getColor(android.R.color.white));
			deckHeaderView.setTextColor(resources.getColor(android.R.color.white));
			timeFromBeginningView.setTextColor(resources.getColor(R.color.spectrum_time_from_beginning_deck_b));
			timeToEndView.setTextColor(resources.getColor(R.color.spectrum_time_to_end_deck_b));
		}
		spectrum.setOnCurrentTimeOnTrackListener(new SSCurrentTimeOnTrackListener() {
			@Override
			public void onTimeChangedOnTrack(int deckID, int[] timeData) {
				// Treats timeData[1] as minutes and timeData[2] as seconds; for example 2 and 5
				// give (2 * 60 + 5) * 1000 = 125000 ms.
				long timeInMs = (timeData[1] * 60 + timeData[2]) * 1000;
				setElapsedTime((int) timeInMs);
			}
		});
	}

	@Override
	public void layoutContent(int l, int t, int r, int b) {
		// Layout Spectrum
		int rightPosition = l + pageView.getMeasuredWidth();

		pageView.layout(l, t + pageView.getPaddingTop(), rightPosition,
				b - pageView.getPaddingBottom());
	}

	@Override
	public void measureContent(int w, int h) {

		int newSize = pageView.getMeasuredWidth();

		int finalWidth = View.MeasureSpec.makeMeasureSpec(newSize, View.MeasureSpec.EXACTLY);
		int finalHeight = View.MeasureSpec.makeMeasureSpec(pageView.getMeasuredHeight() - pageView.getPaddingTop()
				- pageView.getPaddingBottom(), View.MeasureSpec.EXACTLY);

		pageView.measure(finalWidth, finalHeight);
	}

	@Override
	public int getLayoutId() {
		return R.layout.platine_composant_menu_spectrum_smartphone;
	}

	@Override
	public void onSaveState(Bundle argBundle) {

	}

	@Override
	public void onRestoreState(Bundle argBundle) {

	}

	@Override
	public void onTrackLoadFailed(SSDeckController deckController, int errorCode, String errorMessage, String filePath) {

	}

	@Override
	public void onTrackUnloaded(boolean argIsUnloaded, SSDeckController deckController) {

	}

	@Override
	public void onTrackLoaded(boolean argIsloaded, SSDeckController controller) {
		if (argIsloaded && controller.getDeckId() == deckIndex && timeToEndView != null) {
			timeToEndView.setText(CoreUtils.formatDuration(deckController.getDurationMilliseconds()));
		}

	}

	@Override
	public void onShow() {
		super.onShow();

		if (spectrum != null) {
			spectrum.onResume();
		}
		if (timer != null) {
			TimerReceiver.registerTimerReceiver(timer);
		}
		deckController.getSSDeckControllerCallbackManager().addLoadTrackObserver(this);

		// The duration is set on every show. Changes while shown arrive through onTrackLoaded.
		if (timeToEndView != null) {
			timeToEndView.setText(CoreUtils.formatDuration(deckController.getDurationMilliseconds()));
		}
	}

	@Override
	public void onHide() {
		if (spectrum != null) {
			spectrum.onPause();
		}
		if (timer != null) {
			TimerReceiver.unregisterTimerReceiver(timer);
		}
		deckController.getSSDeckControllerCallbackManager().removeLoadTrackObserver(this);
		super.onHide();
	}

	@Override
	public void onClick(View v) {
		CoreState.setAppMode(deckIndex);
		CoreState.setEnabled(true);
		final Context context = v.getContext();
		if (!(context instanceof PlatineActivity)) {
			throw new IllegalStateException("Context must be a PlatineActivity");
		}
		final PlatineActivity activity = (PlatineActivity) context;
		ExpertLibraryActivity.launchLibrary(activity, activity.isTutoAlreadyPlayed());
	}

	/**
	 * The title and artist are stored in all cases, but the views change only when all four text
	 * views exist. The elapsed time is reset to "00 : 00" for the new track.
	 */
	public void setTrackInfo(String argTitle, String argArtist, String argUri) {
		artistName = argArtist;
		titleName = argTitle;
		if (titleView != null && artistView != null && timeToEndView != null && timeFromBeginningView != null) {
			titleView.setText(argTitle);
			artistView.setText(artistName);
			timeFromBeginningView.setText("00 : 00");
		}
	}

	public void setElapsedTime(int msTime) {
		if (timeFromBeginningView != null) {
			timeFromBeginningView.setText(CoreUtils.formatDuration(msTime));
		}
	}
}
