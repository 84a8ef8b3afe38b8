/* Stand-in for the native audio engine (no audio processing): interface of the engine's deck layer. */
package com.belberio.android.sdk.soundsystem.library.deck;

/**
 * The per-deck calls that {@link SSDeckController} offers over {@link SSDeck}.
 */
public interface SSDeckInterface {
    float getGainDbZeroPos();

    float getVuMeterChannel1Value();

    double getReadPosition();

    int getAnalyseVersion();

    float[] getAnalyseXCorr();

    float[] getAnalyseBeatList();

    int getAnalyseXCorrLength();

    int getAnalyseBeatListLength();

    void setCuePress(int cueIndex, boolean isPress);

    boolean isCuePressForCueIndex(int cueIndex);

    int getKey();

    float[] getBeatList();

    boolean isBlissActive();

    void setBlissActive(boolean active);

    float getBlissGain();

    void setBlissGain(float value);

    float getBlissX();

    float getBlissY();

    void setBlissXandY(float percentageX, float percentageY);

    float getBlissFrequency();

    void setBlissFrequency(float value);

    boolean isReverseActive();

    void setReverseActive(boolean active);

    boolean isRollActive();

    int getRollBpmRatio();

    void startRollWithBpmRatio(int bpmSigDivisor);

    int getLoopJumpMode();

    void setLoopJumpMode(int loopJumpMode);

    boolean isComputationComplete();

    boolean isRollFilterActive();

    int getRollFilterBpmRatio();

    void startRollFilterWithBpmRatio(int bpmSigDivisor);

    void stopRoll();

    void stopRollFilter();

    boolean isBeatGridActive();

    void setBeatGridActive(boolean active);

    int[] getBeatGridMatrice();

    void setBeatGridMatrice(int[] matrice);

    float getCurrentBeatGridProgressRatio();

    int getBeatGridPreset();

    void setBeatGridPreset(int preset);

    float getCurrentSequenceProgress();

    char getBeatSequenceOffset();

    boolean isAbsorbActive();

    void setAbsorbActive(boolean active);

    float getAbsorbLHFreq();

    boolean isEchoOutActive();

    void setEchoOutActive(boolean active);

    void setAbsorbLHFreq(float value);

    boolean isEchoActive();

    void setEchoActive(boolean active);

    float getEchoDelayRatio();

    void setEchoDelayRatio(float value);

    float getEchoX();

    float getEchoY();

    void setEchoXandY(float percentageX, float percentageY);

    float getEchoAmount();

    void setEchoAmount(float value);

    boolean isPhaserActive();

    void setPhaserActive(boolean active);

    float getPhaserFrequency();

    void setPhaserFrequency(float value);

    float getPhaserX();

    float getPhaserY();

    void setPhaserXandY(float percentageX, float percentageY);

    float getPhaserDryWet();

    void setPhaserDryWet(float value);

    boolean isGateActive();

    void setGateActive(boolean active);

    float getGateIntervalMux();

    void setGateIntervalMux(float value);

    float getGateLowGain();

    void setGateLowGain(float value);

    float getGateX();

    float getGateY();

    void setGateXandY(float percentageX, float percentageY);

    boolean isResonatorActive();

    void setResonatorActive(boolean active);

    float getResonatorDelayMS();

    float getResonatorX();

    void setResonatorDelayMS(float value);

    float getResonatorY();

    void setResonatorXandY(float percentageX, float percentageY);

    float getResonatorDryWet();

    void setResonatorDryWet(float value);

    boolean isReverbActive();

    void setReverbActive(boolean active);

    float getReverbDryWet();

    void setReverbDryWet(float value);

    float getReverbRVT();

    void setReverbRVT(float value);

    float getReverbX();

    float getReverbY();

    void setReverbXandY(float percentageX, float percentageY);

    boolean isFlangerActive();

    void setFlangerActive(boolean active);

    float getFlangerDelay();

    float getFlangerX();

    void setFlangerDelay(float value);

    float getFlangerY();

    void setFlangerXandY(float percentageX, float percentageY);

    float getFlangerDepth();

    void setFlangerDepth(float value);

    float getFlangerDryWet();

    void setFlangerDryWet(float value);

    float getFlangerSpeed();

    void setFlangerSpeed(float value);

    double getCuePointForCueIndex(int cueIndex);

    void setCuePointForCueIndex(int cueIndex);

    void setCuePositionForCueIndex(double percentage, int cueIndex);

    void removeCuePositionForCueIndex(int cueIndex);

    int getCueModeForCueIndex(int cueIndex);

    int getCueJumpModeForCueIndex(int cueIndex);

    void setCueJumpMode(int freezeMode, int cueIndex);

    void setCueMode(int mode, int cueIndex);

    void setProjectionReadPosition(float percentage);

    float getVinylAngle();

    boolean isAbsorbAutoSequenceActive();

    void setAbsorbAutoSequenceActive(boolean active);

    int getCurrentDoubleFlipIndex();

    void setDoubleFlipActive(boolean isActive);

    boolean isDoubleFlipActive();

    int getLoopStandardLength();

    void setLoopFromCurrentPositionWithStandardLength(int beatNumber);

    void setLoopFromClosestBeatWithStandardLength(int beatNumber);

    boolean isLoopActive();

    void setLoopActive(boolean active);

    double getLoopIn();

    void setLoopIn(double milliseconds);

    void setLoopInToClosestBeat(double millisecond);

    void unsetLoopIn();

    double getLoopOut();

    void setLoopOut(double milliseconds);

    void setLoopOutToClosestBeat(double millisecond);

    void unsetLoopOut();

    void setLoopEndWithStandardLength(int loopLengthBeat);

    void setLoopEndWithHalfLoopLength();

    void setLoopEndWithTwiceLoopLength();

    float getCvTkFilterX();

    float getCvTkFilterY();

    float getCvTkFilterLF();

    float getRealCvTkFilterLF();

    float getCvTkFilterHF();

    float getRealCvTkFilterHF();

    void setCvTkFilterActive(boolean active);

    boolean isCvTkFilterActive();

    void setCvTkFilterXandY(float x, float y);

    float getDvTkFilterX();

    float getDvTkFilterY();

    float getDvTkFilterLF();

    float getRealDvTkFilterLF();

    float getDvTkFilterHF();

    float getRealDvTkFilterHF();

    void setDvTkFilterActive(boolean active);

    boolean isDvTkFilterActive();

    void setDvTkFilterXandY(float x, float y);
}
