/* Stand-in for the native audio engine (no audio processing): reads the length, the tagged BPM and the level of a loaded file. */
package com.belberio.android.sdk.soundsystem.library.deck;

import android.media.MediaMetadataRetriever;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.SecretKeySpec;

/**
 * Length (ms), tagged BPM and, for 8- or 16-bit PCM WAVE, loudness (RMS level in dB full scale)
 * of an audio file. The length comes from MediaMetadataRetriever, else from
 * the file's own header: a RIFF/WAVE header, or the first MPEG audio frame of an MP3 (its bit rate
 * against the file size). A file encrypted with a key (AES/ECB/NoPadding) is read through the cipher.
 */
class TrackFileInfo {

    private static final int[] MP3_BITRATES_V1 = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
    private static final int[] MP3_BITRATES_V2 = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};

    long durationMs;
    float bpm;
    float loudness;

    /**
     * @throws IOException when the file can't be read or its length can't be found
     */
    TrackFileInfo(String path, byte[] key) throws IOException {
        File file = new File(path);
        if (!file.isFile()) {
            throw new IOException("File not found: " + path);
        }
        if (key == null) {
            durationMs = retrieverDuration(path);
        }
        InputStream in = new BufferedInputStream(new FileInputStream(file));
        try {
            if (key != null) {
                Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
                in = new CipherInputStream(in, cipher);
            }
            readHeader(in, file.length());
        } catch (java.security.GeneralSecurityException | IOException e) {
            // A header that can't be read leaves the length the retriever gave, if any.
        } finally {
            in.close();
        }
        if (durationMs <= 0) {
            throw new IOException("Unknown audio format: " + path);
        }
    }

    private static long retrieverDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private void readHeader(InputStream in, long fileLength) throws IOException {
        byte[] head = readUpTo(in, 10);
        if (head.length == 10 && head[0] == 'R' && head[1] == 'I' && head[2] == 'F' && head[3] == 'F') {
            readUpTo(in, 2); // rest of "WAVE"
            readWave(new DataInputStream(in));
            return;
        }
        long offset = 0;
        byte[] window;
        if (head.length == 10 && head[0] == 'I' && head[1] == 'D' && head[2] == '3') {
            int tagSize = syncSafe(head, 6);
            byte[] tag = readUpTo(in, tagSize);
            if ((head[5] & 0x40) == 0) {
                readTagBpm(tag, head[3]);
            }
            offset = 10 + tagSize;
            window = readUpTo(in, 65536);
        } else {
            byte[] rest = readUpTo(in, 65536);
            window = new byte[head.length + rest.length];
            System.arraycopy(head, 0, window, 0, head.length);
            System.arraycopy(rest, 0, window, head.length, rest.length);
        }
        // The first MPEG Layer III frame header: 11 sync bits, then the bit rate of the stream.
        for (int i = 0; i + 2 < window.length; i++) {
            int b1 = window[i + 1] & 0xFF, b2 = window[i + 2] & 0xFF;
            if ((window[i] & 0xFF) == 0xFF && (b1 & 0xE0) == 0xE0 && ((b1 >> 1) & 3) == 1
                    && (b2 >> 4) > 0 && (b2 >> 4) < 15 && ((b2 >> 2) & 3) != 3) {
                int kbps = (((b1 >> 3) & 3) == 3 ? MP3_BITRATES_V1 : MP3_BITRATES_V2)[b2 >> 4];
                if (durationMs <= 0) {
                    durationMs = (fileLength - offset - i) * 8 / kbps;
                }
                return;
            }
        }
    }

    private static byte[] readUpTo(InputStream in, int count) throws IOException {
        byte[] buffer = new byte[count];
        int read = 0;
        int n;
        while (read < count && (n = in.read(buffer, read, count - read)) > 0) {
            read += n;
        }
        if (read == count) {
            return buffer;
        }
        byte[] part = new byte[read];
        System.arraycopy(buffer, 0, part, 0, read);
        return part;
    }

    /**
     * Walks the chunks of a RIFF/WAVE file to its end: "fmt " gives the byte rate, "data" the
     * length, and an "id3 " chunk the tagged BPM.
     */
    private void readWave(DataInputStream in) throws IOException {
        int byteRate = 0;
        int bitsPerSample = 0;
        byte[] chunk = new byte[8];
        while (true) {
            in.readFully(chunk);
            String id = new String(chunk, 0, 4, "ISO-8859-1");
            long size = littleEndian(chunk, 4);
            if (id.equals("fmt ") || id.equalsIgnoreCase("id3 ")) {
                byte[] content = new byte[(int) size];
                in.readFully(content);
                if (id.equals("fmt ")) {
                    byteRate = (int) littleEndian(content, 8);
                    bitsPerSample = content[14] & 0xFF;
                } else if (size > 10 && content[0] == 'I' && content[1] == 'D' && content[2] == '3') {
                    readTagBpm(Arrays.copyOfRange(content, 10, content.length), content[3]);
                }
                if ((size & 1) != 0) {
                    in.skipBytes(1);
                }
            } else {
                if (id.equals("data") && byteRate > 0 && durationMs <= 0) {
                    durationMs = size * 1000 / byteRate;
                }
                if (id.equals("data") && (bitsPerSample == 8 || bitsPerSample == 16)) {
                    int bytes = bitsPerSample / 8;
                    long count = size / bytes;
                    double sum = 0;
                    for (long i = 0; i < count; i++) {
                        double sample = bytes == 1 ? in.readUnsignedByte() - 128 : Short.reverseBytes(in.readShort());
                        sum += sample * sample;
                    }
                    double fullScale = bytes == 1 ? 128 : 32768;
                    loudness = (float) (20 * Math.log10(Math.max(1, Math.sqrt(sum / Math.max(1, count))) / fullScale));
                    in.skipBytes((int) (size - count * bytes + (size & 1)));
                } else {
                    in.skipBytes((int) (size + (size & 1)));
                }
            }
        }
    }

    /**
     * The BPM of an ID3v2.3/2.4 tag's TBPM frame, if any.
     */
    private void readTagBpm(byte[] tag, int version) {
        int pos = 0;
        while (pos + 10 <= tag.length && tag[pos] != 0) {
            String id = new String(tag, pos, 4);
            int size = version >= 4 ? syncSafe(tag, pos + 4)
                    : ((tag[pos + 4] & 0xFF) << 24) | ((tag[pos + 5] & 0xFF) << 16) | ((tag[pos + 6] & 0xFF) << 8) | (tag[pos + 7] & 0xFF);
            if (size <= 0 || pos + 10 + size > tag.length) {
                return;
            }
            if (id.equals("TBPM") && size > 1) {
                try {
                    bpm = Float.parseFloat(new String(tag, pos + 11, size - 1, "ISO-8859-1").replaceAll("[^0-9.]", ""));
                } catch (Exception ignored) {
                }
                return;
            }
            pos += 10 + size;
        }
    }

    private static int syncSafe(byte[] b, int offset) {
        return ((b[offset] & 0x7F) << 21) | ((b[offset + 1] & 0x7F) << 14) | ((b[offset + 2] & 0x7F) << 7) | (b[offset + 3] & 0x7F);
    }

    private static long littleEndian(byte[] b, int offset) {
        return (b[offset] & 0xFFL) | ((b[offset + 1] & 0xFFL) << 8) | ((b[offset + 2] & 0xFFL) << 16) | ((b[offset + 3] & 0xFFL) << 24);
    }
}
