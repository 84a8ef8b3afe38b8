/*
 * Playlist model filled from a media cursor by load and written by Gson as name, nbTrack, cover
 * and id. The count is supplied through setNbTrack.
 */
package app.allator.model;

import android.database.Cursor;

import com.belberio.android.sdk.multisource.datamodels.Playlist;
import com.google.gson.annotations.SerializedName;

import app.allator.server.util.MediaUtils;
import app.allator.util.MediaQueryHelper;

public class PlaylistItem extends DataItem implements Playlist
{
    @SerializedName("name")
    private String playlistName;

    @SerializedName("nbTrack")
    private int nbTrack;

    @SerializedName("cover")
    private String cover;

    /**
     * Reads only the id and name from columns 0 and 1, and ignores the boolean flag. The sort key
     * reuses the name as resolved with its "Unknown playlist" fallback, so unnamed playlists sort
     * under that label.
     */
    @Override
    public void load(Cursor cursor, boolean onDevice, String serverCode) {
        dataId = cursor.getLong(0);
        playlistName = MediaQueryHelper.valueOrDefault(cursor.getString(1), "Unknown playlist");
        sortKey = playlistName;
        cover = MediaUtils.buildUrl(serverCode, "/allator/v1/playlist/{id}/art", dataId);
    }

    public void setNbTrack(int value)
    {
        this.nbTrack = value;
    }

    @Override
    public String getCover(int width, int height) {
        return cover;
    }

    @Override
    public String getDataId()
    {
        return String.valueOf(dataId);
    }

    @Override
    public int getDataType()
    {
        return 503;
    }

    @Override
    public String getPlaylistName()
    {
        return playlistName;
    }

    @Override
    public int getPlaylistNbTrack()
    {
        return nbTrack;
    }

    @Override
    public String toString()
    {
        return "id : "+dataId+"\nname : "+playlistName;
    }
}
