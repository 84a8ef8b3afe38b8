/*
 * Forwards turntable settings and queries to an SSTurntable installed through setInterface, and
 * reports recording start and stop to a callback manager built from the constructor's context. The
 * turntable field starts null, so setInterface must run before any forwarding method; until then
 * each of them throws a NullPointerException. Recording is handled in two steps: the turntable
 * call runs first, and the manager is notified after it returns, with this controller passed as
 * the source.
 */
package com.belberio.android.sdk.soundsystem.library.turntable;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 *
 * This class is the controller of {@link SSTurntable}s. It forwards its calls to the
 * {@link SSTurntable} set with {@link #setInterface(SSTurntable)}.
 */
public class SSTurntableController implements SSTurntableInterface
{
    /**
     * Target of every forwarding call. It is null until setInterface assigns it, and calling
     * setInterface again replaces it, so later calls go to the new turntable.
     */
    private SSTurntable mSSTurntableInterface = null;
    /**
     * Created in the constructor and not reassigned anywhere in this class; recording start and
     * stop notifications go through it.
     */
    private SSTurntableControllerCallbackManager mSSTurntableControllerCallbackManager = null;

    /**
     * Constructor.
     *
     * @param context context in which this controller is used
     */
    public SSTurntableController(@NonNull Context context)
    {
        // The context is handed to the callback manager; the controller keeps no reference to it.
        mSSTurntableControllerCallbackManager = new SSTurntableControllerCallbackManager(context);
    }

    //===========================//
    //                           //
    //         Getter            //
    //                           //
    //===========================//

    @Override
    public float getCrossfader()
    {
        // Like every getter below, this reads straight from the installed turntable with nothing
        // cached, so values reflect the turntable's state at call time.
        return mSSTurntableInterface.getCrossfader();
    }

    @Override
    public int getCrossfaderMode()
    {
        return mSSTurntableInterface.getCrossfaderMode();
    }

    @Override
    public double getCurrentRecordDuration()
    {
        return mSSTurntableInterface.getCurrentRecordDuration();
    }

    @Override
    public float getPrecueingGain()
    {
        return mSSTurntableInterface.getPrecueingGain();
    }

    @Override
    public float getPrecueingMix()
    {
        return mSSTurntableInterface.getPrecueingMix();
    }

    @Override
    public int getPrecueingMode()
    {
        return mSSTurntableInterface.getPrecueingMode();
    }

    /**
     * Exposes the manager so callers can reach the recording notifications this controller emits;
     * the same instance is returned on each call.
     */
    public SSTurntableControllerCallbackManager getSSTurntableControllerCallbackManager()
    {
        return mSSTurntableControllerCallbackManager;
    }

    @Override
    public float getScratchCrossfaderLimit()
    {
        return mSSTurntableInterface.getScratchCrossfaderLimit();
    }

    @Override
    public boolean isAutoGainActive()
    {
        return mSSTurntableInterface.isAutoGainActive();
    }

    @Override
    public boolean isContinuousSynchronisationActiveOnSlaveForDeckId(int masterDeckId)
    {
        return mSSTurntableInterface.isContinuousSynchronisationActiveOnSlaveForDeckId(masterDeckId);
    }

    @Override
    public boolean isContinusouSynchronisationPossibleOnSlaveForDeckId(int masterDeckId, int slaveDeckId, float slaveSpeed)
    {
        // The master id, slave id and speed pass through unchanged and in the same order.
        return mSSTurntableInterface.isContinuousSynchronisationPossibleOnSlaveForDeckId(masterDeckId, slaveDeckId, slaveSpeed);
    }

    @Override
    public boolean isPrecueingForDeckRenderingOn(int deckId)
    {
        return mSSTurntableInterface.isPrecueingForDeckRenderingOn(deckId);
    }

    @Override
    public boolean isPrecueingRenderingOn()
    {
        return mSSTurntableInterface.isPrecueingRenderingOn();
    }

    @Override
    public boolean isRecording()
    {
        return mSSTurntableInterface.isRecording();
    }

    //===========================//
    //                           //
    //         Setter            //
    //                           //
    //===========================//

    @Override
    public void setAutoGainActive(boolean isActive)
    {
        // Setters, like getters, pass values through unchanged; the ranges and meanings of the
        // modes and factors are left to the turntable.
        mSSTurntableInterface.setAutoGainActive(isActive);
    }

    @Override
    public void setBrakeInDuration(float scratchInDurationValue)
    {
        mSSTurntableInterface.setBrakeInDuration(scratchInDurationValue);
    }

    @Override
    public void setBrakeOutDuration(float scratchOutDurationValue)
    {
        mSSTurntableInterface.setBrakeOutDuration(scratchOutDurationValue);
    }

    /**
     * All four arguments pass through untouched; any check of deck ids or speed is left to the
     * turntable.
     */
    @Override
    public void setContinuousSynchronisationActive(boolean continuousSynchronisationActive, int masterDeckId, int slaveDeckId, float slaveSpeed)
    {
        mSSTurntableInterface.setContinuousSynchronisationActive(continuousSynchronisationActive, masterDeckId, slaveDeckId, slaveSpeed);
    }

    @Override
    public void setCrossfader(float crossfader)
    {
        mSSTurntableInterface.setCrossfader(crossfader);
    }

    @Override
    public void setCrossfaderGroupForDeckId(int deckId, int crossfaderGroup)
    {
        mSSTurntableInterface.setCrossfaderGroupForDeckId(deckId, crossfaderGroup);
    }

    @Override
    public void setCrossfaderGroupForSamplerId(int samplerId, int crossfaderGroup)
    {
        mSSTurntableInterface.setCrossfaderGroupForSamplerId(samplerId, crossfaderGroup);
    }

    @Override
    public void setCrossfaderMode(int crossfaderMode)
    {
        mSSTurntableInterface.setCrossfaderMode(crossfaderMode);
    }

    @Override
    public void setInertiaFactor(float inertiaFactor)
    {
        mSSTurntableInterface.setInertiaFactor(inertiaFactor);
    }

    /**
     * Package-private, so only code in this package can install the turntable. Passing null
     * returns the controller to its initial state, where every forwarded call fails.
     */
    void setInterface(SSTurntable turntable)
    {
        this.mSSTurntableInterface = turntable;
    }

    @Override
    public void setPowerBrakeInDuration(float scratchInDurationValue)
    {
        mSSTurntableInterface.setPowerBrakeInDuration(scratchInDurationValue);
    }

    @Override
    public void setPowerBrakeOutDuration(float scratchOutDurationValue)
    {
        mSSTurntableInterface.setPowerBrakeOutDuration(scratchOutDurationValue);
    }

    @Override
    public void setPrecueingGain(float deckPrecueingGain)
    {
        mSSTurntableInterface.setPrecueingGain(deckPrecueingGain);
    }

    @Override
    public void setPrecueingMix(float deckPrecueingMix)
    {
        mSSTurntableInterface.setPrecueingMix(deckPrecueingMix);
    }

    @Override
    public void setPrecueingMode(int mode)
    {
        mSSTurntableInterface.setPrecueingMode(mode);
    }

    @Override
    public void setPrecueingOnDeckWithDeckId(boolean precueingOn, int deckId)
    {
        mSSTurntableInterface.setPrecueingOnDeckWithDeckId(precueingOn, deckId);
    }

    @Override
    public void setPrecueingRenderingOn(boolean precueingOn)
    {
        mSSTurntableInterface.setPrecueingRenderingOn(precueingOn);
    }

    @Override
    public void setQuickStartFactor(float quickStartFactor)
    {
        mSSTurntableInterface.setQuickStartFactor(quickStartFactor);
    }

    @Override
    public void setScratchCrossfaderLimit(float scratchCrossfaderLimitValue)
    {
        mSSTurntableInterface.setScratchCrossfaderLimit(scratchCrossfaderLimitValue);
    }

    @Override
    public void setScratchSmoothnessFactor(float scratchSmoothnessFactorValue)
    {
        mSSTurntableInterface.setScratchSmoothnessFactor(scratchSmoothnessFactorValue);
    }

    @Override
    public void setVinyleMode(int vinyleMode)
    {
        mSSTurntableInterface.setVinyleMode(vinyleMode);
    }

    @Override
    public void startRecord(String fileName)
    {
        // The turntable starts first; if it throws, onRecordingStart is never reached and
        // listeners hear nothing.
        mSSTurntableInterface.startRecord(fileName);
        // The manager receives the file name that was given to the turntable, plus this controller
        // as the source.
        mSSTurntableControllerCallbackManager.onRecordingStart(fileName, this);
    }

    @Override
    public void stopRecord()
    {
        // Same order as startRecord: the stop notification fires only after the turntable's
        // stopRecord has returned.
        mSSTurntableInterface.stopRecord();
        mSSTurntableControllerCallbackManager.onRecordingStop(this);
    }
}
