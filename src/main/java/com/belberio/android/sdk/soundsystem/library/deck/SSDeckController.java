/*
 * Per-deck control layer that tags almost every call with the deck id given at construction and
 * forwards it to a shared SSDeck instance. setInterface must run before any forwarding method,
 * because mSSDeck starts null and each forwarder dereferences it. Per deck, SSDeck supplies two
 * ByteBuffers: the read position is read through one, and scratch angles are written into the
 * other without a method call for each update. Freeze read position, freeze jump mode and large
 * spectrum mode live only in this object, though a freeze jump mode change is also pushed to every
 * cue in the freeze range. Time helpers derive progress, milliseconds and hours/minutes/seconds
 * from the read position in frames and the sample rate, and preload data moves between JSON and
 * SoundSystemPreloadData through PreLoadDataUtils.
 */
package com.belberio.android.sdk.soundsystem.library.deck;

import android.content.Context;

import androidx.annotation.IntRange;

import com.belberio.android.sdk.soundsystem.library.utils.preloaddata.PreLoadDataUtils;
import com.belberio.android.sdk.soundsystem.library.utils.preloaddata.SoundSystemPreloadData;

import java.nio.ByteBuffer;

/**
 * One instance serves one deck id. The SSDeckInterface methods are satisfied by delegation, so
 * behaviour and value ranges are whatever SSDeck applies for that id.
 */
public class SSDeckController implements SSDeckInterface
{
	private static final String TAG = "SSDeckController";

	// ===== Calculations
	private static final int JNI_SCRATCH_BYTE_OFFSET = 0;
	/**
	 * Inclusive cue index bounds for the freeze range, read once when the class is initialised.
	 * setFreezeJumpMode loops over them, and if the minimum exceeds the maximum that loop does
	 * nothing.
	 */
	private static final int FREEZE_CUE_RANGE_MIN = SSDeck.getFreezeCueRangeMin();
	private static final int FREEZE_CUE_RANGE_MAX = SSDeck.getFreezeCueRangeMax();

	// ===== deck id management
	private @IntRange(from = 0, to = 4) int mDeckId;

	// ===== interface
	private SSDeck mSSDeck = null;
	/**
	 * Null until setInterface runs, and replaced again on each setScratchStart. setScratchAngle
	 * writes into it and skips the write while it is null.
	 */
	private ByteBuffer mScratchSharedMemory = null;
	/**
	 * Also filled in setInterface, but getReadPosition fetches it again on every call. The value
	 * stored here is therefore only the most recent fetch.
	 */
	private ByteBuffer mReadPositionSharedMemory = null;

	// ===== Freeze
	private float mFreezeReadPosition = 0.0f;

	// ===== Visual components
	private int mSpectrumMode = 1;
	/**
	 * The default of 2 is only what getFreezeJumpMode reports. No cue receives it until
	 * setFreezeJumpMode is called.
	 */
	private int mFreezeJumpMode = 2;

	/**
	 * Created once per controller from the given Context and exposed through the getter. Nothing
	 * else in this class reads it.
	 */
	private SSDeckControllerCallbackManager mSSDeckControllerCallbackManager;

	public SSDeckController(Context context, int deckId)
	{
		mDeckId = deckId;

		mSSDeckControllerCallbackManager = new SSDeckControllerCallbackManager(context);
	}

	/**
	 * Package-private wiring step that must come before any forwarding call. If SSDeck returns
	 * null for either buffer, scratch angles are silently dropped and getReadPosition returns 0
	 * until a later fetch succeeds.
	 */
	void setInterface(SSDeck interfaceJNI)
	{
		mSSDeck = interfaceJNI;

		mReadPositionSharedMemory = mSSDeck.getReadPositionSharedMemory(mDeckId);
		mScratchSharedMemory = mSSDeck.getScratchSharedMemory(mDeckId);
	}

	public SSDeckControllerCallbackManager getSSDeckControllerCallbackManager()
	{
		return mSSDeckControllerCallbackManager;
	}

	/**
	 * This and the other one-line methods below pass mDeckId plus the arguments straight through.
	 * They throw NullPointerException if setInterface has not run, and they clamp or convert
	 * nothing on this side.
	 */
	public void pause()
	{
		mSSDeck.pause(mDeckId);
	}

	public void play()
	{
		mSSDeck.play(mDeckId);
	}

	public boolean isPlaying()
	{
		return mSSDeck.isPlaying(mDeckId);
	}

	public float getPitch()
	{
		return mSSDeck.getPitch(mDeckId);
	}

	public int getPitchMode()
	{
		return mSSDeck.getPitchMode(mDeckId);
	}

	/**
	 * The percentage reaches SSDeck unchanged; any range limit is applied there, not here.
	 */
	public void setPitch(final float percentage)
	{
		mSSDeck.setPitch(mDeckId, percentage);
	}

	public void setPitchMode(int pitchMode)
	{
		mSSDeck.setPitchMode(mDeckId, pitchMode);
	}

	public float getGainDb()
	{
		return mSSDeck.getGainDb(mDeckId);
	}

