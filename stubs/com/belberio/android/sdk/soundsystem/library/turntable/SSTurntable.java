/* Stand-in for the native audio engine (no audio processing): the master section of the sound system. */
package com.belberio.android.sdk.soundsystem.library.turntable;

import android.os.SystemClock;

import com.belberio.android.sdk.soundsystem.library.deck.SSDeck;
import com.belberio.android.sdk.soundsystem.library.deck.SSDeckController;
import com.belberio.android.sdk.soundsystem.library.event.SSContinuousSynchronisationObserver;
import com.belberio.android.sdk.soundsystem.library.event.SSCrossFaderObserver;
import com.belberio.android.sdk.soundsystem.library.event.SSPitchObserver;
import com.belberio.android.sdk.soundsystem.library.event.SSPrecueingObserver;
import com.belberio.android.sdk.soundsystem.library.utils.SSDeviceFeature;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The master section: crossfader, precueing, continuous synchronisation of two decks, brake and
 * the recording of the mix. Setters store the value and tell the observers of the subscribed
 * controllers. Synchronising a deck sets its pitch so that its tempo follows the other deck's, and
 * keeps it following while that deck's pitch moves. The recording is a WAV file of the mix the
 * stand-in renders: silence, as long as the recording lasted.
 */
public class SSTurntable {

    private static final int NB_DECKS = 5;
    private static SSTurntable sInstance;

    private final List<SSTurntableController> mControllers = new ArrayList<>();

    private float mCrossfader = 0.5f;
    private int mCrossfaderMode;
    private final int[] mCrossfaderGroupForDeck = new int[NB_DECKS];
    private final int[] mCrossfaderGroupForSampler = new int[NB_DECKS];
    private boolean mAutoGainActive;
    private float mBrakeInDuration, mBrakeOutDuration, mPowerBrakeInDuration, mPowerBrakeOutDuration;
    private float mInertiaFactor, mQuickStartFactor, mScratchCrossfaderLimit, mScratchSmoothnessFactor;
    private int mVinyleMode;
    private boolean mPrecueingRenderingOn;
    private final boolean[] mPrecueingOnDeck = new boolean[NB_DECKS];
    private float mPrecueingGain, mPrecueingMix;
    private int mPrecueingMode;

    /** For each synchronised deck, the deck whose tempo it follows; -1 when not synchronised. */
    private final int[] mFollowedDeck = new int[NB_DECKS];
    private final SSPitchObserver.State[] mFollowers = new SSPitchObserver.State[NB_DECKS];

    private String mRecordFileName;
    private long mRecordStart;

    private SSTurntable() {
        Arrays.fill(mFollowedDeck, -1);
    }

    public static synchronized SSTurntable getInstance() {
        if (sInstance == null) {
            sInstance = new SSTurntable();
        }
        return sInstance;
    }

    public List<SSTurntableController> getTurntableControllers() {
        return mControllers;
    }

    public void suscribeController(SSTurntableController controller) {
        mControllers.add(controller);
        controller.setInterface(this);
    }

    //region Crossfader
    public float getCrossfader() {
        return mCrossfader;
    }

    public void setCrossfader(final float crossfader) {
        mCrossfader = crossfader;
        for (final SSTurntableController controller : new ArrayList<>(mControllers)) {
            final SSTurntableControllerCallbackManager manager = controller.getSSTurntableControllerCallbackManager();
            manager.dispatch(new Runnable() {
                public void run() {
                    for (SSCrossFaderObserver.Value observer : manager.mCrossFaderObservers) {
                        observer.onCrossFaderValueChanged(crossfader, controller);
                    }
                }
            });
        }
    }

    public int getCrossfaderMode() {
        return mCrossfaderMode;
    }

    public void setCrossfaderMode(int crossfaderMode) {
        mCrossfaderMode = crossfaderMode;
    }

    public void setCrossfaderGroupForDeckId(int deckId, int crossfaderGroup) {
        mCrossfaderGroupForDeck[deckId] = crossfaderGroup;
    }

    public void setCrossfaderGroupForSamplerId(int samplerId, int crossfaderGroup) {
        mCrossfaderGroupForSampler[samplerId] = crossfaderGroup;
    }

    public float getScratchCrossfaderLimit() {
        return mScratchCrossfaderLimit;
    }

    public void setScratchCrossfaderLimit(float scratchCrossfaderLimitValue) {
        mScratchCrossfaderLimit = scratchCrossfaderLimitValue;
    }

