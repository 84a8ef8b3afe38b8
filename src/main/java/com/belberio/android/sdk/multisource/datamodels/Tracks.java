package com.belberio.android.sdk.multisource.datamodels;

import java.util.Locale;

/**
 * Helpers for tracks.
 */
public final class Tracks {

    private Tracks() {
    }

    /**
     * @return the duration of the track as text, see {@link #buildReadableDuration(int)}.
     */
    public static String buildReadableDuration(Track track) {
        return buildReadableDuration((int) track.getTrackDuration());
    }

    /**
     * Formats a duration in milliseconds: 65000 gives "01:05" and 3725000 gives "1:02:05".
     */
    public static String buildReadableDuration(int milliseconds) {
        int totalSeconds = Math.max(milliseconds, 0) / 1000;
        int hours = totalSeconds / 3600;
        int minutes = (totalSeconds / 60) % 60;
        int seconds = totalSeconds % 60;
        if (hours != 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }
}