	public void setGain(final float percentage)
	{
		mSSDeck.setGain(mDeckId, percentage);
	}

	public float getGain()
	{
		return mSSDeck.getGain(mDeckId);
	}

	public float getEqHighGainDb()
	{
		return mSSDeck.getEqHighGainDb(mDeckId);
	}

	public void setEqHighGain(final float percentage)
	{
		mSSDeck.setEqHighGain(mDeckId, percentage);
	}

	public float getEqHighGain()
	{
		return mSSDeck.getEqHighGain(mDeckId);
	}

	public float getEqMedGainDb()
	{
		return mSSDeck.getEqMedGainDb(mDeckId);
	}

	public void setEqMedGain(final float percentage)
	{
		mSSDeck.setEqMedGain(mDeckId, percentage);
	}

	public float getEqMedGain()
	{
		return mSSDeck.getEqMedGain(mDeckId);
	}

	public float getEqLowGainDb()
	{
		return mSSDeck.getEqLowGainDb(mDeckId);
	}

	public void setEqLowGain(final float percentage)
	{
		mSSDeck.setEqLowGain(mDeckId, percentage);
	}

	public float getEqLowGain()
	{
		return mSSDeck.getEqLowGain(mDeckId);
	}

	public void setFader(final float percentage)
	{
		mSSDeck.setFader(mDeckId, percentage);
	}

	public void setLittleSpectrumSize(int size)
	{
		mSSDeck.setLittleSpectrumSize(mDeckId, size);
	}

	@Override
	public float getGainDbZeroPos()
	{
		return mSSDeck.getGainDbZeroPos(mDeckId);
	}

	public float getGainMinValue()
	{
		return mSSDeck.getGainMinValue(mDeckId);
	}

	public float getGainMaxValue()
	{
		return mSSDeck.getGainMaxValue(mDeckId);
	}

	public float getEqHighGainDbMaxValue()
	{
		return mSSDeck.getEqHighGainDbMaxValue(mDeckId);
	}

	public float getEqHighGainDbMinValue()
	{
		return mSSDeck.getEqHighGainDbMinValue(mDeckId);
	}

	public float getEqMedGainDbMaxValue()
	{
		return mSSDeck.getEqMedGainDbMaxValue(mDeckId);
	}

	public float getEqMedGainDbMinValue()
	{
		return mSSDeck.getEqMedGainDbMinValue(mDeckId);
	}

	public float getEqLowGainDbMaxValue()
	{
		return mSSDeck.getEqLowGainDbMaxValue(mDeckId);
	}

	public float getEqLowGainDbMinValue()
	{
		return mSSDeck.getEqLowGainDbMinValue(mDeckId);
	}

	public float getFaderDb()
	{
		return mSSDeck.getFaderDb(mDeckId);
	}

	public float getFader()
	{
		return mSSDeck.getFader(mDeckId);
	}

	public float getLoudness()
	{
		return mSSDeck.getLoudness(mDeckId);
	}

	@Override
	public float getVuMeterChannel1Value()
	{
		return mSSDeck.getVuMeterChannel1Value(mDeckId);
	}

	public float getSampleRate()
	{
		return mSSDeck.getSampleRate(mDeckId);
	}

	public int getTotalNumberFrames()
	{
		return mSSDeck.getTotalNumberFrames(mDeckId);
	}

	/**
	 * Re-fetches the buffer on every call instead of relying on the one from setInterface, then
	 * lets SSDeck decode the position from it. A null buffer yields 0, which the time helpers
	 * below read as the start of the track.
	 */
	@Override
	public double getReadPosition()
	{
		mReadPositionSharedMemory = mSSDeck.getReadPositionSharedMemory(mDeckId);

		if (mReadPositionSharedMemory != null)
		{
			return mSSDeck.getReadPositionIntoMemory(mReadPositionSharedMemory);
		}
		else
		{
			return 0;
		}
	}

	public float getCurrentTimeProgress()
	{
		// Floating division of frames by frames: at 220500 of 441000 frames this gives 0.5. A
		// total of 0 gives NaN or Infinity rather than an exception.
		return (float) (getReadPosition() / getTotalNumberFrames());
	}

	public int getCurrentTimeMilliseconds()
	{
		// Whole seconds are truncated before scaling, so the result moves in 1000 ms steps. For
		// example, 66150 frames at 44100 Hz is 1.5 s, truncated to 1, which returns 1000.
		int currentTime = (int) (getReadPosition() / getSampleRate());

		return currentTime * 1000;
	}

	public int getDurationMilliseconds()
	{
		// The int frame count divided by the float rate is a float division, truncated to whole
		// seconds. For example, 441000 frames at 44100 Hz gives 10, which returns 10000, and
		// 463050 frames also returns 10000.
		int total = (int) (getTotalNumberFrames() / getSampleRate());

		return total * 1000;
	}

