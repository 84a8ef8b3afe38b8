package com.renvoza.core.ui.automix;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.belberio.android.sdk.soundsystem.library.deck.SSDeck;
import com.belberio.android.sdk.soundsystem.library.deck.SSDeckController;

/**
 * Remaining time of the track playing on the automix's active deck, as "-m:ss", refreshed twice a
 * second while the view is attached. It dims while a transition runs and follows the other deck
 * once the transition has ended.
 */
public class AutomixTimeView extends AppCompatTextView implements Runnable {

    private static final long REFRESH_DELAY_MS = 500;
    private int mDeckId;

    public AutomixTimeView(Context context) {
        super(context);
    }

    public AutomixTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutomixTimeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDeck(int deckId) {
        mDeckId = deckId;
        run();
    }

    public void onTransitionStart() {
        animate().alpha(0.5f);
    }

    public void onTransitionEnd() {
        setDeck(mDeckId == 0 ? 1 : 0);
        animate().alpha(1f);
    }

    @Override
    public void run() {
        removeCallbacks(this);
        SSDeckController deck = SSDeck.getInstance().getDeckControllersForId(mDeckId).get(0);
        int remainingSeconds = Math.max(0,
                (deck.getDurationMilliseconds() - deck.getCurrentTimeMilliseconds()) / 1000);
        setText(String.format("-%d:%02d", remainingSeconds / 60, remainingSeconds % 60));
        if (isAttachedToWindow()) {
            postDelayed(this, REFRESH_DELAY_MS);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        post(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(this);
        super.onDetachedFromWindow();
    }
}