    public void setScratchSmoothnessFactor(float scratchSmoothnessFactorValue) {
        mScratchSmoothnessFactor = scratchSmoothnessFactorValue;
    }
    //endregion

    //region Levels, brake and vinyl
    public boolean isAutoGainActive() {
        return mAutoGainActive;
    }

    public void setAutoGainActive(boolean isActive) {
        mAutoGainActive = isActive;
    }

    public void setBrakeInDuration(float scratchInDurationValue) {
        mBrakeInDuration = scratchInDurationValue;
    }

    public void setBrakeOutDuration(float scratchOutDurationValue) {
        mBrakeOutDuration = scratchOutDurationValue;
    }

    public void setPowerBrakeInDuration(float scratchInDurationValue) {
        mPowerBrakeInDuration = scratchInDurationValue;
    }

    public void setPowerBrakeOutDuration(float scratchOutDurationValue) {
        mPowerBrakeOutDuration = scratchOutDurationValue;
    }

    public void setInertiaFactor(float v) {
        mInertiaFactor = v;
    }

    public void setQuickStartFactor(float quickStartFactor) {
        mQuickStartFactor = quickStartFactor;
    }

    public void setVinyleMode(int vinyleMode) {
        mVinyleMode = vinyleMode;
    }
    //endregion

    //region Precueing
    public boolean isPrecueingRenderingOn() {
        return mPrecueingRenderingOn;
    }

    public void setPrecueingRenderingOn(final boolean precueingOn) {
        mPrecueingRenderingOn = precueingOn;
        for (final SSTurntableController controller : new ArrayList<>(mControllers)) {
            final SSTurntableControllerCallbackManager manager = controller.getSSTurntableControllerCallbackManager();
            manager.dispatch(new Runnable() {
                public void run() {
                    for (SSPrecueingObserver.State observer : manager.mPrecueingObservers) {
                        observer.onPrecueingRenderingStatusChanged(precueingOn, controller);
                    }
                }
            });
        }
    }

    public boolean isPrecueingForDeckRenderingOn(int deckId) {
        return mPrecueingOnDeck[deckId];
    }

    public void setPrecueingOnDeckWithDeckId(final boolean precueingOn, final int deckId) {
        mPrecueingOnDeck[deckId] = precueingOn;
        for (final SSTurntableController controller : new ArrayList<>(mControllers)) {
            final SSTurntableControllerCallbackManager manager = controller.getSSTurntableControllerCallbackManager();
            manager.dispatch(new Runnable() {
                public void run() {
                    for (SSPrecueingObserver.State observer : manager.mPrecueingObservers) {
                        observer.onPrecueingRenderingStatusForDeckChanged(precueingOn, deckId, controller);
                    }
                }
            });
        }
    }

    public float getPrecueingGain() {
        return mPrecueingGain;
    }

    public void setPrecueingGain(float deckPrecueingGain) {
        mPrecueingGain = deckPrecueingGain;
    }

    public float getPrecueingMix() {
        return mPrecueingMix;
    }

    public void setPrecueingMix(float deckPrecueingMix) {
        mPrecueingMix = deckPrecueingMix;
    }

    public int getPrecueingMode() {
        return mPrecueingMode;
    }

    public void setPrecueingMode(int mode) {
        mPrecueingMode = mode;
    }
    //endregion

    //region Continuous synchronisation
    public boolean isContinuousSynchronisationActiveOnSlaveForDeckId(int masterDeckId) {
        return mFollowedDeck[masterDeckId] != -1;
    }

    /**
     * Possible when both decks hold a track with a BPM and the first deck's pitch stays within
     * slaveSpeed of 1 when it takes the second deck's tempo.
     */
    public boolean isContinuousSynchronisationPossibleOnSlaveForDeckId(int masterDeckId, int slaveDeckId, float slaveSpeed) {
        float pitch = followingPitch(masterDeckId, slaveDeckId);
        return pitch > 0 && Math.abs(pitch - 1f) <= slaveSpeed;
    }