	/**
	 * Get current time thanks to the read position.
	 *
	 * @return hours, minutes and seconds
	 */
	public int[] getCurrentTime()
	{
		// Example: 3725.4 seconds gives hour 1, then min (3725.4 − 3600) / 60 ≈ 2.09, truncated to
		// 2, then sec 3725.4 − 3600 − 120 = 5.4, truncated to 5. The result is {1, 2, 5}, and
		// hours are not capped.
		double currentSeconds = getReadPosition() / getSampleRate();

		int hour = (int) (currentSeconds / 3600.0f);
		int min = (int) ((currentSeconds - ((int) (hour * 3600.0f))) / 60.0f);
		int sec = (int) (currentSeconds - ((int) (hour * 3600.0f)) - ((int) (min * 60.0f)));

		return new int[]
				{ hour, min, sec };
	}

	public int getDeckId()
	{
		return mDeckId;
	}

	/**
	 * Does not touch mSSDeck, so it cannot throw before setInterface. It only writes a float at
	 * byte 0 in the buffer's own byte order, which keeps frequent angle updates cheap.
	 */
	public void setScratchAngle(float angle)
	{
		// Write the angle straight into the memory shared with the native scratch code.
		if (mScratchSharedMemory != null)
		{
			mScratchSharedMemory.putFloat(JNI_SCRATCH_BYTE_OFFSET, angle);
		}
	}

	/**
	 * The buffer is refreshed before SSDeck is told the scratch has started. Angles written by
	 * setScratchAngle after this call therefore go to the buffer SSDeck reports at that moment.
	 */
	public void setScratchStart(float scale)
	{
		mScratchSharedMemory = mSSDeck.getScratchSharedMemory(mDeckId);

		mSSDeck.setScratchStart(mDeckId, scale);
	}

	public void setScratchEnd()
	{
		mSSDeck.setScratchEnd(mDeckId);
	}

	public void setSeekMode(int seekMode)
	{
		mSSDeck.setSeekMode(mDeckId, seekMode);
	}

	public int getSeekMode()
	{
		return mSSDeck.getSeekMode(mDeckId);
	}

	public void setVinylMode(int vinylMode)
	{
		mSSDeck.setVinylMode(mDeckId, vinylMode);
	}

	public int getVinylMode()
	{
		return mSSDeck.getVinylMode(mDeckId);
	}

	public void setScratchMode(int scratchMode)
	{
		mSSDeck.setScratchMode(mDeckId, scratchMode);
	}

	public int getScratchMode()
	{
		return mSSDeck.getScratchMode(mDeckId);
	}

	public void setScratchSmoothnessFactor(float scratchSmoothnessFactor)
	{
		mSSDeck.setScratchSmoothnessFactor(mDeckId, scratchSmoothnessFactor);
	}

	public float getScratchSmoothnessFactor()
	{
		return mSSDeck.getScratchSmoothnessFactor(mDeckId);
	}

	public boolean isScratchActive()
	{
		return mSSDeck.isScratchActive(mDeckId);
	}

	public void setInertiaActive(boolean inertiaActive)
	{
		mSSDeck.setInertiaActive(mDeckId, inertiaActive);
	}

	public boolean isInertiaActive()
	{
		return mSSDeck.isInertiaActive(mDeckId);
	}

	public void setInertiaFactor(float factor)
	{
		mSSDeck.setInertiaFactor(mDeckId, factor);
	}

	public float getInertiaFactor()
	{
		return mSSDeck.getInertiaFactor(mDeckId);
	}

	public void setQuickStartFactor(float factor)
	{
		mSSDeck.setQuickStartFactor(mDeckId, factor);
	}

	public float getQuickStartFactor()
	{
		return mSSDeck.getQuickStartFactor(mDeckId);
	}

	public boolean isLoaded()
	{
		return mSSDeck.isLoaded(mDeckId);
	}

	/**
	 * The JSON is converted on the calling thread before SSDeck sees the path. Unlike
	 * resetAnalyseWithPreloadAnalyseData, there is no null or empty check here, so the string goes
	 * to PreLoadDataUtils as given.
	 */
	public void loadFile(String path, String jsonPreloadData, byte[] preloadWaveFormData)
	{
		SoundSystemPreloadData preloadData = PreLoadDataUtils.toSoundSystemPreloadData(jsonPreloadData);

		mSSDeck.loadFile(mDeckId, path, preloadData, preloadWaveFormData);
	}

	public void unloadFile()
	{
		mSSDeck.unloadFile(mDeckId);
	}

	public void seekToFrame(double seekToFrame)
	{
		mSSDeck.seekToFrame(mDeckId, seekToFrame);
	}

	public float getBpm()
	{
		return mSSDeck.getBpm(mDeckId);
	}

	//region Freeze
	public void setFreezeReadPosition(float percentage)
	{
		// Stored only in this object; nothing is sent to SSDeck and the value is not
		// range-checked.
		mFreezeReadPosition = percentage;
	}

	public float getFreezeReadPosition()
	{
		return mFreezeReadPosition;
	}

