/*
 * Fetches and caches cover art for tracks, albums and artists on the IntentService worker thread,
 * which handles one intent at a time. startForDownload packs an item's names, type code, id and
 * cover URI into a download intent, and onHandleIntent dispatches on the action. A download is
 * skipped when the cache already holds an entry for that type and id. Otherwise storeArt searches
 * with CoverArtFinder, downloadFile saves the found image under a "type_id" file name in the
 * type's directory, and a cache row is saved even when nothing was found. The two clear actions
 * delete cached files together with their cache rows.
 */
package com.belberio.android.sdk.coverart;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.belberio.android.sdk.coverart.cache.CoverArtCache;
import com.belberio.android.sdk.coverart.model.CoverArt;
import com.belberio.android.sdk.multisource.datamodels.Album;
import com.belberio.android.sdk.multisource.datamodels.Artist;
import com.belberio.android.sdk.multisource.datamodels.Data;
import com.belberio.android.sdk.multisource.datamodels.Track;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.security.InvalidParameterException;
import java.util.List;

import media.cover.art.search.engine.pipeline.CoverArtFinder;
import media.cover.art.search.engine.source.model.CoverArtSource;

public class CoverArtIntentService extends IntentService {
    private static final String ACTION_DOWNLOAD_ART = "com.belberio.android.sdk.coverart.CoverArtIntentService.ACTION_DOWNLOAD_ART";

    private static final String ACTION_CLEAR_OLDEST_ART = "com.belberio.android.sdk.coverart.CoverArtIntentService.ACTION_CLEAR_OLDEST_ART";

    private static final String ACTION_CLEAR_ALL_ART = "com.belberio.android.sdk.coverart.CoverArtIntentService.ACTION_CLEAR_ALL_ART";

    /**
     * All extra keys share this prefix. startForDownload writes them and onHandleIntent reads them
     * back, so both sides must use these same constants.
     */
    private static final String _prefix_extra = "CoverArtIntentService.ACTION_DOWNLOAD_ART.";

    private static final String _extra_dataid = _prefix_extra + "data_id";

    private static final String _extra_datatype = _prefix_extra + "data_type";

    private static final String _extra_contenturi = _prefix_extra + "content_uri";

    private static final String _extra_trackname = _prefix_extra + "track_name";

    private static final String _extra_artistname = _prefix_extra + "artist_name";

    private static final String _extra_albumname = _prefix_extra + "album_name";

    /**
     * IntentService uses this name for its worker thread.
     */
    public CoverArtIntentService() {
        super(CoverArtIntentService.class.getName());
    }

