/*
 * Serves locally stored mixes as tracks and keeps them in line with the mixes the server lists for
 * this device. Mixes live in a RenriDexDatabase and their files on disk. getDownloadedTracks reads
 * the database, drops entries whose files are gone, returns a copy at once and later pushes a
 * server-reconciled copy to every SourceListener. Mix files not on disk are fetched through
 * MixRestClient into a file cache, and uploadMix starts the create-then-upload chain in
 * MixUploadCallback. init must run before the database or cache is used, since it creates both;
 * most catalogue queries throw UnsupportedOperationException.
 */
package app.renridex.source;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import androidx.collection.LruCache;

import app.sdk.media.library.core.renridex.database.RenriDexDatabase;
import app.sdk.media.library.core.renridex.http.UrlHelper;
import app.source.MusicSource.SourceResult;
import app.source.SourceListener;
import app.source.download.ActivityHandler;
import app.source.download.FileDownloadListener;
import app.source.download.OfflineSource;
import app.source.offline.Identifiable;
import app.source.offline.OfflineListener;

import com.belberio.android.sdk.multisource.datamodels.Album;
import com.belberio.android.sdk.multisource.datamodels.Artist;
import com.belberio.android.sdk.multisource.datamodels.Data;
import com.belberio.android.sdk.multisource.datamodels.Playlist;
import com.belberio.android.sdk.multisource.datamodels.Track;
import com.belberio.android.sdk.multisource.renridex.model.dist.RenriDexDist;
import com.belberio.android.sdk.multisource.renridex.model.dist.ResultMixes;
import com.belberio.android.sdk.multisource.renridex.model.local.RenriDex;
import com.belberio.android.sdk.multisource.renridex.rest.DownloadedFileLruCache;
import com.belberio.android.sdk.multisource.renridex.rest.FileDownloadCallback;
import com.belberio.android.sdk.multisource.renridex.rest.MixRestClient;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Renvoza mix source for managing Renvoza Mixes on the device
 */
public class RenriDexSource extends OfflineSource implements Identifiable {

    /**
     * LOG TAG
     */
    static final String LOG_TAG = "c.b.a.a.a.a.b";

    /**
     * Context
     */
    private Context context;

    /**
     * Database, for local mix syncing
     */
    private RenriDexDatabase mixStore;

    /**
     * Supplies the device id under which mixes are listed and created on the server.
     */
    private MixEndpoints mixEndpoints;

    /**
     * Holds downloaded mix files keyed by track data id; it is created in init and emptied by
     * release.
     */
    private DownloadedFileLruCache fileCache;

    /**
     * One result shared by every getDownloadedTracks call and read again by each server callback,
     * so a reply that arrives after a newer call reconciles that newer call's list.
     */
    private SourceResult<Track> pendingResult;

    /**
     * Mix rest client
     */
    MixRestClient restClient;


    /**
     * Constructor
     */
    public RenriDexSource(int id, MixEndpoints endpoints, RestAdapter.LogLevel logLevel) {
        super(id);
        this.mixEndpoints = endpoints;
        // Only the REST client is built here; the database and file cache wait for init.
        this.restClient = new MixRestClient(logLevel);
    }

    public void reset() {

    }

    /**
     * A result created here starts with CODE_MORE_DATAS. getDownloadedTracks only sets
     * CODE_NO_MORE_DATA once the server call finishes.
     */
    private static <T extends Data> SourceResult<T> ensureResult(SourceResult<T> result) {
        // A fresh result is made only on the first call; later calls get the same object back
        // unchanged.
        if (result == null) {
            result = new SourceResult<>();
            result.setResultCode(SourceResult.CODE_MORE_DATAS);
        }
        return result;
    }

    private static <U> void clearCache(LruCache<String, U> cache) {
        // snapshot returns a copy of the entries, so removing keys while looping over it does not
        // disturb the iteration.
        for (String key : cache.snapshot().keySet()) {
            cache.remove(key);
        }
    }