	/**
	 * Records the mode, then calls setCueJumpMode once for every cue index from
	 * FREEZE_CUE_RANGE_MIN to FREEZE_CUE_RANGE_MAX inclusive. With bounds 4 and 7, cues 4, 5, 6
	 * and 7 each receive it. Calling setCueJumpMode directly on one of those cues later does not
	 * update mFreezeJumpMode, so getFreezeJumpMode can then differ from that cue's actual mode.
	 */
	public void setFreezeJumpMode(int freezeMode)
	{
		mFreezeJumpMode = freezeMode;

		for (int i = FREEZE_CUE_RANGE_MIN; i <= FREEZE_CUE_RANGE_MAX; i++)
		{
			setCueJumpMode(freezeMode, i);
		}
	}

	public int getFreezeJumpMode()
	{
		return mFreezeJumpMode;
	}
	//endregion

	//region Manual analyze
	@Override
	public int getAnalyseVersion()
	{
		return mSSDeck.getAnalyseVersion(mDeckId);
	}

	@Override
	public float[] getAnalyseXCorr()
	{
		return mSSDeck.getAnalyseXCorr(mDeckId);
	}

	@Override
	public float[] getAnalyseBeatList()
	{
		return mSSDeck.getAnalyseBeatList(mDeckId);
	}

	@Override
	public int getAnalyseXCorrLength()
	{
		return mSSDeck.getAnalyseXCorrLength(mDeckId);
	}

	@Override
	public int getAnalyseBeatListLength()
	{
		return mSSDeck.getAnalyseBeatListLength(mDeckId);
	}

	public void onManualAnalyzeCorrectionDivisionButtonClick()
	{
		mSSDeck.onManualAnalyzeCorrectionDivisionButtonClick(mDeckId);
	}

	public void onManualAnalyzeCorrectionMultiplicationButtonClick()
	{
		mSSDeck.onManualAnalyzeCorrectionMultiplicationButtonClick(mDeckId);
	}

	public void manualAnalyzeCorrection()
	{
		mSSDeck.manualAnalyzeCorrection(mDeckId);
	}

	/**
	 * The char is passed through as a 16-bit value, with no conversion to or from a digit
	 * character.
	 */
	public void setAnalyseBeatSequenceOffset(char beatSequenceOffset)
	{
		mSSDeck.setAnalyseBeatSequenceOffset(mDeckId, beatSequenceOffset);
	}
	//endregion

	@Override
	public void setCuePress(int cueIndex, boolean isPress)
	{
		mSSDeck.setCuePress(mDeckId, cueIndex, isPress);
	}

	@Override
	public boolean isCuePressForCueIndex(int cueIndex)
	{
		return mSSDeck.isCuePressForCueIndex(mDeckId, cueIndex);
	}

	@Override
	public int getKey()
	{
		return mSSDeck.getKey(mDeckId);
	}

	@Override
	public float[] getBeatList()
	{
		return mSSDeck.getBeatList(mDeckId);
	}

	public double getRollOut()
	{
		return mSSDeck.getRollOut(mDeckId);
	}

	public double getRollIn()
	{
		return mSSDeck.getRollIn(mDeckId);
	}

	@Override
	public boolean isBlissActive()
	{
		return mSSDeck.isBlissActive(mDeckId);
	}

	@Override
	public void setBlissActive(boolean active)
	{
		mSSDeck.setBlissActive(mDeckId, active);
	}

	@Override
	public float getBlissGain()
	{
		return mSSDeck.getBlissGain(mDeckId);
	}

	@Override
	public void setBlissGain(float value)
	{
		mSSDeck.setBlissGain(mDeckId, value);
	}

	@Override
	public float getBlissX()
	{
		return mSSDeck.getBlissX(mDeckId);
	}

	@Override
	public float getBlissY()
	{
		return mSSDeck.getBlissY(mDeckId);
	}

	@Override
	public void setBlissXandY(float percentageX, float percentageY)
	{
		mSSDeck.setBlissXandY(mDeckId, percentageX, percentageY);
	}

	@Override
	public float getBlissFrequency()
	{
		return mSSDeck.getBlissFrequency(mDeckId);
	}

	@Override
	public void setBlissFrequency(float value)
	{
		mSSDeck.setBlissFrequency(mDeckId, value);
	}

	@Override
	public boolean isReverseActive()
	{
		return mSSDeck.isReverseActive(mDeckId);
	}

	@Override
	public void setReverseActive(boolean active)
	{
		mSSDeck.setReverseActive(mDeckId, active);
	}

	@Override
	public boolean isRollActive()
	{
		return mSSDeck.isRollActive(mDeckId);
	}

	@Override
	public int getRollBpmRatio()
	{
		return mSSDeck.getRollBpmRatio(mDeckId);
	}

	@Override
	public void startRollWithBpmRatio(int bpmSigDivisor)
	{
		mSSDeck.startRollWithBpmRatio(mDeckId, bpmSigDivisor);
	}

	@Override
	public int getLoopJumpMode()
	{
		return mSSDeck.getLoopJumpMode(mDeckId);
	}

