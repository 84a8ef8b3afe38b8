/*
 * Recognizes audio files by the text after the last dot in the file name, compared exactly against
 * each constant's extension. A name with no dot is never an audio file.
 */
package com.renvoza.core.media;

import com.renvoza.core.util.Preconditions;

import java.io.File;

public enum AudioFormat {
    AAC("aac"),
    FLAC("flac"),
    M4A("m4a"),
    MP2("mp2"),
    MP3("mp3"),
    OGG("ogg"),
    OPUS("opus"),
    WAV("wav"),
    WMA("wma");

    private final String extension;

    AudioFormat(String ext) {
        this.extension = ext;
    }

    public static boolean isAudioFile(File filePath) {
        Preconditions.checkNotNull(filePath);

        String fullName = filePath.getName();
        if (!fullName.contains(".")) {
            return false;
        }
        // lastIndexOf keeps only the final suffix, so "mix.tar.mp3" yields "mp3" and matches,
        // while "track." yields an empty string and matches nothing.
        String ext = fullName.substring(fullName.lastIndexOf(".") + 1);

        AudioFormat[] values = AudioFormat.values();

        for (AudioFormat format :
                values) {
            if (format.extension.equals(ext)) {
                return true;
            }
        }

        return false;
    }
}