    public static void startForDownload(Context context, Data data) {
        // The intent is built on the application context, so the started service does not depend
        // on the calling component's lifetime.
        Context appContext = context.getApplicationContext();

        Intent downloadIntent = new Intent(ACTION_DOWNLOAD_ART, null, appContext, CoverArtIntentService.class);

        // Type codes are 100 for a track, 102 for an album and 101 for an artist, and the cast in
        // each branch expects the object's class to match its code. Any other code throws
        // InvalidParameterException before the service is started.
        switch (data.getDataType()) {
            case 100: // track
                Track track = (Track) data;
                downloadIntent.putExtra(_extra_trackname, track.getTrackName());
                downloadIntent.putExtra(_extra_artistname, track.getTrackArtist());
                downloadIntent.putExtra(_extra_albumname, track.getTrackAlbum());
                break;
            case 102: // album
                Album album = (Album) data;
                downloadIntent.putExtra(_extra_artistname, album.getAlbumArtist());
                downloadIntent.putExtra(_extra_albumname, album.getAlbumName());
                break;
            case 101: // artist
                Artist artist = (Artist) data;
                downloadIntent.putExtra(_extra_artistname, artist.getArtistName());
                break;

            default:
                throw new InvalidParameterException("data should be an instance of LocalTrack, LocalAlbum or LocalArtist");
        }

        downloadIntent.putExtra(_extra_contenturi, data.getCover(500, 500));
        downloadIntent.putExtra(_extra_datatype, data.getDataType());
        // onHandleIntent reads the id with getStringExtra and parses it as a long. An id not
        // stored as a numeric String therefore ends in IllegalArgumentException on the worker
        // thread.
        downloadIntent.putExtra(_extra_dataid, data.getDataId());


        appContext.startService(downloadIntent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();

        if (action.equals(ACTION_DOWNLOAD_ART)) {
            // -1 is the default for a missing type extra, so an intent not built by
            // startForDownload is rejected here.
            int datatype = intent.getIntExtra(_extra_datatype, -1);
            if (datatype == -1) {
                throw new IllegalArgumentException("use startForDownload method");
            }
            long dataId;
            try {
                // parseLong throws NumberFormatException for a null id and for a non-numeric one,
                // and both cases become the same IllegalArgumentException.
                dataId = Long.parseLong(intent.getStringExtra(_extra_dataid));
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("use startForDownload method");
            }


            CoverArtCache coverArtCache = CoverArtStorage.getInstance(getApplicationContext()).getCoverArtCache();

            // The cache is keyed by type code and the id as a decimal string, e.g. 101 and "7". If
            // an entry is found, nothing is fetched.
            CoverArt coverArt = coverArtCache.getCoverArt(datatype, String.valueOf(dataId));
            if (coverArt == null) {
                String artist = null;
                String album = null;
                String track = null;

                // The track case falls through into the album case. A track gets track, album and
                // artist names, an album gets artist and album, and an artist gets only the artist
                // name; unset names stay null for the finder.
                switch (datatype) {
                    case 100: // track
                        track = intent.getStringExtra(_extra_trackname);
                        album = intent.getStringExtra(_extra_albumname);
                        // falls through
                    case 102: // album
                        artist = intent.getStringExtra(_extra_artistname);
                        album = intent.getStringExtra(_extra_albumname);
                        break;
                    case 101: // artist
                        artist = intent.getStringExtra(_extra_artistname);
                        break;
                    default:
                        throw new IllegalArgumentException("use startForDownload method");
                }
                String contentUri = intent.getStringExtra(_extra_contenturi);

                storeArt(datatype, dataId, track, artist, album, contentUri);
            }


        } else if (action.equals(ACTION_CLEAR_OLDEST_ART)) {
            clearOldestArt();

        } else if (action.equals(ACTION_CLEAR_ALL_ART)) {
            clearAllArt();
        }
    }

    /**
     * Builds the name of the image file, e.g. type 102 and id 42 give "102_42", so each type and
     * id pair maps to one file in its type's directory.
     */
    private String createArtKey(int dataType, long dataId) {
        String key = dataType + "_" + dataId;
        return key;
    }

    private static File fileFromUri(String uri) {
        return new File(uri.startsWith("file://") ? uri.substring("file://".length()) : uri);
    }

    private String downloadFile(String url, String outputDirectory, String outputFileName) {


        String outputFileAbsPath = outputDirectory + File.separator + outputFileName;


        File localCoverFile = new File(outputFileAbsPath);
        // An existing file is not downloaded again, and its URI is returned in that case. The
        // result is null on an IOException.
        if (localCoverFile.exists()) {
            return "file://" + outputFileAbsPath;
        }

        try {
            URL coverUrl = new URL(url);
            URLConnection conn = coverUrl.openConnection();
            conn.connect();
            conn.getContentLength();
            // try-with-resources closes both streams even when a read or write throws. Such an
            // IOException reaches the outer catch and the method returns null.
            try (InputStream coverInput = new BufferedInputStream(coverUrl.openStream(), 8192);
                 OutputStream coverOutput = new FileOutputStream(outputFileAbsPath)) {

                byte[] buffer = new byte[1024];
                int bufferLength = 0;

                // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
                while ((bufferLength = coverInput.read(buffer)) != -1) {
                    coverOutput.write(buffer, 0, bufferLength);
                }
                coverOutput.flush();
            }

            return "file://" + outputFileAbsPath;
        } catch (IOException e) {
            return null;
        }

    }

    private void storeArt(int dataType, long dataId, String trackName, String artistName, String albumName, String dataUri) {
        // download art for object
        CoverArtFinder postProcessingPipe = new CoverArtFinder.Builder().build();
        // The search uses whichever names the type supplied. A null result means no source was
        // found, and outputUri then stays null.
        CoverArtSource coverArtSource = postProcessingPipe.findCoverArt(trackName, artistName, albumName);

        String outputUri = null;
        if (coverArtSource != null) {
            CoverArtStorage coverArtStorage = CoverArtStorage.getInstance(getApplicationContext());

            File outputDirectory = coverArtStorage.getCoverArtDirectory(dataType);
            String outputName = createArtKey(dataType, dataId);
            // The image URL is requested at 500 by 500 and saved under the art key, without a file
            // extension.
            outputUri = downloadFile(coverArtSource.getUrl(500, 500), outputDirectory.getAbsolutePath(), outputName);
        }


        // insert/update database
        CoverArtCache coverArtCache = CoverArtStorage.getInstance(getApplicationContext()).getCoverArtCache();
        // A row is saved whether or not a file was stored. Its URI is null when no source was
        // found or the download failed, and its last-usage time is set to now.
        CoverArt coverArt = new CoverArt();
        coverArt.mDataId = dataId;
        coverArt.mDataType = dataType;
        coverArt.mDataUri = outputUri;
        coverArt.mTimestampLastUsage = System.currentTimeMillis();
        coverArtCache.saveCoverArt(coverArt);
    }

    /**
     * Trims the cache to getMaxCoverArtCount entries by handling the first (total minus maximum)
     * entries of getAllCoverArt, so which entries go depends on that list's order. For example,
     * 120 entries with a maximum of 100 handles entries 0 to 19, and at or below the maximum
     * nothing is removed.
     */
    private void clearOldestArt() {
        CoverArtStorage coverArtStorage = CoverArtStorage.getInstance(getApplicationContext());
        CoverArtCache coverArtCache = coverArtStorage.getCoverArtCache();
        final int maxStorage = coverArtStorage.getMaxCoverArtCount();

        List<CoverArt> coverArtList = coverArtCache.getAllCoverArt();
        int totalCoverArt = coverArtList.size();

        if (totalCoverArt > maxStorage) {
            int numberToClear = totalCoverArt - maxStorage;


            for (int i = 0; i < numberToClear; i++) {
                CoverArt coverArt = coverArtList.get(i);

                // A row without a URI has no file, so only the row is deleted.
                if (coverArt.mDataUri == null) {
                    coverArtCache.deleteCoverArt(coverArt._id);
                    continue;
                }

                File coverFile = fileFromUri(coverArt.mDataUri);

                if (coverFile.exists()) {
                    // The row is removed only after its file is deleted, so a file that cannot be
                    // deleted keeps its row and stays tracked.
                    if (coverFile.delete()) {
                        coverArtCache.deleteCoverArt(coverArt._id);
                    }
                } else {
                    // When the file is already gone, only the row is left to remove.
                    coverArtCache.deleteCoverArt(coverArt._id);
                }
            }
        }
    }

    /**
     * Deletes every cached file and its row. Unlike clearOldestArt, rows with a null URI are
     * skipped and stay in the cache, and a file that fails to delete keeps its row.
     */
    private void clearAllArt() {
        CoverArtCache coverArtCache = CoverArtStorage.getInstance(getApplicationContext()).getCoverArtCache();

        List<CoverArt> coverArtList = coverArtCache.getAllCoverArt();
        for (CoverArt coverArt : coverArtList) {
            if (coverArt.mDataUri == null) {
                continue;
            }

            File coverFile = fileFromUri(coverArt.mDataUri);

            if (coverFile.exists()) {
                if (coverFile.delete()) {
                    coverArtCache.deleteCoverArt(coverArt._id);
                }
            } else {
                coverArtCache.deleteCoverArt(coverArt._id);
            }
        }
    }
}
