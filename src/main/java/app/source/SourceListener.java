/*
 * Gives a base class of callbacks for MusicSource events, one for each kind of result a source can
 * hand back, such as fetched, searched, updated or synced tracks, albums, artists, playlists,
 * genres, radios or users. Every body is empty, so a subclass overrides only the events it cares
 * about and ignores the rest. Listeners are added with MusicSource.register, which drops null and
 * duplicates and stores them in a CopyOnWriteArrayList, so registering or unregistering during a
 * callback does not disturb a loop already running over the list.
 */
package app.source;

import androidx.annotation.NonNull;

import com.belberio.android.sdk.multisource.datamodels.Album;
import com.belberio.android.sdk.multisource.datamodels.Artist;
import com.belberio.android.sdk.multisource.datamodels.Genre;
import com.belberio.android.sdk.multisource.datamodels.Playlist;
import com.belberio.android.sdk.multisource.datamodels.Radio;
import com.belberio.android.sdk.multisource.datamodels.Track;
import com.belberio.android.sdk.multisource.datamodels.User;

import app.source.MusicSource.SourceResult;

/**
 * Being a concrete class rather than an interface, it can be instantiated directly as a listener
 * that does nothing.
 */
public class SourceListener {

    public void onTracksRetrieved(@NonNull MusicSource.SourceResult<Track> result) {

    }

    public void onTracksStored(@NonNull MusicSource.SourceResult<Track> result) {

    }

    /**
     * Each result carries a resultCode that can be CODE_OK, CODE_MORE_DATAS, CODE_NO_MORE_DATA, or
     * an error such as CODE_NOT_FOUND. getResultList starts as an empty list rather than null,
     * unless setResultList replaced it.
     */
    public void onAlbumsFetched(SourceResult<Album> result) {
    }

    public void onArtistsFetched(SourceResult<Artist> result) {
    }

    public void onPlaylistsFetched(SourceResult<Playlist> result) {
    }

    public void onTracksFetched(SourceResult<Track> result) {
    }

    public void onTracksCached(@NonNull SourceResult<Track> result) {
    }

    public void onTracksSearched(SourceResult<Track> result) {
    }

    public void onTracksRemoved(SourceResult<Track> result) {
    }

    public void onTracksAdded(SourceResult<Track> result) {
    }

    public void onTracksMoved(SourceResult<Track> result) {
    }

    public void onTracksSorted(SourceResult<Track> result) {
    }

    public void onTracksFiltered(SourceResult<Track> result) {
    }

    public void onTracksUpdated(SourceResult<Track> result) {
    }

    public void onTracksSynced(SourceResult<Track> result) {
    }

    public void onTracksLoaded(SourceResult<Track> result) {
    }

    public void onTracksDelivered(SourceResult<Track> result) {
    }

    public void onAlbumsDelivered(SourceResult<Album> listSourceResult) {
    }

    public void onAlbumsSearched(SourceResult<Album> result) {
    }

    public void onAlbumsRemoved(SourceResult<Album> result) {
    }

    public void onAlbumsUpdated(SourceResult<Album> result) {
    }

    public void onAlbumsSynced(SourceResult<Album> result) {
    }

    public void onAlbumsLoaded(SourceResult<Album> result) {
    }

    /**
     * The default bodies discard the result, so an event arriving before a subclass overrides its
     * method is silently lost.
     */
    public void onArtistsUpdated(SourceResult<Artist> result) {

    }

    public void onGenresFetched(SourceResult<Genre> result) {

    }

    public void onGenreTracksFetched(SourceResult<Track> result) {
    }

    public void onPlaylistsSearched(SourceResult<Playlist> result) {

    }

    public void onTracksChanged(SourceResult<Track> result) {

    }

    public void onArtistsSearched(SourceResult<Artist> result) {

    }

    public void onArtistsRemoved(SourceResult<Artist> result) {

    }

    public void onArtistsLoaded(SourceResult<Artist> result) {

    }

    public void onTracksDownloaded(SourceResult<Track> result) {

    }

    public void onTracksQueued(SourceResult<Track> result) {

    }

    public void onTracksPlayed(SourceResult<Track> result) {

    }


    public void onUsersFetched(SourceResult<User> result) {
    }

    public void onUsersSearched(SourceResult<User> result) {
    }

    public void onPlaylistsUpdated(SourceResult<Playlist> result) {
    }

    public void onPlaylistsAdded(SourceResult<Playlist> result) {
    }

    public void onPlaylistsRemoved(SourceResult<Playlist> result) {
    }

    public void onTracksReceived(SourceResult<Track> result) {
    }

    public void onRadiosFetched(SourceResult<Radio> result) {
    }

    public void onRadiosUpdated(SourceResult<Radio> result) {
    }

    public void onUsersLoaded(SourceResult<User> result) {
    }

    /**
     * The parameter name differs from the other callbacks but carries the same SourceResult of
     * tracks.
     */
    public void onTracksReady(@NonNull SourceResult<Track> tracks) {

    }

    public void onPlaylistsReady(@NonNull SourceResult<Playlist> output) {
    }

    public void onPlaylistsSynced(SourceResult<Playlist> result) {
    }

    public void onRadiosLoaded(SourceResult<Radio> result) {

    }

}
