/* Stand-in for the native audio engine (no audio processing): interface of the engine's turntable layer. */
package com.belberio.android.sdk.soundsystem.library.turntable;

/**
 * The master-section calls (crossfader, precueing, synchronisation, brake, record) of the turntable.
 */
public interface SSTurntableInterface {
    float getCrossfader();

    int getCrossfaderMode();

    double getCurrentRecordDuration();

    float getPrecueingGain();

    float getPrecueingMix();

    int getPrecueingMode();

    float getScratchCrossfaderLimit();

    boolean isAutoGainActive();

    boolean isContinuousSynchronisationActiveOnSlaveForDeckId(int masterDeckId);

    boolean isContinusouSynchronisationPossibleOnSlaveForDeckId(int masterDeckId, int slaveDeckId, float slaveSpeed);

    boolean isPrecueingForDeckRenderingOn(int deckId);

    boolean isPrecueingRenderingOn();

    boolean isRecording();

    void setAutoGainActive(boolean isActive);

    void setBrakeInDuration(float scratchInDurationValue);

    void setBrakeOutDuration(float scratchOutDurationValue);

    void setContinuousSynchronisationActive(boolean continuousSynchronisationActive, int masterDeckId, int slaveDeckId, float slaveSpeed);

    void setCrossfader(float crossfader);

    void setCrossfaderGroupForDeckId(int deckId, int crossfaderGroup);

    void setCrossfaderGroupForSamplerId(int samplerId, int crossfaderGroup);

    void setCrossfaderMode(int crossfaderMode);

    void setInertiaFactor(float v);

    void setPowerBrakeInDuration(float scratchInDurationValue);

    void setPowerBrakeOutDuration(float scratchOutDurationValue);

    void setPrecueingGain(float deckPrecueingGain);

    void setPrecueingMix(float deckPrecueingMix);

    void setPrecueingMode(int mode);

    void setPrecueingOnDeckWithDeckId(boolean precueingOn, int deckId);

    void setPrecueingRenderingOn(boolean precueingOn);

    void setQuickStartFactor(float quickStartFactor);

    void setScratchCrossfaderLimit(float scratchCrossfaderLimitValue);

    void setScratchSmoothnessFactor(float scratchSmoothnessFactorValue);

    void setVinyleMode(int vinyleMode);

    void startRecord(String fileName);

    void stopRecord();
}