    /**
     * Switches on or off the synchronisation of the first deck to the tempo of the second one.
     */
    public void setContinuousSynchronisationActive(boolean continuousSynchronisationActive, final int masterDeckId,
                                                   final int slaveDeckId, float slaveSpeed) {
        stopFollowing(masterDeckId);
        if (continuousSynchronisationActive
                && !isContinuousSynchronisationPossibleOnSlaveForDeckId(masterDeckId, slaveDeckId, slaveSpeed)) {
            notifySynchronisation(false, true, masterDeckId);
            return;
        }
        if (continuousSynchronisationActive) {
            mFollowedDeck[masterDeckId] = slaveDeckId;
            mFollowers[masterDeckId] = new SSPitchObserver.State() {
                public void onPitchChanged(float pitch, SSDeckController deckController) {
                    follow(masterDeckId);
                }
            };
            for (SSDeckController followed : SSDeck.getInstance().getDeckControllersForId(slaveDeckId)) {
                followed.getSSDeckControllerCallbackManager().addPitchStateObserver(mFollowers[masterDeckId]);
            }
            follow(masterDeckId);
        }
        notifySynchronisation(continuousSynchronisationActive, false, masterDeckId);
    }

    private float followingPitch(int deckId, int followedDeckId) {
        SSDeck deck = SSDeck.getInstance();
        if (!deck.isLoaded(deckId) || !deck.isLoaded(followedDeckId) || deck.getBpm(deckId) <= 0) {
            return 0;
        }
        return deck.getBpm(followedDeckId) * deck.getPitch(followedDeckId) / deck.getBpm(deckId);
    }

    private void follow(int deckId) {
        float pitch = followingPitch(deckId, mFollowedDeck[deckId]);
        if (pitch > 0 && Math.abs(pitch - SSDeck.getInstance().getPitch(deckId)) > 1e-6f) {
            SSDeck.getInstance().setPitch(deckId, pitch);
        }
    }

    private void stopFollowing(int deckId) {
        if (mFollowedDeck[deckId] != -1) {
            for (SSDeckController followed : SSDeck.getInstance().getDeckControllersForId(mFollowedDeck[deckId])) {
                followed.getSSDeckControllerCallbackManager().removePitchStateObserver(mFollowers[deckId]);
            }
            mFollowedDeck[deckId] = -1;
            mFollowers[deckId] = null;
        }
    }

    private void notifySynchronisation(final boolean active, final boolean failed, final int deckId) {
        for (final SSTurntableController controller : new ArrayList<>(mControllers)) {
            final SSTurntableControllerCallbackManager manager = controller.getSSTurntableControllerCallbackManager();
            manager.dispatch(new Runnable() {
                public void run() {
                    for (SSContinuousSynchronisationObserver observer : manager.mSynchronisationObservers) {
                        if (failed) {
                            observer.onContinuousSynchronisationFailedForSlaveId(deckId, controller);
                        } else {
                            observer.onContinuousSynchronisationStatusChanged(active, deckId, controller);
                        }
                    }
                }
            });
        }
    }
    //endregion

    //region Record
    public boolean isRecording() {
        return mRecordFileName != null;
    }

    /** Seconds since the recording started. */
    public double getCurrentRecordDuration() {
        return isRecording() ? (SystemClock.uptimeMillis() - mRecordStart) / 1000.0 : 0;
    }

    public void startRecord(String fileName) {
        mRecordFileName = fileName;
        mRecordStart = SystemClock.uptimeMillis();
    }

    /**
     * Writes the recorded mix: a 16-bit stereo WAV file at the device frame rate, as long as the
     * recording lasted.
     */
    public void stopRecord() {
        if (!isRecording()) {
            return;
        }
        int frameRate = SSDeviceFeature.getInstance().getFrameRate();
        long dataSize = (long) (getCurrentRecordDuration() * frameRate) * 4;
        String fileName = mRecordFileName;
        mRecordFileName = null;
        try {
            RandomAccessFile file = new RandomAccessFile(fileName, "rw");
            try {
                file.setLength(0);
                file.write(new byte[]{'R', 'I', 'F', 'F'});
                file.writeInt(Integer.reverseBytes((int) (36 + dataSize)));
                file.write(new byte[]{'W', 'A', 'V', 'E', 'f', 'm', 't', ' '});
                file.writeInt(Integer.reverseBytes(16));
                file.writeShort(Short.reverseBytes((short) 1)); // PCM
                file.writeShort(Short.reverseBytes((short) 2)); // channels
                file.writeInt(Integer.reverseBytes(frameRate));
                file.writeInt(Integer.reverseBytes(frameRate * 4));
                file.writeShort(Short.reverseBytes((short) 4));
                file.writeShort(Short.reverseBytes((short) 16));
                file.write(new byte[]{'d', 'a', 't', 'a'});
                file.writeInt(Integer.reverseBytes((int) dataSize));
                file.setLength(44 + dataSize);
            } finally {
                file.close();
            }
        } catch (IOException e) {
            new java.io.File(fileName).delete();
        }
    }
    //endregion
}
