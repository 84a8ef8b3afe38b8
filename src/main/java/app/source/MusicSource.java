package app.source;

import android.content.Context;

import com.belberio.android.sdk.multisource.datamodels.Album;
import com.belberio.android.sdk.multisource.datamodels.Artist;
import com.belberio.android.sdk.multisource.datamodels.Playlist;
import com.belberio.android.sdk.multisource.datamodels.Track;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base for one music source. Each query returns a SourceResult; listeners registered here receive
 * the callbacks.
 */
public abstract class MusicSource {

    protected boolean isInitialized = false;
    protected final int id;
    /**
     * CopyOnWriteArrayList lets callbacks iterate over listeners while others register or
     * unregister, without ConcurrentModificationException.
     */
    public CopyOnWriteArrayList<SourceListener> listeners;

    public MusicSource(int id) {
        this.id = id;
        listeners = new CopyOnWriteArrayList<>();
    }

    public int getId() {
        return id;
    }

    public boolean isInitialized() {
        return isInitialized;
    }

    public abstract boolean isTrackPresent(final Track track);

    public abstract boolean isTrackOnStorage(final Track track);

    public abstract SourceResult<Album> searchAlbums(final String albumName, final int offset);

    public abstract SourceResult<Album> getAllAlbums(final int offset);

    public abstract SourceResult<Album> getAlbumForId(final String albumId);

    public abstract SourceResult<Album> getAlbumForArtist(final String artistId, final int offset);

    public abstract SourceResult<Album> getAlbumsFromTrack(final String trackId, final int offset);

    public abstract SourceResult<Artist> searchArtists(final String artistName, final int offset);

    public abstract SourceResult<Artist> getAllArtists(final int offset);

    public abstract SourceResult<Artist> getArtistForId(final String artistId);

    public abstract SourceResult<Track> searchTracks(final String tracksName, final int offset);

    public abstract SourceResult<Track> getAllTracks(final int offset);

    public abstract SourceResult<Track> getTracksForAlbum(final String albumId, final int offset);

    public abstract SourceResult<Track> getTracksForArtist(final String artistId, final int offset);

    public abstract SourceResult<Track> getTracksForPlaylist(final String playlistId, final int offset);

    public abstract SourceResult<Track> getTrackForId(final String trackId);

    public abstract SourceResult<Playlist> searchPlaylists(final String playlistName, final int offset);

    public abstract SourceResult<Playlist> getAllPlaylists(final int offset);

    public abstract SourceResult<Playlist> getPlaylistForId(final String playlistId);

    public abstract void init(Context context);

    public abstract boolean recordAllowed();

    public abstract void release();

    public void register(SourceListener sourceListener) {
        // Null and already-registered listeners are ignored, so registering twice still delivers
        // each callback once.
        if (sourceListener == null || listeners.contains(sourceListener)) {
            return;
        }

        listeners.add(sourceListener);
    }

    public void unregister(SourceListener sourceListener) {
        // Null or unknown listeners are ignored, so unregistering twice is harmless.
        if (sourceListener == null || !listeners.contains(sourceListener)) {
            return;
        }

        listeners.remove(sourceListener);
    }

    /**
     * Defaults to true. Sources that cannot search override this.
     */
    public boolean isSearchAvailable(){
        return true;
    }

    /**
     * Result of one source query. resultCode starts at 0, which equals CODE_OK, and total starts
     * at 0. resultList starts empty, and id and requestId start as empty strings, so an untouched
     * result reads as a successful, empty answer.
     */
    public static class SourceResult<T> {

        /**
         * The request successfully done.
         */
        public final static int CODE_OK = 0;

        /**
         * An unknown error occurred.
         */
        public final static int CODE_RANDOM_ERROR = 42;

        /**
         * The server can not process the request.
         */
        public final static int CODE_BAD_REQUEST = 400;

        /**
         * The server can not authenticate the user.
         */
        public final static int CODE_UNAUTHORIZED = 401;

        /**
         * The server can not find the requested ressources.
         */
        public final static int CODE_NOT_FOUND = 404;

        /**
         * The device has no internet access.
         */
        public final static int CODE_NO_INTERNET = 500;

        /**
         * The request has timed out.
         */
        public final static int CODE_TIME_OUT = 504;

        /**
         * The server is not joinable.
         */
        public final static int CODE_NOT_JOINABLE = 505;

        /**
         * More datas can be fetched for the request.
         */
        public final static int CODE_MORE_DATAS = 1;

        /**
         * No more datas can be fetched for the request.
         */
        public final static int CODE_NO_MORE_DATA = 2;

        /**
         * Contains the total of elements available from the request.
         */
        protected int total;


        /**
         * The code returns by the source. Should be used with {@link #CODE_OK}, {@link #CODE_RANDOM_ERROR}.
         */
        protected int resultCode;
        /**
         * Contains the list of element from the source.
         */
        protected List<T> resultList = new ArrayList<>();
        /**
         * Identifier of this result.
         */
        protected String id = "";
        /**
         * Identifier of the request that produced this result.
         */
        protected String requestId = "";
        /**
         * Contains the url of the next page for the request.
         */
        protected String mNextUrl;
        /**
         * Indicates if this SourceResult is requesting for the final result.
         */
        protected boolean mIsRequesting;

        public String getId() {
            return id;
        }

        public String getNextUrl() {
            return mNextUrl;
        }

        public String getRequestId() {
            return requestId;
        }

        public int getResultCode() {
            return resultCode;
        }

        /**
         * Returns the list itself, not a copy, so callers' changes show in this result.
         */
        public List<T> getResultList() {
            return resultList;
        }

        public int getTotal() {
            return total;
        }

        public boolean isRequesting() {
            return mIsRequesting;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setIsRequesting(boolean mIsRequesting) {
            this.mIsRequesting = mIsRequesting;
        }

        public void setNextUrl(String mNextUrl) {
            this.mNextUrl = mNextUrl;
        }

        public void setRequestId(String requestId) {
            this.requestId = requestId;
        }

        public void setResultCode(int resultCode) {
            this.resultCode = resultCode;
        }

        /**
         * Stores the given reference as is. After setResultList(null), getResultList returns null
         * instead of the empty default.
         */
        public void setResultList(List<T> resultList) {
            this.resultList = resultList;
        }

        public void setTotal(int total) {
            this.total = total;
        }
    }
}