	@Override
	public void setLoopJumpMode(int loopJumpMode)
	{
		mSSDeck.setLoopJumpMode(mDeckId, loopJumpMode);
	}

	@Override
	public boolean isComputationComplete()
	{
		return mSSDeck.isComputationComplete(mDeckId);
	}

	@Override
	public boolean isRollFilterActive()
	{
		return mSSDeck.isRollFilterActive(mDeckId);
	}

	@Override
	public int getRollFilterBpmRatio()
	{
		return mSSDeck.getRollFilterBpmRatio(mDeckId);
	}

	@Override
	public void startRollFilterWithBpmRatio(int bpmSigDivisor)
	{
		mSSDeck.startRollFilterWithBpmRatio(mDeckId, bpmSigDivisor);
	}

	@Override
	public void stopRoll()
	{
		mSSDeck.stopRoll(mDeckId);
	}

	@Override
	public void stopRollFilter()
	{
		mSSDeck.stopRollFilter(mDeckId);
	}

	@Override
	public boolean isBeatGridActive()
	{
		return mSSDeck.isBeatGridActive(mDeckId);
	}

	@Override
	public void setBeatGridActive(boolean active)
	{
		mSSDeck.setBeatGridActive(mDeckId, active);
	}

	@Override
	public int[] getBeatGridMatrice()
	{
		return mSSDeck.getBeatGridMatrice(mDeckId);
	}

	@Override
	public void setBeatGridMatrice(int[] matrice)
	{
		mSSDeck.setBeatGridMatrice(mDeckId, matrice);
	}

	@Override
	public float getCurrentBeatGridProgressRatio()
	{
		return mSSDeck.getCurrentBeatGridProgressRatio(mDeckId);
	}

	@Override
	public int getBeatGridPreset()
	{
		return mSSDeck.getBeatGridPreset(mDeckId);
	}

	@Override
	public void setBeatGridPreset(int preset)
	{
		mSSDeck.setBeatGridPreset(mDeckId, preset);
	}

	@Override
	public float getCurrentSequenceProgress()
	{
		return mSSDeck.getCurrentSequenceProgress(mDeckId);
	}

	@Override
	public char getBeatSequenceOffset()
	{
		return mSSDeck.getBeatSequenceOffset(mDeckId);
	}

	@Override
	public boolean isAbsorbActive()
	{
		return mSSDeck.isAbsorbActive(mDeckId);
	}

	@Override
	public void setAbsorbActive(boolean active)
	{
		mSSDeck.setAbsorbActive(mDeckId, active);
	}

	@Override
	public float getAbsorbLHFreq()
	{
		return mSSDeck.getAbsorbLHFreq(mDeckId);
	}

	@Override
	public boolean isEchoOutActive()
	{
		return mSSDeck.isEchoOutActive(mDeckId);
	}

	@Override
	public void setEchoOutActive(boolean active)
	{
		mSSDeck.setEchoOutActive(mDeckId, active);
	}

	@Override
	public void setAbsorbLHFreq(float value)
	{
		mSSDeck.setAbsorbLHFreq(mDeckId, value);
	}

	@Override
	public boolean isEchoActive()
	{
		return mSSDeck.isEchoActive(mDeckId);
	}

	@Override
	public void setEchoActive(boolean active)
	{
		mSSDeck.setEchoActive(mDeckId, active);
	}

	@Override
	public float getEchoDelayRatio()
	{
		return mSSDeck.getEchoDelayRatio(mDeckId);
	}

	@Override
	public void setEchoDelayRatio(float value)
	{
		mSSDeck.setEchoDelayRatio(mDeckId, value);
	}

	@Override
	public float getEchoX()
	{
		return mSSDeck.getEchoX(mDeckId);
	}

	@Override
	public float getEchoY()
	{
		return mSSDeck.getEchoY(mDeckId);
	}

	@Override
	public void setEchoXandY(float percentageX, float percentageY)
	{
		mSSDeck.setEchoXandY(mDeckId, percentageX, percentageY);
	}

	@Override
	public float getEchoAmount()
	{
		return mSSDeck.getEchoAmount(mDeckId);
	}

	@Override
	public void setEchoAmount(float value)
	{
		mSSDeck.setEchoAmount(mDeckId, value);
	}

	@Override
	public boolean isPhaserActive()
	{
		return mSSDeck.isPhaserActive(mDeckId);
	}

	@Override
	public void setPhaserActive(boolean active)
	{
		mSSDeck.setPhaserActive(mDeckId, active);
	}

	@Override
	public float getPhaserFrequency()
	{
		return mSSDeck.getPhaserFrequency(mDeckId);
	}

	@Override
	public void setPhaserFrequency(float value)
	{
		mSSDeck.setPhaserFrequency(mDeckId, value);
	}

	@Override
	public float getPhaserX()
	{
		return mSSDeck.getPhaserX(mDeckId);
	}

	@Override
	public float getPhaserY()
	{
		return mSSDeck.getPhaserY(mDeckId);
	}

	@Override
	public void setPhaserXandY(float percentageX, float percentageY)
	{
		mSSDeck.setPhaserXandY(mDeckId, percentageX, percentageY);
	}

