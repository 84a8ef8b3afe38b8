/* Stand-in for the native audio engine's recorder and MP3 encoder (no audio processing). */
package com.belberio.android.sdk.soundsystem.library.lame;

import android.content.Context;

import com.belberio.android.sdk.soundsystem.library.event.SSEncodingListener;
import com.belberio.android.sdk.soundsystem.library.turntable.SSTurntableController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * Records the mix of the turntable into a WAV file, and exports a WAV file to MP3. The turntable
 * renders silence, so the export writes MPEG-1 Layer III frames of silence (128 kbit/s) for the
 * length of the input.
 */
public class SSEncodingUtils {

    private static final int ENCODING_ERROR = -1;
    private static final int FRAMES_PER_MP3_FRAME = 1152;
    private static final int BITRATE = 128000;

    private static SSTurntableController sRecordingTurntable;
    private static File sRecordFile;

    /**
     * Starts recording the turntable into a new WAV file in the app's folder dirName.
     */
    public static void startRecord(Context context, SSTurntableController turntableController, String dirName) {
        File dir = new File(context.getFilesDir(), dirName);
        dir.mkdirs();
        sRecordFile = new File(dir, "record_" + System.currentTimeMillis() + ".wav");
        sRecordingTurntable = turntableController;
        turntableController.startRecord(sRecordFile.getAbsolutePath());
    }

    /**
     * Stops the recording and returns its file.
     */
    public static File stopRecord() {
        if (sRecordingTurntable != null) {
            sRecordingTurntable.stopRecord();
            sRecordingTurntable = null;
        }
        return sRecordFile;
    }

    /**
     * Encodes the WAV file inPath into outDir/mp3Name on a worker thread, telling the listener of its
     * progress (0..1) and of its end.
     */
    public static void exportToMp3(final String inPath, final String outDir, final String mp3Name,
                                   final EncodingParams params, String dataId, final SSEncodingListener listener) {
        new Thread(new Runnable() {
            public void run() {
                File out = new File(outDir, mp3Name);
                try {
                    writeSilentMp3(out, wavSeconds(inPath), params.getFrameRate(), listener);
                } catch (IOException e) {
                    out.delete();
                    listener.onEncodingFailed(ENCODING_ERROR);
                    return;
                }
                listener.onEncodingCompleted(out.getAbsolutePath());
            }
        }, "SSEncodingUtils").start();
    }

    /** Length of a PCM WAV file: its data size over its byte rate. */
    private static double wavSeconds(String path) throws IOException {
        RandomAccessFile in = new RandomAccessFile(path, "r");
        try {
            byte[] header = new byte[44];
            in.readFully(header);
            if (header[0] != 'R' || header[8] != 'W' || header[36] != 'd') {
                throw new IOException("Not a PCM WAV file: " + path);
            }
            long byteRate = (header[28] & 0xFFL) | ((header[29] & 0xFFL) << 8) | ((header[30] & 0xFFL) << 16)
                    | ((header[31] & 0xFFL) << 24);
            long dataSize = (header[40] & 0xFFL) | ((header[41] & 0xFFL) << 8) | ((header[42] & 0xFFL) << 16)
                    | ((header[43] & 0xFFL) << 24);
            return byteRate == 0 ? 0 : (double) dataSize / byteRate;
        } finally {
            in.close();
        }
    }

    private static void writeSilentMp3(File out, double seconds, int frameRate, SSEncodingListener listener)
            throws IOException {
        int rateIndex = frameRate == 48000 ? 1 : frameRate == 32000 ? 2 : 0;
        int rate = rateIndex == 1 ? 48000 : rateIndex == 2 ? 32000 : 44100;
        // Header: sync, MPEG-1, Layer III, no CRC; 128 kbit/s; the rate; stereo. Side info and main
        // data of zeros: every granule is silent.
        byte[] frame = new byte[144 * BITRATE / rate];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFB;
        frame[2] = (byte) (0x90 | (rateIndex << 2));
        long count = (long) Math.ceil(seconds * rate / FRAMES_PER_MP3_FRAME);
        OutputStream stream = new FileOutputStream(out);
        try {
            for (long i = 0; i < count; i++) {
                stream.write(frame);
                if (i % 100 == 0) {
                    listener.onEncodingProgressChanged((float) i / count);
                }
            }
        } finally {
            stream.close();
        }
        listener.onEncodingProgressChanged(1f);
    }
}
