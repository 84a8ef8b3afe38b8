/*
 * Album model filled from a media cursor by load, which Gson then writes under the keys
 * artistName, name, nbTrack, cover and id. The transient inLibrary flag is left out of that
 * output. The cursor carries no track count, so the caller must supply it through setNbTrack.
 */
package app.allator.model;

import android.database.Cursor;

import com.belberio.android.sdk.multisource.datamodels.Album;
import com.google.gson.annotations.SerializedName;

import app.allator.server.util.MediaUtils;
import app.allator.util.MediaQueryHelper;

public class AlbumItem extends DataItem implements Album
{

    @SerializedName("artistName")
    private String artistName;

    @SerializedName("name")
    private String albumName;

    @SerializedName("nbTrack")
    private int nbTrack;

    /**
     * Transient, so Gson neither writes nor reads it. It only keeps load's flag for callers in the
     * same process.
     */
    private transient boolean inLibrary;

    @SerializedName("cover")
    private String cover;

    public boolean isInLibrary() {
        return inLibrary;
    }

    /**
     * Expects the query to put the id, name, artist and sort key in columns 0 to 3. The cover URL
     * comes from serverCode, the id and the album art route that MusicServer registers for
     * AlbumArtHandler.
     */
    @Override
    public void load(Cursor cursor, boolean inLibrary, String serverCode) {
        dataId = cursor.getLong(0);
        albumName = MediaQueryHelper.valueOrDefault(cursor.getString(1), "Unknown album");
        artistName = cursor.getString(2);
        sortKey = cursor.getString(3);
        cover = MediaUtils.buildUrl(serverCode, "/allator/v1/album/{id}/art", dataId);
        this.inLibrary = inLibrary;
    }

    public void setNbTrack(int value)
    {
        this.nbTrack = value;
    }

    @Override
    public String getAlbumArtist() {
        return artistName;
    }

    @Override
    public String getAlbumName() {
        return albumName;
    }

    @Override
    public int getAlbumNbTrack() {
        return nbTrack;
    }

    @Override
    public String getCover(int width, int height) {
        return cover;
    }

    @Override
    public String getDataId() {
        return String.valueOf(dataId);
    }

    @Override
    public int getDataType() {
        return 502;
    }

    @Override
    public String toString() {
        return "id : " + dataId + "\nname : " + albumName;
    }
}