	@Override
	public float getPhaserDryWet()
	{
		return mSSDeck.getPhaserDryWet(mDeckId);
	}

	@Override
	public void setPhaserDryWet(float value)
	{
		mSSDeck.setPhaserDryWet(mDeckId, value);
	}

	@Override
	public boolean isGateActive()
	{
		return mSSDeck.isGateActive(mDeckId);
	}

	@Override
	public void setGateActive(boolean active)
	{
		mSSDeck.setGateActive(mDeckId, active);
	}

	@Override
	public float getGateIntervalMux()
	{
		return mSSDeck.getGateIntervalMux(mDeckId);
	}

	@Override
	public void setGateIntervalMux(float value)
	{
		mSSDeck.setGateIntervalMux(mDeckId, value);
	}

	@Override
	public float getGateLowGain()
	{
		return mSSDeck.getGateLowGain(mDeckId);
	}

	@Override
	public void setGateLowGain(float value)
	{
		mSSDeck.setGateLowGain(mDeckId, value);
	}

	@Override
	public float getGateX()
	{
		return mSSDeck.getGateX(mDeckId);
	}

	@Override
	public float getGateY()
	{
		return mSSDeck.getGateY(mDeckId);
	}

	@Override
	public void setGateXandY(float percentageX, float percentageY)
	{
		mSSDeck.setGateXandY(mDeckId, percentageX, percentageY);
	}

	@Override
	public boolean isResonatorActive()
	{
		return mSSDeck.isResonatorActive(mDeckId);
	}

	@Override
	public void setResonatorActive(boolean active)
	{
		mSSDeck.setResonatorActive(mDeckId, active);
	}

	@Override
	public float getResonatorDelayMS()
	{
		return mSSDeck.getResonatorDelayMS(mDeckId);
	}

	@Override
	public float getResonatorX()
	{
		return mSSDeck.getResonatorX(mDeckId);
	}

	@Override
	public void setResonatorDelayMS(float value)
	{
		mSSDeck.setResonatorDelayMS(mDeckId, value);
	}

	@Override
	public float getResonatorY()
	{
		return mSSDeck.getResonatorY(mDeckId);
	}

	@Override
	public void setResonatorXandY(float percentageX, float percentageY)
	{
		mSSDeck.setResonatorXandY(mDeckId, percentageX, percentageY);
	}

	@Override
	public float getResonatorDryWet()
	{
		return mSSDeck.getResonatorDryWet(mDeckId);
	}

	@Override
	public void setResonatorDryWet(float value)
	{
		mSSDeck.setResonatorDryWet(mDeckId, value);
	}

	@Override
	public boolean isReverbActive()
	{
		return mSSDeck.isReverbActive(mDeckId);
	}

	/**
	 * From here the reverb group calls SSDeck's Reverberation-named methods, while isReverbActive
	 * above uses the Reverb name. Values pass through without conversion in both cases.
	 */
	@Override
	public void setReverbActive(boolean active)
	{
		mSSDeck.setReverberationActive(mDeckId, active);
	}

	@Override
	public float getReverbDryWet()
	{
		return mSSDeck.getReverberationDryWet(mDeckId);
	}

	@Override
	public void setReverbDryWet(float value)
	{
		mSSDeck.setReverberationDryWet(mDeckId, value);
	}

	@Override
	public float getReverbRVT()
	{
		return mSSDeck.getReverberationRVT(mDeckId);
	}

	@Override
	public void setReverbRVT(float value)
	{
		mSSDeck.setReverberationRVT(mDeckId, value);
	}

	@Override
	public float getReverbX()
	{
		return mSSDeck.getReverberationX(mDeckId);
	}

	@Override
	public float getReverbY()
	{
		return mSSDeck.getReverberationY(mDeckId);
	}

	@Override
	public void setReverbXandY(float percentageX, float percentageY)
	{
		mSSDeck.setReverberationXandY(mDeckId, percentageX, percentageY);
	}

	@Override
	public boolean isFlangerActive()
	{
		return mSSDeck.isFlangerActive(mDeckId);
	}

	@Override
	public void setFlangerActive(boolean active)
	{
		mSSDeck.setFlangerActive(mDeckId, active);
	}

	@Override
	public float getFlangerDelay()
	{
		return mSSDeck.getFlangerDelay(mDeckId);
	}

	@Override
	public float getFlangerX()
	{
		return mSSDeck.getFlangerX(mDeckId);
	}

	@Override
	public void setFlangerDelay(float value)
	{
		mSSDeck.setFlangerDelay(mDeckId, value);
	}

	@Override
	public float getFlangerY()
	{
		return mSSDeck.getFlangerY(mDeckId);
	}

	@Override
	public void setFlangerXandY(float percentageX, float percentageY)
	{
		mSSDeck.setFlangerXandY(mDeckId, percentageX, percentageY);
	}

	@Override
	public float getFlangerDepth()
	{
		return mSSDeck.getFlangerDepth(mDeckId);
	}

