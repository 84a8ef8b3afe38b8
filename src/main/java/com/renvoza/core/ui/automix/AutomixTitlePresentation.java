package com.renvoza.core.ui.automix;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.belberio.android.sdk.multisource.datamodels.Track;
import com.renvoza.core.automix.DeckManager;

/**
 * Title and artist of the track on a deck. At a transition's start the title of the outgoing deck
 * fades half out; at its end the view fades over to the incoming deck's title.
 */
public class AutomixTitlePresentation extends AppCompatTextView {

    private long mDurationStartAnimation;
    private long mDurationEndAnimation;

    public AutomixTitlePresentation(Context context) {
        super(context);
    }

    public AutomixTitlePresentation(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutomixTitlePresentation(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shows the title of the track loaded on the deck, at once.
     */
    public void setDeckTitle(int deckId) {
        Track track = DeckManager.getInstance(getContext()).getLoadedTrack(deckId);
        setText(track == null ? "" : track.getTrackName() + "\n" + track.getTrackArtist());
    }

    public void setDurationStartAnimation(long durationMs) {
        mDurationStartAnimation = durationMs;
    }

    public void setDurationEndAnimation(long durationMs) {
        mDurationEndAnimation = durationMs;
    }

    /**
     * A transition starts from this deck: its title fades half out.
     */
    public void setStartDeck(int deckId) {
        setDeckTitle(deckId);
        animate().alpha(0.5f).setDuration(mDurationStartAnimation).start();
    }

    /**
     * A transition has ended on this deck: its title fades in.
     */
    public void setEndDeck(int deckId) {
        setDeckTitle(deckId);
        setAlpha(0f);
        animate().alpha(1f).setDuration(mDurationEndAnimation).start();
    }
}