    private static <T extends Data> SourceResult<T> copyResultWithSource(SourceResult<T> source, int sourceId) {
        SourceResult<T> copy = new SourceResult<>();
        synchronized (source) {
            copy.setId(source.getId());
            // Only the list is new: its elements are the same Track objects, so setSourceId below
            // also changes the tracks held by the source result.
            List<T> resultList = new ArrayList<>();
            resultList.addAll(source.getResultList());
            for (Data d : resultList) {
                d.setSourceId(sourceId);
            }
            // The copy's list cannot have entries added or removed, though the shared tracks in it
            // can still be changed.
            copy.setResultList(Collections.unmodifiableList(resultList));
            copy.setTotal(source.getTotal());
            copy.setResultCode(source.getResultCode());
            copy.setRequestId(source.getRequestId());
        }
        return copy;
    }

    /**
     * Remove saved mixes that are no longer available on the filesystem
     */
    private List<? extends Track> removeMissingMixes(List<? extends Track> mixList) {
        // Missing mixes are gathered first and removed after the loop, because removing from
        // mixList inside the for-each loop would break its iteration.
        List<RenriDex> missingMixes = new ArrayList<>();
        for (Track track:mixList) {
            // Every entry must be a RenriDex; any other Track here throws ClassCastException.
            RenriDex mix = (RenriDex) track;
            String uriPath = mix.getDataUri();
            if (uriPath != null) {
                Uri uri = Uri.parse(uriPath);
                File file = new File(uri.getPath());
                // A path that exists but is a directory also counts as missing, as does a null
                // data URI below.
                if (!file.exists() || !file.isFile()) {
                    missingMixes.add(mix);
                }
            } else {
                missingMixes.add(mix);
            }
        }

        for (RenriDex mix:missingMixes) {
            // Removal edits the caller's list in place and also deletes the row from the database,
            // and the same list instance is returned.
            mixList.remove(mix);
            mixStore.delete(mix);
        }
        return mixList;
    }

    /**
     * Save a local mix
     */
    public long saveMix(RenriDex track) {
        return mixStore.insert(track);
    }

    /**
     * Update a mix
     */
    public long updateMix(RenriDex track) {
        return mixStore.update(track);
    }

    /**
     * Return the cached file of a mix, or start downloading it when it is not cached.
     * @param track the track to download
     * @param downloadListener the listener to notify about the download
     * @return the cached file, or null while the download runs
     */
    @Override
    public File downloadTrack(final Track track, final FileDownloadListener downloadListener) {
        // Only a RenriDex carries the server mix URL to download from.
        if (!(track instanceof RenriDex)) {
            throw new IllegalArgumentException("track should be an instance of RenriDex");
        }
        // On a cache hit the file is returned and no request is made; on a miss the download
        // starts and null is returned, with FileDownloadCallback receiving the data id, the
        // listener and the cache.
        File file = fileCache.get(track.getDataId());
        if (file == null) {
            RenriDex mix = (RenriDex) track;
            String fullMixUrl = mix.getServerMixUrl();
            restClient.getDownloadService(UrlHelper.getBaseUrl(fullMixUrl))
                    .download(UrlHelper.getPath(fullMixUrl), new FileDownloadCallback(track.getDataId(), downloadListener, fileCache));
        }
        return file;
    }

    @Override
    public SourceResult<Album> getOfflineAlbums(int offset) {
        throw new UnsupportedOperationException();
    }

    @Override
    public SourceResult<Artist> getOfflineArtists(int offset) {
        throw new UnsupportedOperationException();
    }

    @Override
    public SourceResult<Track> getOfflineTrackList(int offset) {
        throw new UnsupportedOperationException();
    }

    @Override
    public SourceResult<Album> getAlbumForArtist(String artistId, int offset) {
        throw new UnsupportedOperationException();
    }

    @Override
    public SourceResult<Album> getAlbumForId(String albumId) {
        throw new UnsupportedOperationException();
    }

    @Override
    public SourceResult<Album> getAlbumsFromTrack(String trackId, int offset) {
        throw new UnsupportedOperationException();
    }

    @Override
    public SourceResult<Album> getAllAlbums(int offset) {
        throw new UnsupportedOperationException();
    }

    @Override
    public SourceResult<Artist> getAllArtists(int offset) {
        throw new UnsupportedOperationException();
    }

    @Override
    public SourceResult<Playlist> getAllPlaylists(int offset) {
        throw new UnsupportedOperationException();
    }

    @Override
    public SourceResult<Track> getAllTracks(int offset) {
        throw new UnsupportedOperationException();
    }