	@Override
	public void setFlangerDepth(float value)
	{
		mSSDeck.setFlangerDepth(mDeckId, value);
	}

	@Override
	public float getFlangerDryWet()
	{
		return mSSDeck.getFlangerDryWet(mDeckId);
	}

	@Override
	public void setFlangerDryWet(float value)
	{
		mSSDeck.setFlangerDryWet(mDeckId, value);
	}

	@Override
	public float getFlangerSpeed()
	{
		return mSSDeck.getFlangerSpeed(mDeckId);
	}

	@Override
	public void setFlangerSpeed(float value)
	{
		mSSDeck.setFlangerSpeed(mDeckId, value);
	}

	/**
	 * Stored only in this object, defaulting to 1. Unlike the spectrum size set by
	 * setLittleSpectrumSize, it is never sent to SSDeck.
	 */
	public void setLargeSpectrumMode(int spectrumMode)
	{
		mSpectrumMode = spectrumMode;
	}

	public int getLargeSpectrumMode()
	{
		return mSpectrumMode;
	}

	@Override
	public double getCuePointForCueIndex(int cueIndex)
	{
		return mSSDeck.getCuePointForCueIndex(mDeckId, cueIndex);
	}

	@Override
	public void setCuePointForCueIndex(int cueIndex)
	{
		mSSDeck.setCuePointForCueIndex(mDeckId, cueIndex);
	}

	@Override
	public void setCuePositionForCueIndex(double percentage, int cueIndex)
	{
		mSSDeck.setCuePositionForCueIndex(mDeckId, percentage, cueIndex);
	}

	@Override
	public void removeCuePositionForCueIndex(int cueIndex)
	{
		mSSDeck.removeCuePositionForCueIndex(mDeckId, cueIndex);
	}

	@Override
	public int getCueModeForCueIndex(int cueIndex)
	{
		return mSSDeck.getCueModeForCueIndex(mDeckId, cueIndex);
	}

	@Override
	public int getCueJumpModeForCueIndex(int cueIndex)
	{
		return mSSDeck.getCueJumpModeForCueIndex(mDeckId, cueIndex);
	}

	/**
	 * The parameter is named freezeMode, but any cue index can be targeted. setFreezeJumpMode
	 * calls this for each cue in its range.
	 */
	@Override
	public void setCueJumpMode(int freezeMode, int cueIndex)
	{
		mSSDeck.setCueJumpMode(mDeckId, freezeMode, cueIndex);
	}

	@Override
	public void setCueMode(int mode, int cueIndex)
	{
		mSSDeck.setCueMode(mDeckId, mode, cueIndex);
	}

	/**
	 * The percentage goes straight to SSDeck; it does not update mFreezeReadPosition or the read
	 * position buffer on this side.
	 */
	@Override
	public void setProjectionReadPosition(float percentage)
	{
		mSSDeck.setProjectionReadPosition(mDeckId, percentage);
	}

	@Override
	public float getVinylAngle()
	{
		return mSSDeck.getVinylAngle(mDeckId);
	}

	@Override
	public boolean isAbsorbAutoSequenceActive()
	{
		return mSSDeck.isAbsorbAutoSequenceActive(mDeckId);
	}

	@Override
	public void setAbsorbAutoSequenceActive(boolean active)
	{
		mSSDeck.setAbsorbAutoSequenceActive(mDeckId, active);
	}

	@Override
	public int getCurrentDoubleFlipIndex()
	{
		return mSSDeck.getCurrentDoubleFlipIndex(mDeckId);
	}

	@Override
	public void setDoubleFlipActive(boolean isActive)
	{
		mSSDeck.setDoubleFlipActive(mDeckId, isActive);
	}

	@Override
	public boolean isDoubleFlipActive()
	{
		return mSSDeck.isDoubleFlipActive(mDeckId);
	}

	@Override
	public int getLoopStandardLength()
	{
		return mSSDeck.getLoopStandardLength(mDeckId);
	}

	@Override
	public void setLoopFromCurrentPositionWithStandardLength(int beatNumber)
	{
		mSSDeck.setLoopFromCurrentPositionWithStandardLength(mDeckId, beatNumber);
	}

	@Override
	public void setLoopFromClosestBeatWithStandardLength(int beatNumber)
	{
		mSSDeck.setLoopFromClosestBeatWithStandardLength(mDeckId, beatNumber);
	}

	@Override
	public boolean isLoopActive()
	{
		return mSSDeck.isLoopActive(mDeckId);
	}

	@Override
	public void setLoopActive(boolean active)
	{
		mSSDeck.setLoopActive(mDeckId, active);
	}

	@Override
	public double getLoopIn()
	{
		return mSSDeck.getLoopIn(mDeckId);
	}

	@Override
	public void setLoopIn(double milliseconds)
	{
		mSSDeck.setLoopIn(mDeckId, milliseconds);
	}

	@Override
	public void setLoopInToClosestBeat(double millisecond)
	{
		mSSDeck.setLoopInToClosestBeat(mDeckId, millisecond);
	}

