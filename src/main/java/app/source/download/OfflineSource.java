/*
 * Extends MusicSource with offline queries and track downloads. downloadTrack returns a File and
 * takes a FileDownloadListener for progress, completion, saving and errors. The offline queries
 * page by offset and return a SourceResult like the online queries. getActivityHandler exposes an
 * ActivityHandler for attaching to and detaching from an Activity.
 */
package app.source.download;

import com.belberio.android.sdk.multisource.datamodels.Album;
import com.belberio.android.sdk.multisource.datamodels.Artist;
import com.belberio.android.sdk.multisource.datamodels.Playlist;
import com.belberio.android.sdk.multisource.datamodels.Track;

import java.io.File;

import app.source.MusicSource;

public abstract class OfflineSource extends MusicSource {

    /**
     * The id goes to MusicSource, which keeps it final and returns it from getId.
     */
    public OfflineSource(int id) {
        super(id);
    }

    public abstract File downloadTrack(Track track, FileDownloadListener listener);

    public abstract SourceResult<Album> getOfflineAlbums(final int offset);

    public abstract SourceResult<Artist> getOfflineArtists(final int offset);

    public abstract SourceResult<Track> getOfflineTrackList(final int offset);

    public abstract SourceResult<Playlist> getOfflinePlaylists(final int offset);

    public abstract SourceResult<Playlist> searchOfflinePlaylists(final String playlistName, final int offset);

    public abstract ActivityHandler getActivityHandler();

    public abstract SourceResult<Track> getDownloadedTracks(final int offset);

    public abstract SourceResult<Track> getOfflineTracksFor(String userId, int offset);
}
