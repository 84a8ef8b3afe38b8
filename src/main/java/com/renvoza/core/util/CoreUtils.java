/*
 * Static helpers for the core module that keep no state between calls. They copy files, format
 * millisecond durations as clock text and build recording paths under the public Music folder.
 * They also check connectivity, open a mix's audio URI through a chooser, rank features by a saved
 * order and store a track BPM rounded to one decimal.
 */
package com.renvoza.core.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belberio.android.sdk.multisource.datamodels.Track;
import com.belberio.android.sdk.multisource.renridex.model.local.RenriDex;
import com.renvoza.core.CoreState;
import com.renvoza.core.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.List;

import org.joda.time.Period;

/**
 * This class will be used to share common used methods for core modules of the app.
 */
public class CoreUtils {

    private final static String ABSOLUTE_RENVOZA_RECORD_FOLDER_NAME = "RenvozaRecords";

    public static final String DEFAULT_FILE_EXTENSION = "wav";

    /**
     * Duplicate the file.
     *
     * @param sourceFile - input file to duplicate
     * @param targetFile - duplicated file
     * @throws IOException
     */
    public static void copyFile(@NonNull File sourceFile, @NonNull File targetFile) throws IOException {
        // Copies in 1024-byte chunks until read reports no more data, and FileOutputStream
        // truncates an existing target. The nested finally blocks close the output first, and they
        // still close the input when opening the output throws.
        InputStream in = new FileInputStream(sourceFile);
        try {
            OutputStream out = new FileOutputStream(targetFile);
            try {
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * Format a duration in milliseconds to a readable time
     *
     * @param milliseconds - duration in milliseconds
     * @return formated duration
     */
    public static String formatDuration(int milliseconds) {
        // Period(long) fills only time fields, so hours can exceed 24 and leftover milliseconds
        // are dropped. Hours appear only when non-zero and are not padded, while minutes and
        // seconds are padded to two digits: 65,000 gives "01:05" and 3,725,000 gives "1:02:05".
        Period period = new Period(milliseconds);
        StringBuilder sb = new StringBuilder();
        if (period.getHours() != 0) {
            sb.append(period.getHours()).append(":");
        }
        if (period.getMinutes() < 10) {
            sb.append("0");
        }
        sb.append(period.getMinutes()).append(":");
        if (period.getSeconds() < 10) {
            sb.append("0");
        }
        sb.append(period.getSeconds());
        return sb.toString();
    }

    public static int getThemeColor(Context appContext) {
        return appContext.getResources().getColor(R.color.c);
    }

    /*
     * Recording
     * */

    @Nullable
    public static File createRecordingFile(String fileName, String fileExtensionReq) {
        File file = null;

        // A null extension falls back to "wav". The result is only a path and nothing is created
        // on disk: ("take1", null) gives <Music>/RenvozaRecords/take1.wav.
        String fileExtension = fileExtensionReq == null ? DEFAULT_FILE_EXTENSION : fileExtensionReq;

        if (CoreUtils.isExternalStorageMounted()) {
            File musicDir = Environment.
                    getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
            File dir = new File(musicDir, ABSOLUTE_RENVOZA_RECORD_FOLDER_NAME);
            if (!dir.exists()) {
                // Null is returned here when the folder cannot be created, and also when storage
                // is not mounted, because file then stays null.
                if (!dir.mkdirs()) {
                    return null;
                }
            }

            file = new File(dir.getPath() + File.separator
                    + fileName + "." + fileExtension);
        }

        return file;
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /*
     * Network
     * */

    public static boolean isNetworkAvailable(Context appContext) {
        final ConnectivityManager connectivityManager =
                ((ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE));
        final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo yields null when there is no default network, and that counts as
        // unavailable.
        return networkInfo != null && networkInfo.isConnected();
    }

    public static boolean isWifiConnected(Context appContext) {
        final ConnectivityManager connectivityManager =
                ((ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE));
        final NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return wifi.isConnected();
    }

    public static void openMixWithChooser(Context appContext, RenriDex renriDex) {
        if (renriDex == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(renriDex.getDataUri()), "audio/*");
        Intent chooser = Intent.createChooser(intent, appContext.getString(R.string.l2));
        appContext.startActivity(chooser);
    }

    public static int findSearchOrderIndex(Context appContext, int feature) {
        List<Integer> savedFeatureIds = CoreState.loadFeatureIds(appContext);
        // Returns the feature's position in the saved list, comparing by unboxed int value. With a
        // saved list of [3, 1, 2], feature 1 gives 1, and feature 5 is absent and gives 15.
        for (int i = 0; i < savedFeatureIds.size(); i++) {
            if (savedFeatureIds.get(i) == feature) {
                return i;
            }
        }

        //we could not find the feature in the saved list so we return a big enough number
        //so the wanted feature will be at the end of the list
        return feature + 10;
    }

    public static void setTrackBpm(Track track, float bpm) {
        // Rounds to one decimal with DecimalFormat's default half-even mode, then swaps a locale
        // comma for a dot so parseFloat accepts it: in a French locale 127.46 becomes "127,5",
        // then 127.5. Any text that parseFloat rejects stores 0.
        DecimalFormat df = new DecimalFormat("0.0");
        try {
            double bpmFormated = Float.parseFloat(df.format(bpm).replace(',', '.'));
            track.setBPM((float) bpmFormated);
        } catch (NumberFormatException e) {
            track.setBPM(0f);
        }
    }
}
