/*
 * Maps an album JSON object onto the shared Album model through Gson field names. It exposes the
 * title, track count and artist name, and builds a cover URL from the cover id. sourceId is set
 * separately after parsing.
 */
package com.ralvalor.sdk.android.multisource.tidal

import androidx.annotation.Keep
import com.belberio.android.sdk.multisource.datamodels.Album
import com.google.gson.annotations.SerializedName
import com.ralvalor.sdk.android.multisource.tidal.internal.web_request.MwmWrapperTidalService

@Keep
data class TidalAlbum(@SerializedName("id") val id: String, @SerializedName("title") val title: String, @SerializedName("cover") val cover: String, @SerializedName("duration") val duration: Int?, @SerializedName("numberOfTracks") val numberOfTracks: Int?, @SerializedName("artist") val artist: TidalArtist?) : Album{

    @Transient
    private var sourceId: Int = 0

    override fun getSourceId(): Int = sourceId

    override fun setSourceId(sourceId: Int) {
        this.sourceId = sourceId
    }

    override fun getAlbumArtist(): String? {
        return artist?.artistName
    }

    override fun getDataId(): String {
        return id
    }

    override fun getDataType(): Int {
        return 1302
    }

    override fun getAlbumName(): String {
        return title
    }

    /**
     * A missing numberOfTracks reads as 0.
     */
    override fun getAlbumNbTrack(): Int {
        return numberOfTracks ?: 0
    }

    /**
     * The requested size is ignored: a cover of "ab-cd" becomes IMAGES_ENDPOINT/ab/cd/320x320.jpg.
     */
    override fun getCover(x: Int, y: Int): String {
        return "${MwmWrapperTidalService.IMAGES_ENDPOINT}/${cover.replace("-", "/")}/320x320.jpg"
    }

}
