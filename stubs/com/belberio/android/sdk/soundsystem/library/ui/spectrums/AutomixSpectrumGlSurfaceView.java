/* Stand-in for the native audio engine's GL automix spectrum (no rendering). */
package com.belberio.android.sdk.soundsystem.library.ui.spectrums;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.belberio.android.sdk.soundsystem.library.event.SSCurrentTimeOnTrackListener;

/**
 * The spectrum of the two decks during an automix: the deck shown is the active one, and a
 * transition hands it to the other deck. It draws nothing.
 */
public class AutomixSpectrumGlSurfaceView extends View {

    private int mActiveDeckId = -1;
    private int mOtherDeckId = -1;
    private SSCurrentTimeOnTrackListener mCurrentTimeOnTrackListener;

    public AutomixSpectrumGlSurfaceView(Context context) {
        super(context);
    }

    public AutomixSpectrumGlSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initWithDeckId(int activeDeckId, int otherDeckId, int screenWidth) {
        mActiveDeckId = activeDeckId;
        mOtherDeckId = otherDeckId;
    }

    public void onAutomixSpectrumTransitionStarted(int activeDeckId) {
        mActiveDeckId = activeDeckId;
    }

    /**
     * The other deck becomes the one shown.
     */
    public void onAutomixSpectrumTransitionEnd(int otherDeckId) {
        mOtherDeckId = mActiveDeckId;
        mActiveDeckId = otherDeckId;
    }

    public void setOnCurrentTimeOnTrackListener(SSCurrentTimeOnTrackListener listener) {
        mCurrentTimeOnTrackListener = listener;
    }
}
