package app.source.playlist;

import com.belberio.android.sdk.multisource.datamodels.Track;

import java.util.List;

/**
 * Playlist write operations. Every operation except movePlaylistMember returns a boolean result.
 * movePlaylistMember returns nothing, so a failed move cannot be detected through this interface.
 */
public interface PlaylistEditor {

    /**
     * Edit the name of an existing playlist
     * @param playlistId the id of the playlist to edit
     * @param name the new name of the playlist
     */
    boolean editPlaylistName(String playlistId, String name);

    /**
     * Create a new playlist
     * @param name       the name for the new playlist
     * @param listTracks the list of tracks to add to the playlist
     */
    boolean createPlaylist(String name, List<Track> listTracks);

    /**
     * Add tracks to the given playlist
     * @param playlistId the id of the playlist to modify
     * @param tracks the list of tracks to add to the playlist
     */
    boolean addTracksToPlaylist(String playlistId, List<Track> tracks);

    /**
     * Removes a track from its position in a playlist
     * @param playlistId the id of the playlist to edit
     * @param track         the track to remove
     * @param trackPosition the position of the track to remove in the playlist
     */
    boolean removeFromPlaylist(String playlistId, Track track, int trackPosition);

    /**
     * Move the position of a track inside a playlist
     * @param playlistId the id of the playlist to edit
     * @param fromPosition the position of the track to move
     * @param toPosition   the final position of the track
     */
    void movePlaylistMember(String playlistId, int fromPosition, int toPosition);

    /**
     * Delete a playlist
     * @param playlistId the id of the playlist to delete
     */
    boolean deletePlaylist(String playlistId);
}