	@Override
	public void unsetLoopIn()
	{
		mSSDeck.unsetLoopIn(mDeckId);
	}

	@Override
	public double getLoopOut()
	{
		return mSSDeck.getLoopOut(mDeckId);
	}

	@Override
	public void setLoopOut(double milliseconds)
	{
		mSSDeck.setLoopOut(mDeckId, milliseconds);
	}

	@Override
	public void setLoopOutToClosestBeat(double millisecond)
	{
		mSSDeck.setLoopOutToClosestBeat(mDeckId, millisecond);
	}

	@Override
	public void unsetLoopOut()
	{
		mSSDeck.unsetLoopOut(mDeckId);
	}

	@Override
	public void setLoopEndWithStandardLength(int loopLengthBeat)
	{
		mSSDeck.setLoopEndWithStandardLength(mDeckId, loopLengthBeat);
	}

	@Override
	public void setLoopEndWithHalfLoopLength()
	{
		mSSDeck.setLoopEndWithHalfLoopLength(mDeckId);
	}

	@Override
	public void setLoopEndWithTwiceLoopLength()
	{
		mSSDeck.setLoopEndWithTwiceLoopLength(mDeckId);
	}

	@Override
	public float getCvTkFilterX()
	{
		return mSSDeck.getCvTkFilterX(mDeckId);
	}

	@Override
	public float getCvTkFilterY()
	{
		return mSSDeck.getCvTkFilterY(mDeckId);
	}

	@Override
	public float getCvTkFilterLF()
	{
		return mSSDeck.getCvTkFilterLF(mDeckId);
	}

	/**
	 * The Real variant is a separate SSDeck query, and this class does not derive one value from
	 * the other. The same holds for the HF pair and the DvTk getters below.
	 */
	@Override
	public float getRealCvTkFilterLF()
	{
		return mSSDeck.getRealCvTkFilterLF(mDeckId);
	}

	@Override
	public float getCvTkFilterHF()
	{
		return mSSDeck.getCvTkFilterHF(mDeckId);
	}

	@Override
	public float getRealCvTkFilterHF()
	{
		return mSSDeck.getRealCvTkFilterHF(mDeckId);
	}

	@Override
	public void setCvTkFilterActive(boolean active)
	{
		mSSDeck.setCvTkFilterActive(mDeckId, active);
	}

	@Override
	public boolean isCvTkFilterActive()
	{
		return mSSDeck.isCvTkFilterActive(mDeckId);
	}

	@Override
	public void setCvTkFilterXandY(float x, float y)
	{
		mSSDeck.setCvTkFilterXandY(mDeckId, x, y);
	}

	@Override
	public float getDvTkFilterX()
	{
		return mSSDeck.getDvTkFilterX(mDeckId);
	}

	@Override
	public float getDvTkFilterY()
	{
		return mSSDeck.getDvTkFilterY(mDeckId);
	}

	@Override
	public float getDvTkFilterLF()
	{
		return mSSDeck.getDvTkFilterLF(mDeckId);
	}

	@Override
	public float getRealDvTkFilterLF()
	{
		return mSSDeck.getRealDvTkFilterLF(mDeckId);
	}

	@Override
	public float getDvTkFilterHF()
	{
		return mSSDeck.getDvTkFilterHF(mDeckId);
	}

	@Override
	public float getRealDvTkFilterHF()
	{
		return mSSDeck.getRealDvTkFilterHF(mDeckId);
	}

	@Override
	public void setDvTkFilterActive(boolean active)
	{
		mSSDeck.setDvTkFilterActive(mDeckId, active);
	}

	@Override
	public boolean isDvTkFilterActive()
	{
		return mSSDeck.isDvTkFilterActive(mDeckId);
	}

	@Override
	public void setDvTkFilterXandY(float x, float y)
	{
		mSSDeck.setDvTkFilterXandY(mDeckId, x, y);
	}

	/**
	 * Builds a snapshot by handing this controller to PreLoadDataUtils, then serialises it to
	 * JSON. The result has the same SoundSystemPreloadData form that loadFile and
	 * resetAnalyseWithPreloadAnalyseData parse back.
	 */
	public String getStringPreloadData()
	{
		SoundSystemPreloadData preloadData = PreLoadDataUtils.getPreloadData(this);

		return PreLoadDataUtils.getJSONPreloadData(preloadData);
	}

	public void resetAnalyseWithPreloadAnalyseData(String preloadAnalyseJSON)
	{
		// A null or empty string skips the reset entirely, leaving the deck's current analysis as
		// it was. Otherwise only the analysis part of the parsed data is sent to SSDeck.
		if (preloadAnalyseJSON != null && !preloadAnalyseJSON.isEmpty())
		{
			SoundSystemPreloadData preloadData = PreLoadDataUtils.toSoundSystemPreloadData(preloadAnalyseJSON);

			mSSDeck.setupResultsAnalyseWithPreloadAnalyseData(mDeckId, preloadData.getPreloadAnalyseData());
		}
	}
}
