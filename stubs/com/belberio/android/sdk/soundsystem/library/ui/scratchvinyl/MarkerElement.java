/* Stand-in for the native audio engine's GL vinyl renderer (no rendering): the deck marker on the vinyl. */
package com.belberio.android.sdk.soundsystem.library.ui.scratchvinyl;

import androidx.annotation.IntRange;

/**
 * The marker of the vinyl, in the colour of its deck (RGBA arrays).
 */
public class MarkerElement extends VinylElement {

    private final float[] mColorDeckA;
    private final float[] mColorDeckB;
    private final int mMode;
    private int mDeckId;

    public MarkerElement(int deckId, float leftOffset, int mode, float[] colorDeckA, float[] colorDeckB) {
        mDeckId = deckId;
        mLeftOffset = leftOffset;
        mMode = mode;
        mColorDeckA = colorDeckA;
        mColorDeckB = colorDeckB;
    }

    @Override
    protected void setDeckId(@IntRange(from = 0, to = 1) int deckId) {
        mDeckId = deckId;
    }
}
