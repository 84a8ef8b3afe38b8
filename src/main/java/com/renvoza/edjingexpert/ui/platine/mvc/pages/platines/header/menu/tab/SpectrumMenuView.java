/*
 * Shows one deck's track in the tablet header and keeps its little spectrum running. The
 * constructor reads the deck index, onFinishInflate binds the children and sets up the spectrum
 * for that deck, and the owner then pushes track info and elapsed time through setTrackInfo and
 * setElapsedTime. resume and pause forward to the GL surface, so they must follow the host's
 * lifecycle. A cover tap switches the core to this deck and opens the library.
 */
package com.renvoza.edjingexpert.ui.platine.mvc.pages.platines.header.menu.tab;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belberio.android.sdk.soundsystem.library.ui.spectrums.LittleSpectrumGlSurfaceView;
import com.belberio.apps.renvoza.expert.le.R;
import com.bumptech.glide.Glide;
import com.renvoza.core.CoreState;
import com.renvoza.core.util.CoreUtils;
import com.renvoza.edjingexpert.activities.PlatineActivity;
import com.renvoza.edjingexpert.library.ExpertLibraryActivity;

/**
 * Tablet header part of one deck: cover, title, artist, elapsed time and the little spectrum. It
 * is the tablet counterpart of the phone's SpectrumMenuPage; its children come from the layout and
 * the deck index from its first styleable attribute. Touching the cover opens the library.
 */
public class SpectrumMenuView extends RelativeLayout implements View.OnClickListener {

    public ImageView coverView;
    private TextView titleView;
    private TextView artistView;
    private TextView timeFromBeginningView;
    private LittleSpectrumGlSurfaceView spectrum;
    private int deckIndex;

    public SpectrumMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                com.renvoza.edjingexpert.R.styleable.SpectrumMenuView,
                0, 0);
        // The index is attribute 0 of the styleable, defaulting to 0 (the first deck); the finally
        // block recycles the TypedArray even if the read throws.
        try {
            deckIndex = a.getInt(0, 0);
        } finally {
            a.recycle();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        Resources resources = getResources();
        // Children exist only once inflation is done, so the lookups happen here and not in the
        // constructor; setTrackInfo and the other setters throw NullPointerException if called
        // before this.
        coverView = (ImageView) findViewById(R.id.platineSpectrumSmallCover);
        coverView.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.platineSpectrumSmallTitle);
        artistView = (TextView) findViewById(R.id.platineSpectrumSmallArtist);
        timeFromBeginningView = (TextView) findViewById(R.id.platineSpectrumTimeFromBeginning);
        spectrum = (LittleSpectrumGlSurfaceView) findViewById(R.id.littleSpectrum);
        // Deck 0 draws its elapsed part in the orange colour and any other index in white; the
        // screen width in pixels is passed along.
        spectrum.initWithDeckId(deckIndex, resources.getColor(deckIndex == 0
                        ? R.color.soundsystem_little_spectrum_elapse_central_orange
                        : R.color.soundsystem_little_spectrum_elapse_central_white),
                resources.getDisplayMetrics().widthPixels, 1, false);
        spectrum.setSpectrumBackgroundColor(resources.getColor(R.color.spectrum_background));
    }

    public void setTrackInfo(String title, String artist, String coverUrl) {
        titleView.setText(title);
        artistView.setText(artist);
        // The clock goes back to zero for the new track until the next setElapsedTime.
        timeFromBeginningView.setText("00 : 00");
        // Glide is bound to the application context, so the load isn't tied to one activity's
        // lifecycle; the default cover shows while the image loads.
        Glide.with(getContext().getApplicationContext())
                .load(coverUrl)
                .placeholder(R.drawable.pro_default_cover)
                .into(coverView);
    }

    public void setElapsedTime(int msTime) {
        timeFromBeginningView.setText(CoreUtils.formatDuration(msTime));
    }

    public void resume() {
        spectrum.onResume();
    }

    public void pause() {
        spectrum.onPause();
    }

    @Override
    public void onClick(View v) {
        // Same as the phone's spectrum page: the library opens for this deck.
        CoreState.setAppMode(deckIndex);
        CoreState.setEnabled(true);
        // Casts the clicked view's context, so this view must sit in a PlatineActivity; its
        // tutorial flag is passed on to the library.
        PlatineActivity activity = (PlatineActivity) v.getContext();
        ExpertLibraryActivity.launchLibrary(activity, activity.isTutoAlreadyPlayed());
    }
}
