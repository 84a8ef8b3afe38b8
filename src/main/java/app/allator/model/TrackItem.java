/*
 * Track model whose load copies nine cursor columns into fields. It also derives cover and stream
 * URLs from routes that MusicServer registers, and marks mp3 files as streamable. Gson writes the
 * annotated fields plus bpm, which has no annotation but is not transient, so it appears under its
 * field name. fileName, readableDuration and inLibrary stay out of the output. The readable
 * duration is built from duration on the first request and then cached.
 */
package app.allator.model;

import android.database.Cursor;

import com.belberio.android.sdk.multisource.datamodels.Track;
import com.belberio.android.sdk.multisource.datamodels.Tracks;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import app.allator.server.util.MediaUtils;
import app.allator.util.MediaQueryHelper;

public class TrackItem extends DataItem implements Track
{
    private static final Gson gson = new Gson();

    @SerializedName("name")
    private String trackName;

    private transient String fileName;

    @SerializedName("duration")
    private long duration;

    @SerializedName("artistName")
    private String artistName;

    @SerializedName("artistId")
    private long artistId;

    @SerializedName("albumName")
    private String albumName;

    @SerializedName("albumId")
    private long albumId;

    private float bpm;

    @SerializedName("cover")
    private String cover;

    private transient String readableDuration;

    private transient boolean inLibrary;

    @SerializedName("dataUrl")
    private String dataUrl;

    @SerializedName("streamable")
    private boolean streamable;

    public long getAlbumId() {
        return albumId;
    }

    public long getArtistId() {
        return artistId;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * Relies on this column order: 0 id, 1 name, 2 file name, 3 duration read as an int, 4 artist,
     * 5 artist id, 6 album, 7 album id, 8 sort key. dataUrl targets the stream route handled by
     * TrackStreamHandler.
     */
    @Override
    public void load(Cursor cursor, boolean onDevice, String serverCode)
    {
        dataId = cursor.getLong(0);
        trackName = MediaQueryHelper.valueOrDefault(cursor.getString(1), "Unknown music");
        fileName = cursor.getString(2);
        duration = cursor.getInt(3);
        artistName = cursor.getString(4);
        artistId = cursor.getLong(5);
        albumName = cursor.getString(6);
        albumId = cursor.getLong(7);
        cover = MediaUtils.buildUrl(serverCode, "/allator/v1/track/{id}/art", dataId);
        dataUrl = MediaUtils.buildUrl(serverCode, "/allator/v1/track/{id}/stream", dataId);
        inLibrary = onDevice;
        sortKey = cursor.getString(8);
        // equals is case-sensitive, so the flag needs getFileExtension to return exactly "mp3".
        // load only ever sets the flag to true; otherwise the field keeps its current value, which
        // is false on a new instance.
        String fileExtension = MediaUtils.getFileExtension(fileName);
        if (fileExtension != null && fileExtension.equals("mp3"))
        {
            streamable = true;
        }
    }

    @Override
    public float getBPM() {
        return bpm;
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
        return 500;
    }

    @Override
    public void fromJson(String json)
    {
    }

    @Override
    public String getTrackAlbum() {
        return albumName;
    }

    @Override
    public String getTrackArtist() {
        return artistName;
    }

    @Override
    public long getTrackDuration() {
        return duration;
    }

    @Override
    public String getTrackName() {
        return trackName;
    }

    /**
     * Cached on the first call, with duration narrowed to int before formatting. The cache is
     * transient, so it is rebuilt after deserialization.
     */
    @Override
    public String getTrackReadableDuration()
    {
        if (readableDuration == null)
            readableDuration = Tracks.buildReadableDuration((int) duration);
        return readableDuration;
    }

    public boolean isInLibrary()
    {
        return inLibrary;
    }

    @Override
    public void setBPM(float value)
    {
        this.bpm = value;
    }

    @Override
    public void setNbTrack(int nbTrack)
    {

    }

    @Override
    public String toJson()
    {
        return null;
    }

    @Override
    public String toString() {
        return "id : "+dataId+"\nname : "+trackName;
    }
}