    @Override
    public SourceResult<Artist> getArtistForId(String artistId) {
        throw new UnsupportedOperationException();
    }

    @Override
    public SourceResult<Playlist> getPlaylistForId(String playlistId) {
        throw new UnsupportedOperationException();
    }

    @Override
    public SourceResult<Track> getTrackForId(String id) {
        final SourceResult<Track> result = new SourceResult<>();
        result.setId(id);
        result.setRequestId(id);
        result.setResultList(new ArrayList<Track>());
        // A non-numeric id throws NumberFormatException here, unlike isTrackPresent which catches
        // it; an unknown id leaves the result list empty.
        RenriDex mix = mixStore.findById(Long.parseLong(id));
        if (mix != null) {
            result.getResultList().add(mix);
        }
        return result;
    }

    @Override
    public SourceResult<Track> getTracksForAlbum(String albumId, int offset) {
        throw new UnsupportedOperationException();
    }

    @Override
    public SourceResult<Track> getTracksForArtist(String artistId, int offset) {
        throw new UnsupportedOperationException();
    }

    @Override
    public SourceResult<Track> getTracksForPlaylist(String playlistId, int offset) {
        throw new UnsupportedOperationException();
    }

    @Override
    public SourceResult<Playlist> getOfflinePlaylists(int offset) {
        throw new UnsupportedOperationException();
    }

    @Override
    public SourceResult<Playlist> searchOfflinePlaylists(String query, int offset) {
        throw new UnsupportedOperationException();
    }

    /**
     * Helper to determine if a mix is available locally
     */
    public boolean isMixStored(long mixId) {
        return mixStore.exists(mixId);
    }

    /**
     * Initialize local mix storage
     */
    @Override
    public void init(Context context) {
        this.context = context;
        this.mixStore = new RenriDexDatabase(context);
        this.fileCache = new DownloadedFileLruCache(4);
    }


    @Override
    public boolean isTrackOnStorage(Track track) {
        // Any track other than a RenriDex throws ClassCastException.
        RenriDex mix = (RenriDex) track;
        String uri = mix.getDataUri();
        if (uri == null) {
            // Without a data URI, only a cached download counts as stored.
            return fileCache.get(track.getDataId()) != null;
        }
        if (uri.startsWith("file://")) {
            uri = uri.substring(7);
        }
        File f = new File(uri);
        return f.exists() || (fileCache.get(track.getDataId()) != null);
    }

    @Override
    public boolean recordAllowed() {
        return true;
    }

    @Override
    public boolean isTrackPresent(Track track) {
        if (track == null) {
            return false;
        }
        try {
            // The data id is parsed as the database id; a null track, a non-numeric id or no
            // matching row all give false, and a bad id is logged.
            return mixStore.findById(Long.parseLong(track.getDataId())) != null;
        } catch (NumberFormatException e) {
            Log.e(LOG_TAG, "ParseLong error on track : " + track, e);
            return false;
        }
    }

    @Override
    public ActivityHandler getActivityHandler() {
        throw new UnsupportedOperationException();
    }

