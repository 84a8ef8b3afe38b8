/*
 * Holds one track's analysis values for preloading: beat list, bpm, key, loudness,
 * cross-correlation data, beat sequence offset and version. PreLoadDataUtils fills it from a deck
 * controller or from parsed JSON and reads it through the getters when serializing. The
 * constructor and setters store the given array references without copying, so later changes to an
 * array passed in show through the getters.
 */
package com.belberio.android.sdk.soundsystem.library.utils.preloaddata;

/**
 * Storage for the analyse data of preload data.
 */
public class SoundSystemPreloadAnalyseData {
    private float[] mBeatList;
    /**
     * Kept apart from mBeatList; nothing here checks that it equals the array's length.
     */
    private int mBeatListLength;
    private float mBpm;
    private int mKey;
    private float mLoudness;
    private float[] mXcorr;
    /**
     * Like mBeatListLength, independent of the mXcorr array's actual length.
     */
    private int mXcorrLength;
    private int mBeatSequenceOffset;
    private int mVersion;

    /**
     * Parameter order differs from the field order: xcorr follows key, and loudness comes last.
     */
    public SoundSystemPreloadAnalyseData(float[] beatList, int beatListLength, float bpm, int key,
            float[] xcorr, int xcorrLength, int beatSequenceOffset, int version, float loudness) {
        mBeatList = beatList;
        mBeatListLength = beatListLength;
        mBpm = bpm;
        mKey = key;
        mXcorr = xcorr;
        mXcorrLength = xcorrLength;
        mBeatSequenceOffset = beatSequenceOffset;
        mVersion = version;
        mLoudness = loudness;
    }

    /**
     * Fields keep Java defaults, null arrays and zero numbers, until set; PreLoadDataUtils relies
     * on this when loudness is absent.
     */
    public SoundSystemPreloadAnalyseData() {
    }

    public float[] getBeatList() {
        return mBeatList;
    }

    public int getBeatListLength() {
        return mBeatListLength;
    }

    public float getBpm() {
        return mBpm;
    }

    public int getKey() {
        return mKey;
    }

    public float getLoudness() {
        return mLoudness;
    }

    public float[] getXcorr() {
        return mXcorr;
    }

    public int getXcorrLength() {
        return mXcorrLength;
    }

    public int getBeatSequenceOffset() {
        return mBeatSequenceOffset;
    }

    public int getVersion() {
        return mVersion;
    }

    public void setBeatList(float[] beatList) {
        this.mBeatList = beatList;
    }

    public void setBeatListLength(int beatListLength) {
        this.mBeatListLength = beatListLength;
    }

    public void setBpm(float bpm) {
        this.mBpm = bpm;
    }

    public void setKey(int key) {
        this.mKey = key;
    }

    public void setLoudness(float loudness) {
        mLoudness = loudness;
    }

    public void setXcorr(float[] xcorr) {
        this.mXcorr = xcorr;
    }

    public void setXcorrLength(int xcorrLength) {
        this.mXcorrLength = xcorrLength;
    }

    public void setBeatSequenceOffset(int beatSequenceOffset) {
        this.mBeatSequenceOffset = beatSequenceOffset;
    }

    public void setVersion(int version) {
        this.mVersion = version;
    }
}
