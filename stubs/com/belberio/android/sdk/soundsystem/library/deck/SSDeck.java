/* Stand-in for the native audio engine (no audio processing): the per-deck state of the sound system. */
package com.belberio.android.sdk.soundsystem.library.deck;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.belberio.android.sdk.soundsystem.library.event.SSAbsorbObserver;
import com.belberio.android.sdk.soundsystem.library.event.SSAnalyseObserver;
import com.belberio.android.sdk.soundsystem.library.event.SSBeatGridObserver;
import com.belberio.android.sdk.soundsystem.library.event.SSBlissObserver;
import com.belberio.android.sdk.soundsystem.library.event.SSEchoObserver;
import com.belberio.android.sdk.soundsystem.library.event.SSEchoOutObserver;
import com.belberio.android.sdk.soundsystem.library.event.SSEqualizerObserver;
import com.belberio.android.sdk.soundsystem.library.event.SSExtractionObserver;
import com.belberio.android.sdk.soundsystem.library.event.SSFlangerObserver;
import com.belberio.android.sdk.soundsystem.library.event.SSGainObserver;
import com.belberio.android.sdk.soundsystem.library.event.SSLoadTrackObserver;
import com.belberio.android.sdk.soundsystem.library.event.SSManualCorrectionObserver;
import com.belberio.android.sdk.soundsystem.library.event.SSPhaserObserver;
import com.belberio.android.sdk.soundsystem.library.event.SSPitchObserver;
import com.belberio.android.sdk.soundsystem.library.event.SSPlayingStatusObserver;
import com.belberio.android.sdk.soundsystem.library.event.SSResonatorObserver;
import com.belberio.android.sdk.soundsystem.library.event.SSReverbObserver;
import com.belberio.android.sdk.soundsystem.library.event.SSScratchObserver;
import com.belberio.android.sdk.soundsystem.library.utils.SSDeviceFeature;
import com.belberio.android.sdk.soundsystem.library.utils.initializer.SoundSystemDefaultValues;
import com.belberio.android.sdk.soundsystem.library.utils.initializer.SoundSystemInitializer;
import com.belberio.android.sdk.soundsystem.library.utils.initializer.SoundSystemReloadResetParam;
import com.belberio.android.sdk.soundsystem.library.utils.preloaddata.SoundSystemPreloadAnalyseData;
import com.belberio.android.sdk.soundsystem.library.utils.preloaddata.SoundSystemPreloadData;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The decks of the sound system. Each call takes the deck id first. Setters store the value and
 * tell the observers of the deck's controllers; the read position moves with the clock while the
 * deck plays (at the deck's pitch) and with the record while scratched, loops wrap it, and the end
 * of the track stops the deck.
 * Positions are in frames at the device frame rate. No sound is decoded or rendered.
 */
public class SSDeck {

    private static final int NB_DECKS = 5;
    private static final int FREEZE_CUE_RANGE_MIN = 8;
    private static final int FREEZE_CUE_RANGE_MAX = SoundSystemDefaultValues.NB_CUES - 1;
    private static final float GAIN_DB_MIN = -20f;
    private static final float GAIN_DB_MAX = 10f;
    private static final float EQ_DB_MIN = -12f;
    private static final float EQ_DB_MAX = 12f;
    private static final int LOAD_ERROR = -1;
    private static final int TAP_ERROR_TOO_LONG = -1;
    private static final int TAP_ERROR_TOO_HIGH = -6;
    private static final int TAP_ERROR_TOO_LOW = -7;
    private static final long TAP_MAX_INTERVAL_MS = 2000;
    private static final int TAPS_FOR_BPM = 4;

    private static SSDeck sInstance;

    private final Deck[] mDecks = new Deck[NB_DECKS];
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /** One call to an observer of a deck controller. */
    private interface Call<T> {
        void on(T observer, SSDeckController controller);
    }

    /** State of one deck. */
    private static class Deck {
        final List<SSDeckController> controllers = new ArrayList<>();
        final ByteBuffer readPositionMemory = ByteBuffer.allocateDirect(8).order(ByteOrder.nativeOrder());
        final ByteBuffer scratchMemory = ByteBuffer.allocateDirect(4).order(ByteOrder.nativeOrder());
        Runnable endCheck;
        // transport
        boolean loaded, playing, computationComplete, reverse, scratchActive, inertiaActive, doubleFlipActive;
        int totalFrames, pitchMode, seekMode, vinylMode, scratchMode, littleSpectrumSize, currentDoubleFlipIndex;
        double position;
        long positionTime;
        float pitch = 1f, scratchSmoothnessFactor, inertiaFactor, quickStartFactor, projectionReadPosition,
                scratchAngle;
        // levels
        float gain = -GAIN_DB_MIN / (GAIN_DB_MAX - GAIN_DB_MIN), eqLow = 0.5f, eqMed = 0.5f, eqHigh = 0.5f, fader = 1f;
        // analysis
        float bpm, loudness;
        int key, analyseVersion;
        char beatSequenceOffset;
        float[] beatList = new float[0], xCorr = new float[0];
        final List<Long> taps = new ArrayList<>();
        // cues
        final double[] cuePoints = new double[SoundSystemDefaultValues.NB_CUES];
        final int[] cueModes = new int[SoundSystemDefaultValues.NB_CUES];
        final int[] cueJumpModes = new int[SoundSystemDefaultValues.NB_CUES];
        final boolean[] cuePress = new boolean[SoundSystemDefaultValues.NB_CUES];
        // loops and rolls
        boolean loopActive, rollActive, rollFilterActive;
        double loopIn = -1, loopOut = -1, rollIn, rollOut;
        int loopJumpMode, loopStandardLength, rollBpmRatio, rollFilterBpmRatio;
        // effects
        boolean absorbActive, absorbAutoSequenceActive, echoActive, echoOutActive, phaserActive, gateActive,
                resonatorActive, reverbActive, flangerActive, blissActive, beatGridActive, cvTkFilterActive,
                dvTkFilterActive;
        float absorbLHFreq, echoAmount, echoDelayRatio, echoX, echoY, phaserFrequency, phaserDryWet, phaserX,
                phaserY, gateIntervalMux, gateLowGain, gateX, gateY, resonatorDelayMS, resonatorDryWet, resonatorX,
                resonatorY, reverbDryWet, reverbRVT, reverbX, reverbY, flangerDelay, flangerDepth, flangerDryWet,
                flangerSpeed, flangerX, flangerY, blissFrequency, blissGain, blissX, blissY, cvTkFilterX,
                cvTkFilterY, dvTkFilterX, dvTkFilterY;
        int[] beatGridMatrice = new int[0];
        int beatGridPreset;

        Deck() {
            Arrays.fill(cuePoints, -1);
        }
    }

    private SSDeck() {
        for (int i = 0; i < NB_DECKS; i++) {
            mDecks[i] = new Deck();
        }
    }

    public static synchronized SSDeck getInstance() {
        if (sInstance == null) {
            sInstance = new SSDeck();
        }
        return sInstance;
    }

    public static int getFreezeCueRangeMin() {
        return FREEZE_CUE_RANGE_MIN;
    }

    public static int getFreezeCueRangeMax() {
        return FREEZE_CUE_RANGE_MAX;
    }

    //region Controllers and shared memory
    public List<SSDeckController> getDeckControllersForId(int deckId) {
        return mDecks[deckId].controllers;
    }

    public void subscribeController(SSDeckController controller) {
        mDecks[controller.getDeckId()].controllers.add(controller);
        controller.setInterface(this);
    }

    public ByteBuffer getReadPositionSharedMemory(int deckId) {
        return mDecks[deckId].readPositionMemory;
    }

    public ByteBuffer getScratchSharedMemory(int deckId) {
        return mDecks[deckId].scratchMemory;
    }

    /**
     * Writes the current read position of the deck that owns this memory into it, and returns it.
     */
    public double getReadPositionIntoMemory(ByteBuffer readPositionSharedMemory) {
        for (Deck d : mDecks) {
            if (d.readPositionMemory == readPositionSharedMemory) {
                double position = position(d);
                readPositionSharedMemory.putDouble(0, position);
                return position;
            }
        }
        return readPositionSharedMemory.getDouble(0);
    }
    //endregion

    //region Load and transport
    public void loadFile(int deckId, String path, SoundSystemPreloadData preloadData, byte[] key) {
        final Deck d = mDecks[deckId];
        if (d.playing) {
            setPlaying(deckId, false);
        }
        d.loaded = false;
        d.computationComplete = false;
        d.position = 0;
        d.totalFrames = 0;
        d.loopActive = d.rollActive = d.rollFilterActive = false;
        d.loopIn = d.loopOut = -1;
        SoundSystemReloadResetParam reset = SoundSystemInitializer.getDefaultSoundSystemInitializer().getReloadResetParams();
        if (reset.isPitch() && d.pitch != 1f) {
            setPitch(deckId, 1f);
        }
        if (reset.isAbsorbActif() && d.absorbActive) {
            setAbsorbActive(deckId, false);
        }
        final TrackFileInfo info;
        try {
            info = new TrackFileInfo(path, key);
        } catch (IOException e) {
            final String message = e.getMessage();
            final String filePath = path;
            tell(deckId, SSLoadTrackObserver.class, new Call<SSLoadTrackObserver>() {
                public void on(SSLoadTrackObserver o, SSDeckController c) {
                    o.onTrackLoadFailed(c, LOAD_ERROR, message, filePath);
                }
            }, true);
            return;
        }
        // The frame count comes from the duration that TrackFileInfo reports, multiplied by the
        // device frame rate. The stub decodes no samples, unlike the native engine, which decodes
        // the file it loads. For example, 180000 ms at 48000 frames per second gives 8640000
        // frames.
        d.totalFrames = (int) (info.durationMs * frameRate() / 1000);
        SoundSystemPreloadAnalyseData analyse = preloadData == null ? null : preloadData.getPreloadAnalyseData();
        applyAnalyse(d, analyse);
        if (d.bpm <= 0) {
            d.bpm = info.bpm;
        }
        if (d.loudness == 0) {
            d.loudness = info.loudness;
        }
        Arrays.fill(d.cuePoints, -1);
        double[] cues = preloadData == null ? null : preloadData.getCuePoints();
        for (int i = 0; cues != null && i < cues.length && i < d.cuePoints.length; i++) {
            // A stored 0 is an empty slot of the saved array.
            d.cuePoints[i] = cues[i] > 0 && cues[i] < d.totalFrames ? cues[i] : -1;
        }
        d.loaded = true;
        tell(deckId, SSLoadTrackObserver.class, new Call<SSLoadTrackObserver>() {
            public void on(SSLoadTrackObserver o, SSDeckController c) {
                o.onTrackLoaded(true, c);
            }
        }, true);
        tell(deckId, SSExtractionObserver.class, new Call<SSExtractionObserver>() {
            public void on(SSExtractionObserver o, SSDeckController c) {
                o.onAllDataExtracted(c);
            }
        }, true);
        completeAnalyse(deckId);
    }

    public void unloadFile(int deckId) {
        Deck d = mDecks[deckId];
        if (d.playing) {
            setPlaying(deckId, false);
        }
        final boolean wasLoaded = d.loaded;
        d.loaded = false;
        d.computationComplete = false;
        d.totalFrames = 0;
        d.position = 0;
        tell(deckId, SSLoadTrackObserver.class, new Call<SSLoadTrackObserver>() {
            public void on(SSLoadTrackObserver o, SSDeckController c) {
                o.onTrackUnloaded(wasLoaded, c);
            }
        }, false);
    }

    public boolean isLoaded(int deckId) {
        return mDecks[deckId].loaded;
    }

    public void play(int deckId) {
        if (mDecks[deckId].loaded && !mDecks[deckId].playing) {
            setPlaying(deckId, true);
        }
    }

    public void pause(int deckId) {
        if (mDecks[deckId].playing) {
            setPlaying(deckId, false);
        }
    }

    public boolean isPlaying(int deckId) {
        return mDecks[deckId].playing;
    }

    public void seekToFrame(int deckId, double seekToFrame) {
        Deck d = mDecks[deckId];
        d.position = Math.max(0, Math.min(seekToFrame, d.totalFrames));
        d.positionTime = SystemClock.uptimeMillis();
        scheduleEnd(deckId);
    }

    public int getTotalNumberFrames(int deckId) {
        return mDecks[deckId].totalFrames;
    }

    public float getSampleRate(int deckId) {
        return frameRate();
    }

    public void setProjectionReadPosition(int deckId, float percentage) {
        mDecks[deckId].projectionReadPosition = percentage;
    }

    /**
     * The angle (radians) of a 33 rpm record at the deck's read position.
     */
    public float getVinylAngle(int deckId) {
        double turns = position(mDecks[deckId]) / frameRate() / 60.0 * 33.0;
        return (float) ((turns - Math.floor(turns)) * 2 * Math.PI);
    }

    public float getPitch(int deckId) {
        return mDecks[deckId].pitch;
    }

    public void setPitch(int deckId, final float percentage) {
        Deck d = mDecks[deckId];
        rebase(d);
        d.pitch = percentage;
        scheduleEnd(deckId);
        tell(deckId, SSPitchObserver.State.class, new Call<SSPitchObserver.State>() {
            public void on(SSPitchObserver.State o, SSDeckController c) {
                o.onPitchChanged(percentage, c);
            }
        }, false);
    }

    public int getPitchMode(int deckId) {
        return mDecks[deckId].pitchMode;
    }

    public void setPitchMode(int deckId, int pitchMode) {
        mDecks[deckId].pitchMode = pitchMode;
    }

    public boolean isReverseActive(int deckId) {
        return mDecks[deckId].reverse;
    }

    public void setReverseActive(int deckId, boolean active) {
        rebase(mDecks[deckId]);
        mDecks[deckId].reverse = active;
        scheduleEnd(deckId);
    }
    //endregion

    //region Levels
    public float getGain(int deckId) {
        return mDecks[deckId].gain;
    }

    public void setGain(int deckId, final float percentage) {
        final float old = mDecks[deckId].gain;
        mDecks[deckId].gain = percentage;
        tell(deckId, SSGainObserver.class, new Call<SSGainObserver>() {
            public void on(SSGainObserver o, SSDeckController c) {
                o.onGainChanged(percentage, old, c);
            }
        }, false);
    }

    public float getGainDb(int deckId) {
        return GAIN_DB_MIN + mDecks[deckId].gain * (GAIN_DB_MAX - GAIN_DB_MIN);
    }

    /** The gain (0..1) that is 0 dB. */
    public float getGainDbZeroPos(int deckId) {
        return -GAIN_DB_MIN / (GAIN_DB_MAX - GAIN_DB_MIN);
    }

    public float getGainMinValue(int deckId) {
        return GAIN_DB_MIN;
    }

    public float getGainMaxValue(int deckId) {
        return GAIN_DB_MAX;
    }

    public float getEqLowGain(int deckId) {
        return mDecks[deckId].eqLow;
    }

    public float getEqMedGain(int deckId) {
        return mDecks[deckId].eqMed;
    }

    public float getEqHighGain(int deckId) {
        return mDecks[deckId].eqHigh;
    }

    public void setEqLowGain(int deckId, final float percentage) {
        final float old = mDecks[deckId].eqLow;
        mDecks[deckId].eqLow = percentage;
        tell(deckId, SSEqualizerObserver.class, new Call<SSEqualizerObserver>() {
            public void on(SSEqualizerObserver o, SSDeckController c) {
                o.onEqLowGainChanged(percentage, old, c);
            }
        }, false);
    }

    public void setEqMedGain(int deckId, final float percentage) {
        final float old = mDecks[deckId].eqMed;
        mDecks[deckId].eqMed = percentage;
        tell(deckId, SSEqualizerObserver.class, new Call<SSEqualizerObserver>() {
            public void on(SSEqualizerObserver o, SSDeckController c) {
                o.onEqMedGainChanged(percentage, old, c);
            }
        }, false);
    }

    public void setEqHighGain(int deckId, final float percentage) {
        final float old = mDecks[deckId].eqHigh;
        mDecks[deckId].eqHigh = percentage;
        tell(deckId, SSEqualizerObserver.class, new Call<SSEqualizerObserver>() {
            public void on(SSEqualizerObserver o, SSDeckController c) {
                o.onEqHighGainChanged(percentage, old, c);
            }
        }, false);
    }

    public float getEqLowGainDb(int deckId) {
        return eqDb(mDecks[deckId].eqLow);
    }

    public float getEqMedGainDb(int deckId) {
        return eqDb(mDecks[deckId].eqMed);
    }

    public float getEqHighGainDb(int deckId) {
        return eqDb(mDecks[deckId].eqHigh);
    }

    public float getEqLowGainDbMinValue(int deckId) {
        return EQ_DB_MIN;
    }

    public float getEqLowGainDbMaxValue(int deckId) {
        return EQ_DB_MAX;
    }

    public float getEqMedGainDbMinValue(int deckId) {
        return EQ_DB_MIN;
    }

    public float getEqMedGainDbMaxValue(int deckId) {
        return EQ_DB_MAX;
    }

    public float getEqHighGainDbMinValue(int deckId) {
        return EQ_DB_MIN;
    }

    public float getEqHighGainDbMaxValue(int deckId) {
        return EQ_DB_MAX;
    }

    public float getFader(int deckId) {
        return mDecks[deckId].fader;
    }

    public void setFader(int deckId, float percentage) {
        mDecks[deckId].fader = percentage;
    }

    public float getFaderDb(int deckId) {
        return (float) (20 * Math.log10(mDecks[deckId].fader));
    }

    /** Nothing is rendered, so the level is silence. */
    public float getVuMeterChannel1Value(int deckId) {
        return 0f;
    }

    public void setLittleSpectrumSize(int deckId, int size) {
        mDecks[deckId].littleSpectrumSize = size;
    }
    //endregion

    //region Analysis
    public float getBpm(int deckId) {
        return mDecks[deckId].bpm;
    }

    public int getKey(int deckId) {
        return mDecks[deckId].key;
    }

    public float getLoudness(int deckId) {
        return mDecks[deckId].loudness;
    }

    public float[] getBeatList(int deckId) {
        return mDecks[deckId].beatList;
    }

    public float[] getAnalyseBeatList(int deckId) {
        return mDecks[deckId].beatList;
    }

    public int getAnalyseBeatListLength(int deckId) {
        return mDecks[deckId].beatList.length;
    }

    public float[] getAnalyseXCorr(int deckId) {
        return mDecks[deckId].xCorr;
    }

    public int getAnalyseXCorrLength(int deckId) {
        return mDecks[deckId].xCorr.length;
    }

    public int getAnalyseVersion(int deckId) {
        return mDecks[deckId].analyseVersion;
    }

    public char getBeatSequenceOffset(int deckId) {
        return mDecks[deckId].beatSequenceOffset;
    }

    public void setAnalyseBeatSequenceOffset(int deckId, char beatSequenceOffset) {
        mDecks[deckId].beatSequenceOffset = beatSequenceOffset;
    }

    public boolean isComputationComplete(int deckId) {
        return mDecks[deckId].computationComplete;
    }

    public void setupResultsAnalyseWithPreloadAnalyseData(int deckId, SoundSystemPreloadAnalyseData data) {
        applyAnalyse(mDecks[deckId], data);
        completeAnalyse(deckId);
    }

    public void onManualAnalyzeCorrectionDivisionButtonClick(int deckId) {
        mDecks[deckId].bpm /= 2;
        completeAnalyse(deckId);
    }

    public void onManualAnalyzeCorrectionMultiplicationButtonClick(int deckId) {
        mDecks[deckId].bpm *= 2;
        completeAnalyse(deckId);
    }

    /**
     * One tap of the manual BPM correction, on the beat heard (pitch applied). After
     * {@value #TAPS_FOR_BPM} taps the mean interval gives the track's BPM.
     */
    public void manualAnalyzeCorrection(int deckId) {
        Deck d = mDecks[deckId];
        long now = SystemClock.uptimeMillis();
        int error = 0;
        if (!d.taps.isEmpty() && now - d.taps.get(d.taps.size() - 1) > TAP_MAX_INTERVAL_MS) {
            error = TAP_ERROR_TOO_LONG;
        }
        d.taps.add(now);
        if (error == 0 && d.taps.size() == TAPS_FOR_BPM) {
            float heard = 60000f * (TAPS_FOR_BPM - 1) / (now - d.taps.get(0));
            if (heard < 40) {
                error = TAP_ERROR_TOO_LOW;
            } else if (heard > 250) {
                error = TAP_ERROR_TOO_HIGH;
            } else {
                d.taps.clear();
                d.bpm = heard / d.pitch;
                completeAnalyse(deckId);
                return;
            }
        }
        if (error != 0) {
            d.taps.clear();
            final int errorCode = error;
            tell(deckId, SSManualCorrectionObserver.class, new Call<SSManualCorrectionObserver>() {
                public void on(SSManualCorrectionObserver o, SSDeckController c) {
                    o.onManualAnalyzeCorrectorTapFailed(errorCode, c);
                }
            }, false);
        }
    }
    //endregion

    //region Cues
    public double getCuePointForCueIndex(int deckId, int cueIndex) {
        return mDecks[deckId].cuePoints[cueIndex];
    }

    public void setCuePointForCueIndex(int deckId, int cueIndex) {
        mDecks[deckId].cuePoints[cueIndex] = position(mDecks[deckId]);
    }

    public void setCuePositionForCueIndex(int deckId, double percentage, int cueIndex) {
        mDecks[deckId].cuePoints[cueIndex] = percentage * mDecks[deckId].totalFrames;
    }

    public void removeCuePositionForCueIndex(int deckId, int cueIndex) {
        mDecks[deckId].cuePoints[cueIndex] = -1;
    }

    public int getCueModeForCueIndex(int deckId, int cueIndex) {
        return mDecks[deckId].cueModes[cueIndex];
    }

    public void setCueMode(int deckId, int mode, int cueIndex) {
        mDecks[deckId].cueModes[cueIndex] = mode;
    }

    public int getCueJumpModeForCueIndex(int deckId, int cueIndex) {
        return mDecks[deckId].cueJumpModes[cueIndex];
    }

    public void setCueJumpMode(int deckId, int freezeMode, int cueIndex) {
        mDecks[deckId].cueJumpModes[cueIndex] = freezeMode;
    }

    public boolean isCuePressForCueIndex(int deckId, int cueIndex) {
        return mDecks[deckId].cuePress[cueIndex];
    }

    /**
     * Pressing a set cue moves the read position to it.
     */
    public void setCuePress(int deckId, int cueIndex, boolean isPress) {
        Deck d = mDecks[deckId];
        d.cuePress[cueIndex] = isPress;
        if (isPress && d.cuePoints[cueIndex] >= 0) {
            seekToFrame(deckId, d.cuePoints[cueIndex]);
        }
    }
    //endregion

    //region Loops and rolls
    public boolean isLoopActive(int deckId) {
        return mDecks[deckId].loopActive;
    }

    /**
     * A loop needs both ends. With jump mode 2 a position outside it jumps to its start.
     */
    public void setLoopActive(int deckId, boolean active) {
        Deck d = mDecks[deckId];
        rebase(d);
        d.loopActive = active && d.loopIn >= 0 && d.loopOut > d.loopIn;
        if (d.loopActive && d.loopJumpMode == 2 && (d.position < d.loopIn || d.position > d.loopOut)) {
            d.position = d.loopIn;
        }
        scheduleEnd(deckId);
    }

    public double getLoopIn(int deckId) {
        return mDecks[deckId].loopIn;
    }

    public double getLoopOut(int deckId) {
        return mDecks[deckId].loopOut;
    }

    public void setLoopIn(int deckId, double milliseconds) {
        mDecks[deckId].loopIn = milliseconds * frameRate() / 1000;
    }

    public void setLoopOut(int deckId, double milliseconds) {
        mDecks[deckId].loopOut = milliseconds * frameRate() / 1000;
    }

    public void setLoopInToClosestBeat(int deckId, double millisecond) {
        mDecks[deckId].loopIn = closestBeat(mDecks[deckId], millisecond * frameRate() / 1000);
    }

    public void setLoopOutToClosestBeat(int deckId, double millisecond) {
        mDecks[deckId].loopOut = closestBeat(mDecks[deckId], millisecond * frameRate() / 1000);
    }

    public void unsetLoopIn(int deckId) {
        mDecks[deckId].loopIn = -1;
        setLoopActive(deckId, false);
    }

    public void unsetLoopOut(int deckId) {
        mDecks[deckId].loopOut = -1;
        setLoopActive(deckId, false);
    }

    public int getLoopJumpMode(int deckId) {
        return mDecks[deckId].loopJumpMode;
    }

    public void setLoopJumpMode(int deckId, int loopJumpMode) {
        mDecks[deckId].loopJumpMode = loopJumpMode;
    }

    public int getLoopStandardLength(int deckId) {
        return mDecks[deckId].loopStandardLength;
    }

    public void setLoopFromCurrentPositionWithStandardLength(int deckId, int beatNumber) {
        startLoop(deckId, position(mDecks[deckId]), beatNumber);
    }

    public void setLoopFromClosestBeatWithStandardLength(int deckId, int beatNumber) {
        startLoop(deckId, closestBeat(mDecks[deckId], position(mDecks[deckId])), beatNumber);
    }

    public void setLoopEndWithStandardLength(int deckId, int loopLengthBeat) {
        Deck d = mDecks[deckId];
        if (d.loopIn >= 0 && beatFrames(d) > 0) {
            d.loopStandardLength = loopLengthBeat;
            d.loopOut = d.loopIn + standardLengthBeats(loopLengthBeat) * beatFrames(d);
            scheduleEnd(deckId);
        }
    }

    public void setLoopEndWithHalfLoopLength(int deckId) {
        Deck d = mDecks[deckId];
        if (d.loopIn >= 0 && d.loopOut > d.loopIn) {
            d.loopOut = d.loopIn + (d.loopOut - d.loopIn) / 2;
        }
    }

    public void setLoopEndWithTwiceLoopLength(int deckId) {
        Deck d = mDecks[deckId];
        if (d.loopIn >= 0 && d.loopOut > d.loopIn) {
            d.loopOut = Math.min(d.totalFrames, d.loopIn + (d.loopOut - d.loopIn) * 2);
        }
    }

    public boolean isRollActive(int deckId) {
        return mDecks[deckId].rollActive;
    }

    public int getRollBpmRatio(int deckId) {
        return mDecks[deckId].rollBpmRatio;
    }

    public double getRollIn(int deckId) {
        return mDecks[deckId].rollIn;
    }

    public double getRollOut(int deckId) {
        return mDecks[deckId].rollOut;
    }

    public void startRollWithBpmRatio(int deckId, int bpmSigDivisor) {
        Deck d = mDecks[deckId];
        d.rollActive = true;
        d.rollBpmRatio = bpmSigDivisor;
        d.rollIn = position(d);
        d.rollOut = d.rollIn + (bpmSigDivisor > 0 ? beatFrames(d) / bpmSigDivisor : 0);
    }

    public void stopRoll(int deckId) {
        mDecks[deckId].rollActive = false;
    }

    public boolean isRollFilterActive(int deckId) {
        return mDecks[deckId].rollFilterActive;
    }

    public int getRollFilterBpmRatio(int deckId) {
        return mDecks[deckId].rollFilterBpmRatio;
    }

    public void startRollFilterWithBpmRatio(int deckId, int bpmSigDivisor) {
        mDecks[deckId].rollFilterActive = true;
        mDecks[deckId].rollFilterBpmRatio = bpmSigDivisor;
    }

    public void stopRollFilter(int deckId) {
        mDecks[deckId].rollFilterActive = false;
    }
    //endregion

    //region Scratch and vinyl
    /** The record is held at {@code angle} (radians); the angles written later into the scratch memory turn it. */
    public void setScratchStart(int deckId, float angle) {
        mDecks[deckId].scratchMemory.putFloat(0, angle);
        rebase(mDecks[deckId]);
        mDecks[deckId].scratchActive = true;
    }

    public void setScratchEnd(int deckId) {
        rebase(mDecks[deckId]);
        mDecks[deckId].scratchActive = false;
        scheduleEnd(deckId);
    }

    public boolean isScratchActive(int deckId) {
        return mDecks[deckId].scratchActive;
    }

    public int getScratchMode(int deckId) {
        return mDecks[deckId].scratchMode;
    }

    public void setScratchMode(int deckId, final int scratchMode) {
        mDecks[deckId].scratchMode = scratchMode;
        tell(deckId, SSScratchObserver.Mode.class, new Call<SSScratchObserver.Mode>() {
            public void on(SSScratchObserver.Mode o, SSDeckController c) {
                o.onScratchModeChanged(scratchMode, c);
            }
        }, false);
    }

    public float getScratchSmoothnessFactor(int deckId) {
        return mDecks[deckId].scratchSmoothnessFactor;
    }

    public void setScratchSmoothnessFactor(int deckId, float scratchSmoothnessFactor) {
        mDecks[deckId].scratchSmoothnessFactor = scratchSmoothnessFactor;
    }

    public int getSeekMode(int deckId) {
        return mDecks[deckId].seekMode;
    }

    public void setSeekMode(int deckId, int seekMode) {
        mDecks[deckId].seekMode = seekMode;
    }

    public int getVinylMode(int deckId) {
        return mDecks[deckId].vinylMode;
    }

    public void setVinylMode(int deckId, int vinylMode) {
        mDecks[deckId].vinylMode = vinylMode;
    }

    public boolean isInertiaActive(int deckId) {
        return mDecks[deckId].inertiaActive;
    }

    /** Inertia starts as the finger lets the record go: the scratch ends (no spin-up is simulated). */
    public void setInertiaActive(int deckId, boolean inertiaActive) {
        mDecks[deckId].inertiaActive = inertiaActive;
        if (inertiaActive && mDecks[deckId].scratchActive) {
            setScratchEnd(deckId);
        }
    }

    public float getInertiaFactor(int deckId) {
        return mDecks[deckId].inertiaFactor;
    }

    public void setInertiaFactor(int deckId, float factor) {
        mDecks[deckId].inertiaFactor = factor;
    }

    public float getQuickStartFactor(int deckId) {
        return mDecks[deckId].quickStartFactor;
    }

    public void setQuickStartFactor(int deckId, float factor) {
        mDecks[deckId].quickStartFactor = factor;
    }

    public boolean isDoubleFlipActive(int deckId) {
        return mDecks[deckId].doubleFlipActive;
    }

    public void setDoubleFlipActive(int deckId, boolean isActive) {
        mDecks[deckId].doubleFlipActive = isActive;
    }

    public int getCurrentDoubleFlipIndex(int deckId) {
        return mDecks[deckId].currentDoubleFlipIndex;
    }
    //endregion

    //region Effects
    public boolean isAbsorbActive(int deckId) {
        return mDecks[deckId].absorbActive;
    }

    public void setAbsorbActive(int deckId, final boolean active) {
        mDecks[deckId].absorbActive = active;
        tell(deckId, SSAbsorbObserver.State.class, new Call<SSAbsorbObserver.State>() {
            public void on(SSAbsorbObserver.State o, SSDeckController c) {
                o.onAbsorbActiveChanged(active, c);
            }
        }, false);
    }

    public boolean isAbsorbAutoSequenceActive(int deckId) {
        return mDecks[deckId].absorbAutoSequenceActive;
    }

    public void setAbsorbAutoSequenceActive(int deckId, final boolean active) {
        mDecks[deckId].absorbAutoSequenceActive = active;
        tell(deckId, SSAbsorbObserver.State.class, new Call<SSAbsorbObserver.State>() {
            public void on(SSAbsorbObserver.State o, SSDeckController c) {
                o.onAbsorbAutoSequenceActiveChanged(active, c);
            }
        }, false);
    }

    public float getAbsorbLHFreq(int deckId) {
        return mDecks[deckId].absorbLHFreq;
    }

    public void setAbsorbLHFreq(int deckId, final float value) {
        mDecks[deckId].absorbLHFreq = value;
        tell(deckId, SSAbsorbObserver.Params.class, new Call<SSAbsorbObserver.Params>() {
            public void on(SSAbsorbObserver.Params o, SSDeckController c) {
                o.onAbsorbLHFreqChanged(value, c);
            }
        }, false);
    }

    public boolean isEchoActive(int deckId) {
        return mDecks[deckId].echoActive;
    }

    public void setEchoActive(int deckId, final boolean active) {
        mDecks[deckId].echoActive = active;
        tell(deckId, SSEchoObserver.State.class, new Call<SSEchoObserver.State>() {
            public void on(SSEchoObserver.State o, SSDeckController c) {
                o.onEchoActiveChanged(active, c);
            }
        }, false);
    }

    public float getEchoAmount(int deckId) {
        return mDecks[deckId].echoAmount;
    }

    public void setEchoAmount(int deckId, float value) {
        mDecks[deckId].echoAmount = value;
    }

    public float getEchoDelayRatio(int deckId) {
        return mDecks[deckId].echoDelayRatio;
    }

    public void setEchoDelayRatio(int deckId, float value) {
        mDecks[deckId].echoDelayRatio = value;
    }

    public float getEchoX(int deckId) {
        return mDecks[deckId].echoX;
    }

    public float getEchoY(int deckId) {
        return mDecks[deckId].echoY;
    }

    public void setEchoXandY(int deckId, float percentageX, float percentageY) {
        mDecks[deckId].echoX = percentageX;
        mDecks[deckId].echoY = percentageY;
    }

    public boolean isEchoOutActive(int deckId) {
        return mDecks[deckId].echoOutActive;
    }

    public void setEchoOutActive(int deckId, final boolean active) {
        mDecks[deckId].echoOutActive = active;
        tell(deckId, SSEchoOutObserver.State.class, new Call<SSEchoOutObserver.State>() {
            public void on(SSEchoOutObserver.State o, SSDeckController c) {
                o.onEchoOutActiveChanged(active, c);
            }
        }, false);
    }

    public boolean isPhaserActive(int deckId) {
        return mDecks[deckId].phaserActive;
    }

    public void setPhaserActive(int deckId, final boolean active) {
        mDecks[deckId].phaserActive = active;
        tell(deckId, SSPhaserObserver.State.class, new Call<SSPhaserObserver.State>() {
            public void on(SSPhaserObserver.State o, SSDeckController c) {
                o.onPhaserActiveChanged(active, c);
            }
        }, false);
    }

    public float getPhaserFrequency(int deckId) {
        return mDecks[deckId].phaserFrequency;
    }

    public void setPhaserFrequency(int deckId, final float value) {
        mDecks[deckId].phaserFrequency = value;
        tell(deckId, SSPhaserObserver.Params.class, new Call<SSPhaserObserver.Params>() {
            public void on(SSPhaserObserver.Params o, SSDeckController c) {
                o.onPhaserFrequencyChanged(value, c);
            }
        }, false);
    }

    public float getPhaserDryWet(int deckId) {
        return mDecks[deckId].phaserDryWet;
    }

    public void setPhaserDryWet(int deckId, final float value) {
        mDecks[deckId].phaserDryWet = value;
        tell(deckId, SSPhaserObserver.Params.class, new Call<SSPhaserObserver.Params>() {
            public void on(SSPhaserObserver.Params o, SSDeckController c) {
                o.onPhaserDryWetChanged(value, c);
            }
        }, false);
    }

    public float getPhaserX(int deckId) {
        return mDecks[deckId].phaserX;
    }

    public float getPhaserY(int deckId) {
        return mDecks[deckId].phaserY;
    }

    public void setPhaserXandY(int deckId, float percentageX, float percentageY) {
        mDecks[deckId].phaserX = percentageX;
        mDecks[deckId].phaserY = percentageY;
    }

    public boolean isGateActive(int deckId) {
        return mDecks[deckId].gateActive;
    }

    public void setGateActive(int deckId, boolean active) {
        mDecks[deckId].gateActive = active;
    }

    public float getGateIntervalMux(int deckId) {
        return mDecks[deckId].gateIntervalMux;
    }

    public void setGateIntervalMux(int deckId, float value) {
        mDecks[deckId].gateIntervalMux = value;
    }

    public float getGateLowGain(int deckId) {
        return mDecks[deckId].gateLowGain;
    }

    public void setGateLowGain(int deckId, float value) {
        mDecks[deckId].gateLowGain = value;
    }

    public float getGateX(int deckId) {
        return mDecks[deckId].gateX;
    }

    public float getGateY(int deckId) {
        return mDecks[deckId].gateY;
    }

    public void setGateXandY(int deckId, float percentageX, float percentageY) {
        mDecks[deckId].gateX = percentageX;
        mDecks[deckId].gateY = percentageY;
    }

    public boolean isResonatorActive(int deckId) {
        return mDecks[deckId].resonatorActive;
    }

    public void setResonatorActive(int deckId, final boolean active) {
        mDecks[deckId].resonatorActive = active;
        tell(deckId, SSResonatorObserver.State.class, new Call<SSResonatorObserver.State>() {
            public void on(SSResonatorObserver.State o, SSDeckController c) {
                o.onResonatorActiveChanged(active, c);
            }
        }, false);
    }

    public float getResonatorDelayMS(int deckId) {
        return mDecks[deckId].resonatorDelayMS;
    }

    public void setResonatorDelayMS(int deckId, final float value) {
        mDecks[deckId].resonatorDelayMS = value;
        tell(deckId, SSResonatorObserver.Params.class, new Call<SSResonatorObserver.Params>() {
            public void on(SSResonatorObserver.Params o, SSDeckController c) {
                o.onResonatorDelayMSChanged(value, c);
            }
        }, false);
    }

    public float getResonatorDryWet(int deckId) {
        return mDecks[deckId].resonatorDryWet;
    }

    public void setResonatorDryWet(int deckId, final float value) {
        mDecks[deckId].resonatorDryWet = value;
        tell(deckId, SSResonatorObserver.Params.class, new Call<SSResonatorObserver.Params>() {
            public void on(SSResonatorObserver.Params o, SSDeckController c) {
                o.onResonatorDryWetChanged(value, c);
            }
        }, false);
    }

    public float getResonatorX(int deckId) {
        return mDecks[deckId].resonatorX;
    }

    public float getResonatorY(int deckId) {
        return mDecks[deckId].resonatorY;
    }

    public void setResonatorXandY(int deckId, float percentageX, float percentageY) {
        mDecks[deckId].resonatorX = percentageX;
        mDecks[deckId].resonatorY = percentageY;
    }

    public boolean isReverbActive(int deckId) {
        return mDecks[deckId].reverbActive;
    }

    public void setReverberationActive(int deckId, final boolean active) {
        mDecks[deckId].reverbActive = active;
        tell(deckId, SSReverbObserver.State.class, new Call<SSReverbObserver.State>() {
            public void on(SSReverbObserver.State o, SSDeckController c) {
                o.onReverbActiveChanged(active, c);
            }
        }, false);
    }

    public float getReverberationDryWet(int deckId) {
        return mDecks[deckId].reverbDryWet;
    }

    public void setReverberationDryWet(int deckId, final float value) {
        mDecks[deckId].reverbDryWet = value;
        tell(deckId, SSReverbObserver.Params.class, new Call<SSReverbObserver.Params>() {
            public void on(SSReverbObserver.Params o, SSDeckController c) {
                o.onReverbDryWetChanged(value, c);
            }
        }, false);
    }

    public float getReverberationRVT(int deckId) {
        return mDecks[deckId].reverbRVT;
    }

    public void setReverberationRVT(int deckId, final float value) {
        mDecks[deckId].reverbRVT = value;
        tell(deckId, SSReverbObserver.Params.class, new Call<SSReverbObserver.Params>() {
            public void on(SSReverbObserver.Params o, SSDeckController c) {
                o.onReverbRVTChanged(value, c);
            }
        }, false);
    }

    public float getReverberationX(int deckId) {
        return mDecks[deckId].reverbX;
    }

    public float getReverberationY(int deckId) {
        return mDecks[deckId].reverbY;
    }

    public void setReverberationXandY(int deckId, float percentageX, float percentageY) {
        mDecks[deckId].reverbX = percentageX;
        mDecks[deckId].reverbY = percentageY;
    }

    public boolean isFlangerActive(int deckId) {
        return mDecks[deckId].flangerActive;
    }

    public void setFlangerActive(int deckId, final boolean active) {
        mDecks[deckId].flangerActive = active;
        tell(deckId, SSFlangerObserver.State.class, new Call<SSFlangerObserver.State>() {
            public void on(SSFlangerObserver.State o, SSDeckController c) {
                o.onFlangerActiveChanged(active, c);
            }
        }, false);
    }

    public float getFlangerDelay(int deckId) {
        return mDecks[deckId].flangerDelay;
    }

    public void setFlangerDelay(int deckId, final float value) {
        mDecks[deckId].flangerDelay = value;
        tell(deckId, SSFlangerObserver.Params.class, new Call<SSFlangerObserver.Params>() {
            public void on(SSFlangerObserver.Params o, SSDeckController c) {
                o.onFlangerDelayChanged(value, c);
            }
        }, false);
    }

    public float getFlangerDepth(int deckId) {
        return mDecks[deckId].flangerDepth;
    }

    public void setFlangerDepth(int deckId, final float value) {
        mDecks[deckId].flangerDepth = value;
        tell(deckId, SSFlangerObserver.Params.class, new Call<SSFlangerObserver.Params>() {
            public void on(SSFlangerObserver.Params o, SSDeckController c) {
                o.onFlangerDepthChanged(value, c);
            }
        }, false);
    }

    public float getFlangerDryWet(int deckId) {
        return mDecks[deckId].flangerDryWet;
    }

    public void setFlangerDryWet(int deckId, final float value) {
        mDecks[deckId].flangerDryWet = value;
        tell(deckId, SSFlangerObserver.Params.class, new Call<SSFlangerObserver.Params>() {
            public void on(SSFlangerObserver.Params o, SSDeckController c) {
                o.onFlangerDryWetChanged(value, c);
            }
        }, false);
    }

    public float getFlangerSpeed(int deckId) {
        return mDecks[deckId].flangerSpeed;
    }

    public void setFlangerSpeed(int deckId, final float value) {
        mDecks[deckId].flangerSpeed = value;
        tell(deckId, SSFlangerObserver.Params.class, new Call<SSFlangerObserver.Params>() {
            public void on(SSFlangerObserver.Params o, SSDeckController c) {
                o.onFlangerSpeedChanged(value, c);
            }
        }, false);
    }

    public float getFlangerX(int deckId) {
        return mDecks[deckId].flangerX;
    }

    public float getFlangerY(int deckId) {
        return mDecks[deckId].flangerY;
    }

    public void setFlangerXandY(int deckId, float percentageX, float percentageY) {
        mDecks[deckId].flangerX = percentageX;
        mDecks[deckId].flangerY = percentageY;
    }

    public boolean isBlissActive(int deckId) {
        return mDecks[deckId].blissActive;
    }

    public void setBlissActive(int deckId, final boolean active) {
        mDecks[deckId].blissActive = active;
        tell(deckId, SSBlissObserver.State.class, new Call<SSBlissObserver.State>() {
            public void on(SSBlissObserver.State o, SSDeckController c) {
                o.onBlissActiveChanged(active, c);
            }
        }, false);
    }

    public float getBlissFrequency(int deckId) {
        return mDecks[deckId].blissFrequency;
    }

    public void setBlissFrequency(int deckId, final float value) {
        mDecks[deckId].blissFrequency = value;
        tell(deckId, SSBlissObserver.Params.class, new Call<SSBlissObserver.Params>() {
            public void on(SSBlissObserver.Params o, SSDeckController c) {
                o.onBlissFrequencyChanged(value, c);
            }
        }, false);
    }

    public float getBlissGain(int deckId) {
        return mDecks[deckId].blissGain;
    }

    public void setBlissGain(int deckId, final float value) {
        mDecks[deckId].blissGain = value;
        tell(deckId, SSBlissObserver.Params.class, new Call<SSBlissObserver.Params>() {
            public void on(SSBlissObserver.Params o, SSDeckController c) {
                o.onBlissGainChanged(value, c);
            }
        }, false);
    }

    public float getBlissX(int deckId) {
        return mDecks[deckId].blissX;
    }

    public float getBlissY(int deckId) {
        return mDecks[deckId].blissY;
    }

    public void setBlissXandY(int deckId, float percentageX, float percentageY) {
        mDecks[deckId].blissX = percentageX;
        mDecks[deckId].blissY = percentageY;
    }

    public boolean isBeatGridActive(int deckId) {
        return mDecks[deckId].beatGridActive;
    }

    public void setBeatGridActive(int deckId, final boolean active) {
        mDecks[deckId].beatGridActive = active;
        tell(deckId, SSBeatGridObserver.State.class, new Call<SSBeatGridObserver.State>() {
            public void on(SSBeatGridObserver.State o, SSDeckController c) {
                o.onBeatGridStatusDidChanged(active, c);
            }
        }, false);
    }

    public int[] getBeatGridMatrice(int deckId) {
        return mDecks[deckId].beatGridMatrice;
    }

    public void setBeatGridMatrice(int deckId, int[] matrice) {
        mDecks[deckId].beatGridMatrice = matrice;
    }

    public int getBeatGridPreset(int deckId) {
        return mDecks[deckId].beatGridPreset;
    }

    public void setBeatGridPreset(int deckId, int preset) {
        mDecks[deckId].beatGridPreset = preset;
    }

    /** Progress (0..1) of the read position through the current bar of four beats. */
    public float getCurrentBeatGridProgressRatio(int deckId) {
        Deck d = mDecks[deckId];
        double bar = 4 * beatFrames(d);
        return bar > 0 ? (float) ((position(d) % bar) / bar) : 0f;
    }

    public float getCurrentSequenceProgress(int deckId) {
        return getCurrentBeatGridProgressRatio(deckId);
    }

    public boolean isCvTkFilterActive(int deckId) {
        return mDecks[deckId].cvTkFilterActive;
    }

    public void setCvTkFilterActive(int deckId, boolean active) {
        mDecks[deckId].cvTkFilterActive = active;
    }

    public float getCvTkFilterX(int deckId) {
        return mDecks[deckId].cvTkFilterX;
    }

    public float getCvTkFilterY(int deckId) {
        return mDecks[deckId].cvTkFilterY;
    }

    public void setCvTkFilterXandY(int deckId, float x, float y) {
        mDecks[deckId].cvTkFilterX = x;
        mDecks[deckId].cvTkFilterY = y;
    }

    /** Low cut, 0..1, set by X. */
    public float getCvTkFilterLF(int deckId) {
        return mDecks[deckId].cvTkFilterX;
    }

    /** High cut, 0..1, set by Y. */
    public float getCvTkFilterHF(int deckId) {
        return mDecks[deckId].cvTkFilterY;
    }

    public float getRealCvTkFilterLF(int deckId) {
        return hertz(mDecks[deckId].cvTkFilterX);
    }

    public float getRealCvTkFilterHF(int deckId) {
        return hertz(mDecks[deckId].cvTkFilterY);
    }

    public boolean isDvTkFilterActive(int deckId) {
        return mDecks[deckId].dvTkFilterActive;
    }

    public void setDvTkFilterActive(int deckId, boolean active) {
        mDecks[deckId].dvTkFilterActive = active;
    }

    public float getDvTkFilterX(int deckId) {
        return mDecks[deckId].dvTkFilterX;
    }

    public float getDvTkFilterY(int deckId) {
        return mDecks[deckId].dvTkFilterY;
    }

    public void setDvTkFilterXandY(int deckId, float x, float y) {
        mDecks[deckId].dvTkFilterX = x;
        mDecks[deckId].dvTkFilterY = y;
    }

    public float getDvTkFilterLF(int deckId) {
        return mDecks[deckId].dvTkFilterX;
    }

    public float getDvTkFilterHF(int deckId) {
        return mDecks[deckId].dvTkFilterY;
    }

    public float getRealDvTkFilterLF(int deckId) {
        return hertz(mDecks[deckId].dvTkFilterX);
    }

    public float getRealDvTkFilterHF(int deckId) {
        return hertz(mDecks[deckId].dvTkFilterY);
    }
    //endregion

    //region Internals
    private static int frameRate() {
        return SSDeviceFeature.getInstance().getFrameRate();
    }

    private static float eqDb(float percentage) {
        return EQ_DB_MIN + percentage * (EQ_DB_MAX - EQ_DB_MIN);
    }

    /** 0..1 on a log scale from 20 Hz to 20 kHz. */
    private static float hertz(float value) {
        return (float) (20 * Math.pow(1000, value));
    }

    /** Frames of one beat of the track (pitch 1), or 0 without a BPM. */
    private static double beatFrames(Deck d) {
        return d.bpm > 0 ? 60.0 / d.bpm * frameRate() : 0;
    }

    /**
     * Beats of a standard loop length, given as the loop buttons' size index: 7 is one beat and
     * each step doubles (1 is 1/64 beat, 14 is 128 beats).
     */
    private static double standardLengthBeats(int lengthIndex) {
        return Math.pow(2, lengthIndex - 7);
    }

    private static double closestBeat(Deck d, double frame) {
        double beat = beatFrames(d);
        return beat > 0 ? Math.round(frame / beat) * beat : frame;
    }

    private void startLoop(int deckId, double loopIn, int beatNumber) {
        Deck d = mDecks[deckId];
        if (beatFrames(d) <= 0) {
            return;
        }
        rebase(d);
        d.loopIn = loopIn;
        d.loopOut = Math.min(d.totalFrames, loopIn + standardLengthBeats(beatNumber) * beatFrames(d));
        d.loopStandardLength = beatNumber;
        d.loopActive = d.loopOut > d.loopIn;
        scheduleEnd(deckId);
    }

    private static void applyAnalyse(Deck d, SoundSystemPreloadAnalyseData data) {
        d.bpm = data == null ? 0 : data.getBpm();
        d.key = data == null ? 0 : data.getKey();
        d.loudness = data == null ? 0 : data.getLoudness();
        d.analyseVersion = data == null ? 0 : data.getVersion();
        d.beatSequenceOffset = (char) (data == null ? 0 : data.getBeatSequenceOffset());
        d.beatList = data == null || data.getBeatList() == null ? new float[0] : data.getBeatList();
        d.xCorr = data == null || data.getXcorr() == null ? new float[0] : data.getXcorr();
    }

    /**
     * The stub runs no analysis of the audio, unlike the native engine, which analyses the decoded
     * track. It reports the analysis as started and then complete straight away. The BPM it
     * reports is whatever the deck already holds, which comes from the preload data, the file's
     * own value or a manual correction, and the second value it reports is always 0.
     */
    private void completeAnalyse(int deckId) {
        final Deck d = mDecks[deckId];
        tell(deckId, SSAnalyseObserver.class, new Call<SSAnalyseObserver>() {
            public void on(SSAnalyseObserver o, SSDeckController c) {
                o.onComputationStarted(c);
            }
        }, true);
        d.computationComplete = true;
        final float bpm = d.bpm;
        tell(deckId, SSAnalyseObserver.class, new Call<SSAnalyseObserver>() {
            public void on(SSAnalyseObserver o, SSDeckController c) {
                o.onComputationComplete(bpm, 0, c);
            }
        }, true);
    }

    /**
     * The read position now: while scratched it follows the record's turn since the angle it last
     * followed (clockwise is forward, one turn of a 33 1/3 rpm record is 1.8 s, the shortest way
     * between the angles); else it moves with the clock while the deck plays, wraps inside an active
     * loop, and stays within the track.
     */
    private static double position(Deck d) {
        if (d.scratchActive) {
            float angle = d.scratchMemory.getFloat(0);
            double turns = Math.IEEEremainder(angle - d.scratchAngle, 2 * Math.PI) / (2 * Math.PI);
            d.scratchAngle = angle;
            d.position = Math.max(0, Math.min(d.position + turns * 1.8 * frameRate(), d.totalFrames));
            return d.position;
        }
        if (!d.playing) {
            return d.position;
        }
        // The stub derives the read position from the time elapsed since the last rebase, scaled
        // by pitch. It does not come from rendered audio, because the stub decodes and plays
        // nothing, unlike the native engine, which advances as it renders sound.
        double moved = (SystemClock.uptimeMillis() - d.positionTime) / 1000.0 * frameRate() * d.pitch;
        double position = d.position + (d.reverse ? -moved : moved);
        if (d.loopActive && d.position <= d.loopOut && position >= d.loopOut) {
            position = d.loopIn + (position - d.loopIn) % (d.loopOut - d.loopIn);
        }
        return Math.max(0, Math.min(position, d.totalFrames));
    }

    private static void rebase(Deck d) {
        d.position = position(d);
        d.positionTime = SystemClock.uptimeMillis();
        d.scratchAngle = d.scratchMemory.getFloat(0);
    }

    private void setPlaying(final int deckId, final boolean playing) {
        Deck d = mDecks[deckId];
        rebase(d);
        d.playing = playing;
        scheduleEnd(deckId);
        tell(deckId, SSPlayingStatusObserver.class, new Call<SSPlayingStatusObserver>() {
            public void on(SSPlayingStatusObserver o, SSDeckController c) {
                o.onPlayingStatusDidChange(playing, c);
            }
        }, false);
    }

    /**
     * Plans the end-of-track check for when the playing deck reaches an end of its track.
     */
    private void scheduleEnd(final int deckId) {
        final Deck d = mDecks[deckId];
        if (d.endCheck != null) {
            mHandler.removeCallbacks(d.endCheck);
            d.endCheck = null;
        }
        if (!d.playing || d.scratchActive || d.loopActive || d.pitch <= 0) {
            return;
        }
        double framesLeft = d.reverse ? position(d) : d.totalFrames - position(d);
        long delay = (long) Math.ceil(framesLeft / (frameRate() * d.pitch) * 1000);
        d.endCheck = new Runnable() {
            public void run() {
                d.endCheck = null;
                double position = position(d);
                if (d.playing && (d.reverse ? position <= 0 : position >= d.totalFrames)) {
                    setPlaying(deckId, false);
                    tell(deckId, SSPlayingStatusObserver.class, new Call<SSPlayingStatusObserver>() {
                        public void on(SSPlayingStatusObserver o, SSDeckController c) {
                            o.onEndOfMusic(c);
                        }
                    }, false);
                } else {
                    scheduleEnd(deckId);
                }
            }
        };
        mHandler.postDelayed(d.endCheck, Math.max(delay, 1));
    }

    /**
     * Tells the observers of the given type, on every controller of the deck, on the main thread;
     * later: always posted (as the engine's own thread would), else run at once when on it.
     */
    private <T> void tell(int deckId, final Class<T> type, final Call<T> call, boolean later) {
        for (final SSDeckController controller : new ArrayList<>(mDecks[deckId].controllers)) {
            final SSDeckControllerCallbackManager manager = controller.getSSDeckControllerCallbackManager();
            manager.dispatch(new Runnable() {
                public void run() {
                    for (T observer : manager.observers(type)) {
                        call.on(observer, controller);
                    }
                }
            }, later);
        }
    }
    //endregion
}
