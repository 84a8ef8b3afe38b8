package com.belberio.android.sdk.multisource.datamodels;

/**
 * A track of a music source.
 */
public interface Track extends Data {

    /**
     * Fills this track with the values of a json string written by {@link #toJson()}.
     */
    void fromJson(String json);

    String toJson();

    float getBPM();

    void setBPM(float bpm);

    String getTrackName();

    String getTrackArtist();

    String getTrackAlbum();

    /**
     * @return the length of the track in milliseconds.
     */
    long getTrackDuration();

    /**
     * @return the length of the track as text, see {@link Tracks#buildReadableDuration(int)}.
     */
    String getTrackReadableDuration();
}