    @Override
    public SourceResult<Track> getDownloadedTracks(int offset) {
        // Reset to CODE_MORE_DATAS on every call, so a caller can tell the server check below has
        // not finished yet.
        this.pendingResult = ensureResult(this.pendingResult);
        this.pendingResult.setResultCode(SourceResult.CODE_MORE_DATAS);

        List<? extends Track> mixes = mixStore.getAll();
        // Prunes mixes whose files are gone, deleting them from the database too, before anything
        // is returned.
        mixes = removeMissingMixes(mixes);
        this.pendingResult.setRequestId("");
        this.pendingResult.setId("");
        this.pendingResult.setTotal(mixes.size());
        // The cast is unchecked, but removeMissingMixes has already cast every element to
        // RenriDex, so the list holds only mixes.
        this.pendingResult.setResultList((List<Track>) mixes);

        String deviceId = this.mixEndpoints.getDeviceId();
        // The server call is asynchronous; the copy returned at the end reflects local data only,
        // and listeners get the reconciled copy when the reply arrives.
        this.restClient.getMixesApi().getMixes(deviceId, new Callback<ResultMixes>() {
            @Override
            public void success(ResultMixes resultMixes, Response response) {
                // A null body ends here without notifying listeners, leaving the result at
                // CODE_MORE_DATAS.
                if (resultMixes == null) {
                    return;
                }
                List<RenriDexDist> mixDists = resultMixes.getItems();
                List<Track> tracks = pendingResult.getResultList();
                // First pass: a local mix whose server id is not in the server list loses its
                // server info and is saved. With local mixes A (server id x), B (server id y) and
                // C (none) and a server list holding only x, B is cleared and saved, A waits for
                // the second pass and C is skipped.
                for (Track track:tracks) {
                    RenriDex mix = (RenriDex) track;
                    if (mix.getServerMixId() != null) {
                        boolean found = false;

                        for (RenriDexDist dist:mixDists) {
                            if (dist.getMixId().equals(mix.getServerMixId())) {
                                found = true;
                                break;
                            }
                        }

                        if (!found) {
                            mix.removeServerInfo();
                            saveMix(mix);
                        }
                    }
                }

                // Second pass: each server entry updates the first local mix with the same server
                // id; these updates are not saved to the database here.
                for (RenriDexDist dist:mixDists) {
                    for (Track track:tracks) {
                        RenriDex mix = (RenriDex) track;
                        if (dist.getMixId().equals(mix.getServerMixId())) {
                            mix.updateWithRenriDexDist(dist);
                            break;
                        }
                    }
                }

                pendingResult.setResultList(tracks);
                pendingResult.setTotal(tracks.size());
                // CODE_NO_MORE_DATA marks the result as reconciled with the server.
                pendingResult.setResultCode(SourceResult.CODE_NO_MORE_DATA);

                // Each listener gets its own copy, with this source's id set on the tracks.
                for (SourceListener l : listeners) {
                    l.onTracksSorted(copyResultWithSource(pendingResult, getId()));
                }

            }

            @Override
            public void failure(RetrofitError error) {
                // A 404 is handled like an empty server list: every local mix with a server id is
                // cleared and saved, and the result is marked complete.
                if (error.getResponse() != null && error.getResponse().getStatus() == 404) {

                    List<Track> tracks = pendingResult.getResultList();
                    for (Track track:tracks) {
                        RenriDex mix = (RenriDex) track;
                        if (mix.getServerMixId() != null) {
                            mix.removeServerInfo();
                            saveMix(mix);
                        }
                    }
                    pendingResult.setResultList(tracks);
                    pendingResult.setTotal(tracks.size());
                    pendingResult.setResultCode(SourceResult.CODE_NO_MORE_DATA);
                } else {
                    // Any other failure keeps the local list but sets CODE_MORE_DATAS. Listeners
                    // are still notified.
                    pendingResult.setResultCode(SourceResult.CODE_MORE_DATAS);
                }
                for (SourceListener l : listeners) {
                    l.onTracksSorted(copyResultWithSource(pendingResult, getId()));
                }
            }
        });

        // Returned before the server reply, with CODE_MORE_DATAS and the pruned local list.
        return copyResultWithSource(pendingResult, getId());
    }

    @Override
    public SourceResult<Track> getOfflineTracksFor(String userId, int offset) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void release() {
        // The cache object stays, so later downloadTrack calls see an empty cache rather than
        // null.
        clearCache(fileCache);
    }

    @Override
    public SourceResult<Album> searchAlbums(String albumName, int offset) {
        throw new UnsupportedOperationException();
    }

    @Override
    public SourceResult<Artist> searchArtists(String artistName, int offset) {
        throw new UnsupportedOperationException();
    }

    @Override
    public SourceResult<Playlist> searchPlaylists(String playlistName, int offset) {
        throw new UnsupportedOperationException();
    }

    @Override
    public SourceResult<Track> searchTracks(String tracksName, int offset) {
        throw new UnsupportedOperationException();
    }

    public void uploadMix(RenriDex mix, String username, OfflineListener listener) {
        // The mix's metadata is sent to the server first; MixUploadCallback then uploads the files
        // to the URLs in the reply and reports to the listener.
        RenriDexDist mixDist = new RenriDexDist.Builder().setUsername(username).setRenriDex(mix).build();
        String deviceId = this.mixEndpoints.getDeviceId();
        this.restClient.getMixesApi().createMix(deviceId, mixDist, new MixUploadCallback(this, mix, listener));
    }
}
