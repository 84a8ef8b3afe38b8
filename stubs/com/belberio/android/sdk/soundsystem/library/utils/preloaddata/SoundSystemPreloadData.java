/* Stand-in for the native audio engine (no audio processing): the data a deck can load with a track. */
package com.belberio.android.sdk.soundsystem.library.utils.preloaddata;

/**
 * Cue points and analysis results saved for a track, handed back to the deck when it loads it again.
 */
public class SoundSystemPreloadData {

    private double[] mCuePoints;
    private SoundSystemPreloadAnalyseData mPreloadAnalyseData;

    public double[] getCuePoints() {
        return mCuePoints;
    }

    public void setCuePoints(double[] cuePoints) {
        mCuePoints = cuePoints;
    }

    public SoundSystemPreloadAnalyseData getPreloadAnalyseData() {
        return mPreloadAnalyseData;
    }

    public void setPreloadAnalyseData(SoundSystemPreloadAnalyseData preloadAnalyseData) {
        mPreloadAnalyseData = preloadAnalyseData;
    }
}
