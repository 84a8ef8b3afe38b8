/*
 * Artist model filled from a media cursor by load and written by Gson under the keys name,
 * nbTrack, cover and id. The track count comes from setNbTrack, not from the cursor.
 */
package app.allator.model;

import android.database.Cursor;

import com.belberio.android.sdk.multisource.datamodels.Artist;
import com.google.gson.annotations.SerializedName;

import app.allator.server.util.MediaUtils;
import app.allator.util.MediaQueryHelper;

public class ArtistItem extends DataItem implements Artist
{
    @SerializedName("name")
    private String artistName;

    @SerializedName("nbTrack")
    private int nbTrack;

    @SerializedName("cover")
    private String cover;

    /**
     * Reads the id, name and sort key from columns 0 to 2 and ignores the boolean flag. The cover
     * URL is built from serverCode, the id and the artist art route served by ArtistArtHandler.
     */
    @Override
    public void load(Cursor cursor, boolean onDevice, String serverCode) {
        dataId = cursor.getLong(0);
        artistName = MediaQueryHelper.valueOrDefault(cursor.getString(1), "Unknown artist");
        sortKey = cursor.getString(2);
        cover = MediaUtils.buildUrl(serverCode, "/allator/v1/artist/{id}/art", dataId);
    }

    public void setNbTrack(int value)
    {
        this.nbTrack = value;
    }

    @Override
    public String getArtistName()
    {
        return artistName;
    }

    @Override
    public int getArtistNbTrack()
    {
        return nbTrack;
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
    public int getDataType() {
        return 501;
    }

    @Override
    public String toString() {
        return "id : "+dataId+"\nname : "+artistName;
    }
}
