package com.renvoza.core.models;

import android.net.Uri;

import com.belberio.android.sdk.multisource.local.data.LocalTrack;

/**
 * A local audio file that the media library does not list, opened from the folder browser. It is
 * known by its file uri, which is also its data id, and carries the file's own metadata.
 */
public class FakeLocalTrack extends LocalTrack {

    /**
     * @param uri      the file uri, e.g. "file:/sdcard/Music/a.mp3".
     * @param duration the duration in milliseconds as text; null or unreadable gives 0.
     */
    public FakeLocalTrack(String uri, String title, String artist, String album, String duration) {
        // The folder browser's source id: DeckManager plays such a track from the path of its uri.
        mSourceId = -1223;
        setMusicUrl(uri);
        setTitle(title);
        setArtist(artist);
        setAlbum(album);
        setDuration(parseDuration(duration));
    }

    private static int parseDuration(String duration) {
        try {
            return duration == null ? 0 : Integer.parseInt(duration);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public Uri getUri() {
        return Uri.parse(getMusicUrl());
    }

    @Override
    public String getDataId() {
        return getMusicUrl();
    }
}
